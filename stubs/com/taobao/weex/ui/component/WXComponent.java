/* Stand-in for the Weex host's component base class: only what the plug-ins call, and the
 * layout size and events that the host hands across. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private T mHost;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public Context getContext() {
        return mInstance.getContext();
    }

    /** The component's view, made once by initComponentHostView. */
    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    /** Called by the host's layout with the component's size. */
    public void setLayoutSize(float width, float height) {
        mLayoutWidth = width;
        mLayoutHeight = height;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(this, type, params);
    }

    public void destroy() {
    }
}
