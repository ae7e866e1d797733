/*
 * Shows one feed-style native ad inside a Weex component whose host view is a RelativeLayout.
 * Setting unitId creates and attaches an inner container, then requests native ads for the layout
 * width when none is held. On load, the first ad is rendered into the container. Each listener
 * callback reports its SDK event to script through fireEvent with a nested map. mNativeAd and
 * mNativeAdContainer are shared by setUnitId, the listener and destroy, which releases the ad and
 * then detaches the container.
 */
package com.ads.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lib.util.Utils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import adsdk.api.AdSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weex组件 信息流广告
 */
public class NativeAdComponent extends WXComponent<RelativeLayout> {

    /**
     * Created on the first unitId set and reused. The loaded ad renders its views into it rather
     * than being handed it at load time.
     */
    public RelativeLayout mNativeAdContainer;
    /**
     * Set only when a non-empty list arrives in onAdLoaded; null means setUnitId will request
     * again.
     */
    public AdSdk.NativeAd mNativeAd;

    public NativeAdComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @JSMethod
    @Override
    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        if (mNativeAdContainer != null && mNativeAdContainer.getParent() != null) {
            ((ViewGroup) mNativeAdContainer.getParent()).removeView(mNativeAdContainer);
        }
        super.destroy();
    }

    @Override
    public RelativeLayout initComponentHostView(@NonNull Context context) {
        return new RelativeLayout(context);
    }

    @WXComponentProp(name = "unitId")
    public void setUnitId(final String unitId) {
        // The cast fails with ClassCastException if the Weex context is not an Activity.
        final Activity activity = (Activity) getContext();
        if (mNativeAdContainer == null) {
            mNativeAdContainer = new RelativeLayout(activity);
        } else if (mNativeAdContainer.getChildCount() == 0) {
            // With no children in the container there is no visible ad, so the held reference is
            // cleared to force a new request.
            mNativeAd = null;
        }
        // Avoids adding the same view twice, which would throw because it already has a parent.
        if (mNativeAdContainer.getParent() == null) {
            getHostView().addView(mNativeAdContainer);
        }
        if (mNativeAd == null) {
            // Only a width is passed, so the ad's height is left to the SDK and the rendered view.
            int width = Utils.convertSize(getContext(), getLayoutWidth());
            AdSdk.loadNativeAd(activity, unitId, width, 1, new AdSdk.NativeAdListener() {
                @Override
                public void onAdClicked(String unitId) {
                    // Callbacks share one shape: an inner map of id and event type, wrapped under
                    // one key and fired under the same encoded name as the event-type key.
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0]:[25;3"));
                    Map<String, Object> info = new HashMap<>(1);
                    info.put(Utils.decode(":9*=52"), assemble);
                    fireEvent(Utils.decode("9(90*"), info);
                }

                @Override
                public void onAdLoaded(List<AdSdk.NativeAd> nativeAdList) {
                    // A null or empty list ends the callback with no event fired, and mNativeAd
                    // stays null.
                    if (nativeAdList == null || nativeAdList.size() == 0) {
                        return;
                    }

                    // 只展示第一个广告
                    AdSdk.NativeAd nativeAd = nativeAdList.get(0);
                    // Kept so destroy can release it and so setUnitId skips reloading while the
                    // container has children.
                    mNativeAd = nativeAd;
                    nativeAd.render(mNativeAdContainer);
                    Map<String, Object> assemble = new HashMap<>();
                    // The id reported here comes from the ad's getSid(), since this callback
                    // receives no unitId argument.
                    assemble.put(Utils.decode("5:"), nativeAd.getSid());
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0]:R/=:"));
                    Map<String, Object> info = new HashMap<>(1);
                    info.put(Utils.decode(":9*=52"), assemble);
                    fireEvent(Utils.decode("9(90*"), info);
                }

                @Override
                public void onAdShown(String unitId) {
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0]:K6/'"));
                    Map<String, Object> info = new HashMap<>(1);
                    info.put(Utils.decode(":9*=52"), assemble);
                    fireEvent(Utils.decode("9(90*"), info);
                }

                @Override
                public void onAdClosed(String unitId) {
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0]:[2/+9"));
                    Map<String, Object> info = new HashMap<>(1);
                    info.put(Utils.decode(":9*=52"), assemble);
                    fireEvent(Utils.decode("9(90*"), info);
                }

                @Override
                public void onAdError(String unitId, int code, String msg) {
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0Y,,/,"));
                    // Error events add the SDK code and message to the inner map.
                    assemble.put(Utils.decode(";/:9"), code);
                    assemble.put(Utils.decode("19++=79"), msg);
                    Map<String, Object> info = new HashMap<>(1);
                    info.put(Utils.decode(":9*=52"), assemble);
                    fireEvent(Utils.decode("9(90*"), info);
                }
            });
        }
    }
}
