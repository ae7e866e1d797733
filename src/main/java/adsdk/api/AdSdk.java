/*
 * Public entry points an app calls to initialise the SDK and load banner, native, interstitial,
 * reward-video and splash ads, each handed to the matching AdManager call. Every load wraps the
 * caller's listener in an AdManager listener. That wrapper drops AdManager's request id and
 * reports the ad unit id passed in, so every event of one call carries that id. Loaded banners and
 * native ads are wrapped in BannerAd and NativeAd, which forward showing, rendering and destroying
 * to AdManager's handles. The kinds are crossed over: interstitials use AdManager's banner ad, and
 * banners use its view ad.
 */
package adsdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ad.listener.AdManager;
import ad.listener.AdSdkConfig;

/**
 * The ad SDK's facade for the plug-in. It hands on to {@link AdManager}; the listeners get the ad
 * unit id as the ad's sid.
 */
public class AdSdk {

    /**
     * @param channel        not used by this version: the networks read the app's channel from
     *                       its manifest
     * @param enablePersonalizedAds handed to each ad network's init
     * @param enableDebugApi not used by this version
     */
    public static void init(Context context, String appId, String channel, boolean debug,
                            boolean enablePersonalizedAds, boolean enableDebugApi) {
        // Only appId, debug and enablePersonalizedAds reach AdManager; the third argument of
        // initialize is passed as null.
        AdManager.getInstance().initialize(context, new AdSdkConfig(appId, debug, enablePersonalizedAds), null);
    }

    public static void setUserId(String userId) {
        AdManager.getInstance().setUserId(userId);
    }

    public static String getVersion() {
        // The version is AdManager's static version name.
        return AdManager.getVersionName();
    }

    /** A loaded banner: setting its refresh interval shows it. */
    public static class BannerAd {
        /**
         * AdManager's handle to the loaded banner; every BannerAd call goes to it.
         */
        private final AdManager.ShowCallback show;

        /**
         * Package-private, so only this class's loaders create banners.
         */
        BannerAd(AdManager.ShowCallback show) {
            this.show = show;
        }

        /** Shows the banner in its container, refreshed every given number of seconds. */
        public void setRefreshInterval(int seconds) {
            // The banner stays hidden until this is called; seconds goes to AdManager's show
            // unchanged.
            show.show(seconds);
        }

        public void destroy() {
            show.destroy();
        }
    }

    /** A loaded native ad. */
    public static class NativeAd {
        /**
         * The ad unit id that was requested, the same for every ad from one load.
         */
        private final String sid;
        private final AdManager.ListAd ad;

        NativeAd(String sid, AdManager.ListAd ad) {
            this.sid = sid;
            this.ad = ad;
        }

        public void render(ViewGroup container) {
            ad.render(container);
        }

        public String getSid() {
            return sid;
        }

        public void destroy() {
            ad.destroy();
        }
    }

    /**
     * Every sid passed to these callbacks is the adId given to loadBannerAd.
     */
    public interface BannerAdListener {
        void onAdLoaded(String sid, BannerAd ad);

        void onAdShown(String sid);

        void onAdClicked(String sid);

        void onAdClosed(String sid);

        void onAdError(String sid, int errorCode, String errorMessage);
    }

    public interface NativeAdListener {
        void onAdLoaded(List<NativeAd> ads);

        void onAdShown(String sid);

        void onAdClicked(String sid);

        void onAdClosed(String sid);

        void onAdError(String sid, int errorCode, String errorMessage);
    }

    public interface InterstitialAdListener {
        void onAdLoaded(String sid);

        void onAdShown(String sid);

        void onAdClicked(String sid);

        void onAdClosed(String sid);

        void onAdError(String sid, int errorCode, String errorMessage);
    }

    /**
     * Adds video caching, completion and reward events to the interstitial ones.
     */
    public interface RewardVideoAdListener extends InterstitialAdListener {
        void onVideoCached(String sid);

        void onVideoCompleted(String sid);

        void onRewarded(String sid);
    }

    /**
     * Has no onAdLoaded, because AdManager's fullscreen listener reports only show, click, dismiss
     * and error.
     */
    public interface SplashAdListener {
        void onAdShown(String sid);

        void onAdClicked(String sid);

        void onAdDismissed(String sid);

        void onAdError(String sid, int errorCode, String errorMessage);
    }

