/*
 * Shows a banner ad inside a Weex component whose host view is a RelativeLayout. Setting the
 * unitId property creates an inner container once, attaches it to the host view if it is not
 * attached, and asks AdSdk for a banner sized from the component's layout when no ad is held. Each
 * listener callback turns an SDK event into a script-side event through fireEvent, carrying a
 * nested map. mBannerAd and mBannerAdContainer are shared by setUnitId, the listener and destroy,
 * which releases the ad before detaching the container.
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
import java.util.Map;

/**
 * Weex组件 横幅广告
 */
public class BannerAdComponent extends WXComponent<RelativeLayout> {

    /**
     * Created lazily on the first unitId set and reused afterwards; destroy detaches it but keeps
     * the reference.
     */
    public RelativeLayout mBannerAdContainer;
    /**
     * Assigned only in onAdLoaded, so it stays null from the load request until that callback
     * fires.
     */
    public AdSdk.BannerAd mBannerAd;

    public BannerAdComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @JSMethod
    @Override
    public void destroy() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if (mBannerAdContainer != null && mBannerAdContainer.getParent() != null) {
            ((ViewGroup) mBannerAdContainer.getParent()).removeView(mBannerAdContainer);
        }
        super.destroy();
    }

    @Override
    public RelativeLayout initComponentHostView(@NonNull Context context) {
        return new RelativeLayout(context);
    }

    @WXComponentProp(name = "unitId")
    public void setUnitId(final String unitId) {
        // The Weex context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) getContext();
        if (mBannerAdContainer == null) {
            mBannerAdContainer = new RelativeLayout(activity);
        } else if (mBannerAdContainer.getChildCount() == 0) {
            // An empty container is treated as holding no live ad, so the reference is dropped and
            // a fresh load runs below.
            mBannerAd = null;
        }
        // Guarded because adding a view that already has a parent throws, and the property can be
        // set more than once.
        if (mBannerAdContainer.getParent() == null) {
            getHostView().addView(mBannerAdContainer);
        }
        // While an ad is held and the container has children, a new unitId value does not trigger
        // a reload.
        if (mBannerAd == null) {
            // The sizes are read at the moment the property is applied, so later layout changes do
            // not resize the request.
            int adWidth = Utils.convertSize(getContext(), getLayoutWidth());
            int adHeight = Utils.convertSize(getContext(), getLayoutHeight());
            AdSdk.loadBannerAd(activity, unitId, mBannerAdContainer, adWidth, adHeight, new AdSdk.BannerAdListener() {
                @Override
                public void onAdClicked(String unitId) {
                    // Each callback builds an inner map with the unit id and an event-type entry.
                    // It wraps that map under a single key and fires it under the same encoded
                    // name used for the event-type key.
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0]:[25;3"));
                    // Sized for one entry, since it only wraps the inner map.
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
                public void onAdLoaded(String unitId, AdSdk.BannerAd bannerAd) {
                    // Stored before the event fires, so a destroy call made from a script handler
                    // can release this ad.
                    mBannerAd = bannerAd;
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0]:R/=:"));
                    Map<String, Object> info = new HashMap<>(1);
                    info.put(Utils.decode(":9*=52"), assemble);
                    fireEvent(Utils.decode("9(90*"), info);

                    // Auto-refresh is switched on after each successful load, with an interval of
                    // 30 in the units AdSdk uses.
                    bannerAd.setRefreshInterval(30);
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
                public void onAdError(String unitId, int code, String msg) {
                    Map<String, Object> assemble = new HashMap<>();
                    assemble.put(Utils.decode("5:"), unitId);
                    assemble.put(Utils.decode("9(90*"), Utils.decode("/0Y,,/,"));
                    // Error events carry the SDK code and message as two extra entries beside the
                    // usual two.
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
