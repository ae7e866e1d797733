package ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.List;

import ad.listener.AdManager;
import ad.model.AdModels;

/**
 * One ad network, as AdManager drives it. Each load reports to its callback on any thread.
 */
public interface AdProvider {

    /**
     * @param flag  the SDK config's flag (AdSdkConfig.getChannel())
     * @param debug whether the SDK runs in debug mode
     * @return whether the network is ready; AdManager drops it otherwise
     */
    boolean init(Context context, AdModels.AdInitParams params, boolean flag, boolean debug);

    /** Whether one of the provider keys with this network's prefix is drawn by weight. */
    boolean isWeighted();

    void loadSplash(Activity activity, AdModels.AdPlacement placement, ViewGroup container, int timeout, LoadErrorCallback callback);

    void loadReward(Activity activity, AdModels.AdPlacement placement, boolean toast, boolean[] pending, ProviderRewardCallback callback);

    void loadViewAd(Activity activity, AdModels.AdPlacement placement, ViewGroup container, float minWidth, float minHeight, ProviderVideoCallback callback);

    void loadBanner(Activity activity, AdModels.AdPlacement placement, float widthPx, FeedErrorCallback callback);

    void loadNative(Activity activity, AdModels.AdPlacement placement, ProviderNativeCallback callback);

    Fragment loadFragment(Activity activity, AdModels.AdPlacement placement, FragmentCallback callback);

    void loadListAds(Activity activity, AdModels.AdPlacement placement, float widthPx, int count, ProviderListAdCallback callback);

    void loadBatchAds(Activity activity, AdModels.AdPlacement placement, int count, ProviderBatchAdCallback callback);

    /** Splash events. */
    interface LoadErrorCallback {
        void onShow();

        void onClick();

        void onDismiss();

        void onError(int code, String message);
    }

    /** Reward video events. */
    interface ProviderRewardCallback {
        void onLoaded();

        void onVideoCached();

        void onShow();

        void onClick();

        void onSkip();

        void onVideoComplete();

        void onReward();

        void onClose();

        void onError(int code, String message);
    }

    /** Events of an ad shown in a view, which is shown through the ShowCallback it loaded. */
    interface ProviderVideoCallback {
        void onLoaded(AdManager.ShowCallback callback);

        void onShow();

        void onClick();

        void onClose();

        void onError(int code, String message);
    }

    /** Banner events. */
    interface FeedErrorCallback {
        void onLoaded();

        void onShow();

        void onClick();

        void onClose();

        void onError(int code, String message);
    }

    /** Native ad events. */
    interface ProviderNativeCallback {
        void onLoaded(AdManager.NativeAdView view);

        void onClick(int value);

        void onError(int code, String message);
    }

    /** Fragment ad events; the fragment reports none. */
    interface FragmentCallback {
    }

    /** List ad events: a null id in onError means the whole load failed. */
    interface ProviderListAdCallback {
        void onLoaded(List<AdManager.ListAd> ads);

        void onShow(String id);

        void onClick(String id);

        void onClose(String id);

        void onError(String id, int code, String message);
    }

    /** Batch ad events: a null id in onError means the whole load failed. */
    interface ProviderBatchAdCallback {
        void onLoaded(List<AdManager.BatchAd> ads);

        void onShow(String id);

        void onClick(String id);

        void onSkip(String id);

        void onVideoStart(String id);

        void onVideoPause(String id);

        void onVideoResume(String id);

        void onVideoComplete(String id);

        void onError(String id, int code, String message);
    }
}