    /** A banner in the container: loaded through AdManager's view ad. */
    public static void loadBannerAd(Activity activity, final String adId, ViewGroup container, float width, float height,
                                    final BannerAdListener listener) {
        // Width and height go to AdManager unchanged; onLoaded wraps the show handle, so the app
        // decides when the banner appears.
        AdManager.getInstance().showViewAd(activity, adId, container, width, height, new AdManager.ViewAdListener() {
            @Override
            public void onLoaded(String requestId, AdManager.ShowCallback callback) {
                listener.onAdLoaded(adId, new BannerAd(callback));
            }

            @Override
            public void onShow(String requestId) {
                listener.onAdShown(adId);
            }

            @Override
            public void onClick(String requestId) {
                listener.onAdClicked(adId);
            }

            @Override
            public void onClose(String requestId) {
                listener.onAdClosed(adId);
            }

            @Override
            public void onError(String requestId, int code, String message) {
                listener.onAdError(adId, code, message);
            }
        });
    }

    /** Native ads: AdManager's list ads. */
    public static void loadNativeAd(Activity activity, final String adId, float width, int count,
                                    final NativeAdListener listener) {
        AdManager.getInstance().loadListAds(activity, adId, width, count, new AdManager.ListAdListener() {
            @Override
            public void onLoaded(List<AdManager.ListAd> ads) {
                // Makes one NativeAd per AdManager list ad, in the same order, each with adId as
                // its sid; an empty list is passed on empty.
                List<NativeAd> nativeAds = new ArrayList<NativeAd>(ads.size());
                for (AdManager.ListAd ad : ads) {
                    nativeAds.add(new NativeAd(adId, ad));
                }
                listener.onAdLoaded(nativeAds);
            }

            @Override
            public void onShow(String id) {
                listener.onAdShown(adId);
            }

            @Override
            public void onClick(String id) {
                listener.onAdClicked(adId);
            }

            @Override
            public void onClose(String id) {
                listener.onAdClosed(adId);
            }

            @Override
            public void onError(String id, int code, String message) {
                listener.onAdError(adId, code, message);
            }
        });
    }

    /** An interstitial over the page: AdManager's banner ad. */
    public static void showInterstitialAd(Activity activity, final String adId, float width,
                                          final InterstitialAdListener listener) {
        // An interstitial is served by AdManager's banner ad at the given width.
        AdManager.getInstance().showBannerAd(activity, adId, width, new AdManager.BannerListener() {
            @Override
            public void onLoaded(String requestId) {
                listener.onAdLoaded(adId);
            }

            @Override
            public void onShow(String requestId) {
                listener.onAdShown(adId);
            }

            @Override
            public void onClick(String requestId) {
                listener.onAdClicked(adId);
            }

            @Override
            public void onClose(String requestId) {
                listener.onAdClosed(adId);
            }

            @Override
            public void onError(String requestId, int code, String message) {
                listener.onAdError(adId, code, message);
            }
        });
    }

    /**
     * A reward video. The reward is reported once the ad server has verified it, when the app's
     * ad settings ask for that.
     */
    public static void showRewardVideoAd(Activity activity, final String adId, boolean toast,
                                         final RewardVideoAdListener listener) {
        // The toast flag is passed to AdManager unchanged; each reward-video event maps one to
        // one, except skip.
        AdManager.getInstance().showRewardAd(activity, adId, toast, new AdManager.RewardVideoListener() {
            @Override
            public void onLoaded(String requestId) {
                listener.onAdLoaded(adId);
            }

            @Override
            public void onVideoCached(String requestId) {
                listener.onVideoCached(adId);
            }

            @Override
            public void onShow(String requestId) {
                listener.onAdShown(adId);
            }

            @Override
            public void onClick(String requestId) {
                listener.onAdClicked(adId);
            }

            /** A skip is followed by the close, which is what the listener hears. */
            @Override
            public void onSkip(String requestId) {
            }

            @Override
            public void onVideoComplete(String requestId) {
                listener.onVideoCompleted(adId);
            }

            @Override
            public void onReward(String requestId) {
                listener.onRewarded(adId);
            }

            @Override
            public void onClose(String requestId) {
                listener.onAdClosed(adId);
            }

            @Override
            public void onError(String requestId, int code, String message) {
                listener.onAdError(adId, code, message);
            }
        });
    }

    /** A splash ad in the container, given up after timeout milliseconds. */
    public static void loadSplashAd(Activity activity, final String unitId, ViewGroup container, int timeout,
                                    final SplashAdListener listener) {
        // The timeout goes to AdManager unchanged, and AdManager's dismiss maps to onAdDismissed.
        AdManager.getInstance().showSplashAd(activity, unitId, container, timeout, new AdManager.FullscreenListener() {
            @Override
            public void onShow(String requestId) {
                listener.onAdShown(unitId);
            }

            @Override
            public void onClick(String requestId) {
                listener.onAdClicked(unitId);
            }

            @Override
            public void onDismiss(String requestId) {
                listener.onAdDismissed(unitId);
            }

            @Override
            public void onError(String requestId, int code, String message) {
                listener.onAdError(unitId, code, message);
            }
        });
    }
}
