/* Stand-in for the Weex host's page instance: not the host itself, only what the plug-ins call. */
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Where the host receives a component's events; the host overrides it to pass them to JS. */
    public void fireEvent(WXComponent component, String type, Map<String, Object> params) {
    }
}
