/*
 * Bridges an ad SDK to Weex JavaScript calls: it initializes the SDK and a Universal Image Loader
 * singleton, places banner and native ads inside per-id RelativeLayout containers, and launches
 * interstitial, reward-video and splash ads. Ad objects and containers live in static maps keyed
 * by the ad id, so load, show and destroy calls for the same id share them across every module
 * instance in the process. SDK listener events become JSON objects passed to the JS callback;
 * ongoing events keep the callback alive, while error and close events invoke it a final time.
 * Splash results return through onActivityResult via REQUEST_CODE_SPLASH and mSplashCallback, and
 * setMinSplashInterval adds an application-wide lifecycle listener that reopens the splash screen
 * after the app has stayed in the background long enough.
 */
package com.ads.uniplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import adsdk.api.AdSdk;

import lib.core.ImageLoaderConfig;
import lib.json.JsonHelper;
import lib.util.Utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends DestroyableModule so the Weex instance can call destroy() and let the module drop its
 * application-level listener.
 */
public class AdPluginModule extends WXSDKEngine.DestroyableModule {

    /**
     * Set by showSplashAd after the splash activity is started, then consumed and cleared by
     * onActivityResult, so each splash result reaches JS once.
     */
    public JSCallback mSplashCallback;
    /**
     * Remembered by showSplashAd so splash screens relaunched by the interval listener get the
     * same logo; it stays null until showSplashAd has run.
     */
    public String mLogoUrl;
    /**
     * At most one listener per module is registered with the Application; setMinSplashInterval
     * replaces it and destroy unregisters it.
     */
    public Application.ActivityLifecycleCallbacks mSplashIntervalCallbacks;

    /**
     * Static, so ads outlive the module instance that loaded them; an entry appears only after the
     * SDK reports a loaded ad, and destroy calls or an empty container at show time remove it.
     */
    public static final Map<String, AdSdk.BannerAd> sBannerAds = new HashMap<>(1);
    public static final Map<String, AdSdk.NativeAd> sNativeAds = new HashMap<>(1);
    /**
     * Containers are created on the first load or show for an id and are never removed from these
     * maps; destroy only detaches them, so the same RelativeLayout is reused later.
     */
    public static final Map<String, RelativeLayout> sBannerAdContainers = new HashMap<>(1);
    public static final Map<String, RelativeLayout> sNativeAdContainers = new HashMap<>(1);

    /**
     * Tags the splash activity launch so onActivityResult can tell its result apart from other
     * results passed to the module.
     */
    public static final int REQUEST_CODE_SPLASH = 1000;

    @Override
    public void destroy() {
        // Only the lifecycle listener is released here; ads and containers in the static maps are
        // left for the destroy calls to handle.
        if (mSplashIntervalCallbacks != null) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            activity.getApplication().unregisterActivityLifecycleCallbacks(mSplashIntervalCallbacks);
        }
    }

    /**
     * Destroys and forgets the SDK banner, then detaches its container while keeping it in
     * sBannerAdContainers; a later showBannerAd reuses that container and, finding no ad, loads a
     * new one.
     */
    @JSMethod
    public void destroyBannerAd(JSONObject options) {
        String adId = options.getString(Utils.decode(")05*U:"));
        AdSdk.BannerAd bannerAd = sBannerAds.get(adId);
        if (bannerAd != null) {
            bannerAd.destroy();
            sBannerAds.remove(adId);
        }
        RelativeLayout bannerAdContainer = sBannerAdContainers.get(adId);
        // A container that was loaded but never shown has no parent, so detaching is skipped.
        if (bannerAdContainer != null && bannerAdContainer.getParent() != null) {
            ((ViewGroup) bannerAdContainer.getParent()).removeView(bannerAdContainer);
        }
    }

    /**
     * Mirrors destroyBannerAd for native ads: the ad is destroyed and dropped, the container is
     * only detached and stays mapped for reuse.
     */
    @JSMethod
    public void destroyNativeAd(JSONObject options) {
        String adId = options.getString(Utils.decode(")05*U:"));
        AdSdk.NativeAd nativeAd = sNativeAds.get(adId);
        if (nativeAd != null) {
            nativeAd.destroy();
            sNativeAds.remove(adId);
        }
        RelativeLayout nativeAdContainer = sNativeAdContainers.get(adId);
        if (nativeAdContainer != null && nativeAdContainer.getParent() != null) {
            ((ViewGroup) nativeAdContainer.getParent()).removeView(nativeAdContainer);
        }
    }

    /**
     * Reads the app id, channel and three flags from the options; fastjson's getBooleanValue
     * yields false for a missing key, so omitted flags are off. The SDK is initialized first, then
     * the image loader, both with the Weex instance's context.
     */
    @JSMethod
    public void init(JSONObject options) {
        String appId = options.getString(Utils.decode("=..U:"));
        String channel = options.getString(Utils.decode(")+9,U:"));
        boolean debug = options.getBooleanValue(Utils.decode("1)2*5N,/;9++"));
        boolean enablePersonalizedAds = options.getBooleanValue(Utils.decode(":9<)7"));
        boolean enableDebugApi = options.getBooleanValue(Utils.decode("*9+*"));
        AdSdk.init(mWXSDKInstance.getContext(), appId, channel, debug, enablePersonalizedAds, enableDebugApi);
        initImageLoader(mWXSDKInstance.getContext());
    }

    /**
     * Builds a Universal Image Loader configuration by hand: a thread priority of 3, fuzzy memory
     * keys, MD5 cache file names, a 50 MB disk cache and LIFO task order, then fills every part
     * left unset with a default before initializing the singleton. The overlap warnings only log
     * when the builder already holds executors or a disk cache.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(context);
        if (builder.taskExecutor != null || builder.taskExecutorForCachedImages != null) {
            L.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        builder.threadPriority = 3;
        builder.compareMemoryKeys = true;
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        if (builder.diskCache != null) {
            L.w("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        builder.diskCacheFileNameGenerator = fileNameGenerator;
        if (builder.diskCache != null) {
            L.w("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        // 50 * 1024 * 1024 = 52,428,800 bytes; being above zero, it makes the size-limited LRU
        // disk cache branch below run.
        builder.diskCacheSize = 50 * 1024 * 1024;
        if (builder.taskExecutor != null || builder.taskExecutorForCachedImages != null) {
            L.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        // LIFO makes the newest queued image request load first.
        builder.tasksProcessingOrder = QueueProcessingType.LIFO;
        ImageLoader imageLoader = ImageLoader.getInstance();

        // Fill in defaults for everything that was not configured above
        if (builder.taskExecutor == null) {
            // threadPoolSize is never set in this method, so the builder's own value sizes both
            // executors.
            builder.taskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority,
                    builder.tasksProcessingOrder);
        } else {
            builder.customExecutor = true;
        }
        if (builder.taskExecutorForCachedImages == null) {
            builder.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize,
                    builder.threadPriority, builder.tasksProcessingOrder);
        } else {
            builder.customExecutorForCachedImages = true;
        }
        // Builds the disk cache: a reserve directory from the internal cache path (the
        // preferExternal argument is false), using the images subdirectory when it exists or can
        // be made, plus a main directory from the default cache location.
        if (builder.diskCache == null) {
            if (builder.diskCacheFileNameGenerator == null) {
                builder.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
            }
            Context appContext = builder.context;
            FileNameGenerator nameGenerator = builder.diskCacheFileNameGenerator;
            long cacheSize = builder.diskCacheSize;
            int fileCount = builder.diskCacheFileCount;
            File reserveCacheDir = StorageUtils.getCacheDirectory(appContext, false);
            File reserveImagesDir = new File(reserveCacheDir, "uil-images");
            if (reserveImagesDir.exists() || reserveImagesDir.mkdir()) {
                reserveCacheDir = reserveImagesDir;
            }
            DiskCache diskCache = null;
            // With the 50 MB size set above this branch is taken; an IOException from LruDiskCache
            // is only logged, leaving diskCache null for the fallback below.
            if (cacheSize > 0L || fileCount > 0) {
                File cacheDir = StorageUtils.getCacheDirectory(appContext);
                File imagesDir = new File(cacheDir, "uil-images");
                // Uses the images subdirectory when it exists or can be made, otherwise the
                // cache directory itself.
                File limitedCacheDir = !imagesDir.exists() && !imagesDir.mkdir() ? cacheDir : imagesDir;
                try {
                    diskCache = new LruDiskCache(limitedCacheDir, reserveCacheDir, nameGenerator, cacheSize,
                            fileCount);
                } catch (IOException e) {
                    L.e(e);
                }
            }
            if (diskCache == null) {
                // No limits, or the limited cache could not be created
                File cacheDir = StorageUtils.getCacheDirectory(appContext);
                diskCache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, nameGenerator);
            }
            builder.diskCache = diskCache;
        }
        if (builder.memoryCache == null) {
            Context appContext = builder.context;
            int memoryCacheSize = builder.memoryCacheSize;
            // Zero means no size was configured. Example: with a memory class of 192 MB and no
            // large heap, 192 * 1048576 / 8 = 25,165,824 bytes, i.e. 24 MB.
            if (memoryCacheSize == 0) {
                // One eighth of the memory available to the app
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                // The large-heap class is read only on API 11 and above, and only when the
                // manifest sets the large-heap flag for the application.
                boolean largeHeap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                memoryCacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
            }
            builder.memoryCache = new LruMemoryCache(memoryCacheSize);
        }
        // compareMemoryKeys was set to true above, so the LRU cache is always wrapped; with the
        // fuzzy comparator, storing a new entry removes existing entries whose key matches the
        // same image URI at another size.
        if (builder.compareMemoryKeys) {
            builder.memoryCache = new FuzzyKeyMemoryCache(builder.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
        }
        if (builder.downloader == null) {
            builder.downloader = new BaseImageDownloader(builder.context);
        }
        if (builder.decoder == null) {
            builder.decoder = new BaseImageDecoder(builder.loggingEnabled);
        }
        if (builder.displayOptions == null) {
            builder.displayOptions = new DisplayImageOptions.Builder().build();
        }
        // The finished configuration is taken from the ImageLoaderConfig built from this builder
        // and handed to the singleton.
        imageLoader.init(new ImageLoaderConfig(builder, null).configuration);
    }

    /**
     * Width and height arrive in design units where 750 spans the screen width; each is converted
     * to pixels by upx2px and then by Utils.px2dp. Example: on a 1080 px wide screen, a width of
     * 375 becomes 540 px before the dp conversion. A missing key reads as 0.
     */
    @JSMethod
    public void loadBannerAd(JSONObject options, JSCallback callback) {
        final String adId = options.getString(Utils.decode(")05*U:"));
        float width = options.getFloatValue(Utils.decode("'5:*6"));
        float height = options.getFloatValue(Utils.decode("69576*"));
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The container is created here but not attached to any window; showBannerAd attaches it.
        RelativeLayout bannerAdContainer = sBannerAdContainers.get(adId);
        if (bannerAdContainer == null) {
            bannerAdContainer = new RelativeLayout(activity);
            sBannerAdContainers.put(adId, bannerAdContainer);
        }
        float adWidth = Utils.px2dp(activity, upx2px(activity, (int) width));
        float adHeight = Utils.px2dp(activity, upx2px(activity, (int) height));
        loadBannerAd(activity, adId, bannerAdContainer, adWidth, adHeight, callback);
    }

    /**
     * Shared by loadBannerAd and showBannerAd; the container must already exist, and the ad is
     * stored only once the SDK reports it loaded.
     */
    private void loadBannerAd(Activity activity, final String adId,
                              final RelativeLayout bannerAdContainer,
                              float adWidth, float adHeight, final JSCallback callback) {
        AdSdk.loadBannerAd(activity, adId, bannerAdContainer, adWidth, adHeight, new AdSdk.BannerAdListener() {
            @Override
            public void onAdLoaded(String sid, AdSdk.BannerAd adView) {
                // The refresh interval is set before the ad is stored, so every banner kept in
                // sBannerAds carries it.
                adView.setRefreshInterval(30);
                sBannerAds.put(adId, adView);
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    // The helper receives this JSON object, the sid and two encoded keys; its
                    // return value becomes the key under which the decoded event name is stored.
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:R/=:"));
                    // invokeAndKeepAlive keeps the JS callback usable for later events such as
                    // clicks and shows.
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClicked(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[25;3"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdError(String sid, int errorCode, String errorMessage) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0Y,,/,"));
                    options.put(Utils.decode(";/:9"), errorCode);
                    options.put(Utils.decode("19++=79"), errorMessage);
                    // invoke is used instead of invokeAndKeepAlive, so after an error the JS side
                    // gets no further events through this callback.
                    callback.invoke(options);
                }
            }

            @Override
            public void onAdShown(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:K6/'"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClosed(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[2/+9"));
                    // Closing ends the callback in the same way as an error.
                    callback.invoke(options);
                }
            }
        });
    }

    /**
     * Works like the banner load but uses only the width; the native ad's height is left to the
     * SDK and the rendered view.
     */
    @JSMethod
    public void loadNativeAd(JSONObject options, JSCallback callback) {
        final String adId = options.getString(Utils.decode(")05*U:"));
        float width = options.getFloatValue(Utils.decode("'5:*6"));
        Activity activity = (Activity) mWXSDKInstance.getContext();
        RelativeLayout adContainer = sNativeAdContainers.get(adId);
        if (adContainer == null) {
            adContainer = new RelativeLayout(activity);
            sNativeAdContainers.put(adId, adContainer);
        }
        float adWidth = Utils.px2dp(activity, upx2px(activity, (int) width));
        loadNativeAd(activity, adId, adContainer, adWidth, callback);
    }

    private void loadNativeAd(Activity activity, final String adId,
                              final RelativeLayout adContainer, float adWidth, final JSCallback callback) {
        // Loaded ads are delivered as a list, and only its first element is used below.
        AdSdk.loadNativeAd(activity, adId, adWidth, 1, new AdSdk.NativeAdListener() {
            @Override
            public void onAdLoaded(List<AdSdk.NativeAd> list) {
                // An empty or null list ends the load silently: nothing is stored and JS is not
                // notified.
                if (list == null || list.size() == 0) {
                    return;
                }
                AdSdk.NativeAd ad = list.get(0);
                // The ad renders itself into the shared container before it is stored, so a later
                // showNativeAd finds a filled container and skips reloading.
                ad.render(adContainer);
                sNativeAds.put(adId, ad);
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    // Here the sid is read from the ad object, because this listener method
                    // receives only the list.
                    options.put(Utils.decode("5:"), ad.getSid());
                    options.put(Utils.decode("9(90*"), Utils.decode("/0]:R/=:"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClicked(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[25;3"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdError(String sid, int errorCode, String errorMessage) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0Y,,/,"));
                    options.put(Utils.decode(";/:9"), errorCode);
                    options.put(Utils.decode("19++=79"), errorMessage);
                    // Final invoke: no native events reach this callback after an error.
                    callback.invoke(options);
                }
            }

            @Override
            public void onAdShown(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:K6/'"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClosed(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[2/+9"));
                    callback.invoke(options);
                }
            }
        });
    }

    @JSMethod
    public String pluginVersion() {
        // A fixed plugin version string, independent of sdkVersion.
        return "2.2.0";
    }

    @JSMethod
    public String sdkVersion() {
        return AdSdk.getVersion();
    }

    /**
     * interval is compared against differences of System.currentTimeMillis, so it is in
     * milliseconds; a null value leaves any existing listener in place.
     */
    @JSMethod
    public void setMinSplashInterval(Long interval) {
        if (interval == null) {
            return;
        }
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // A later call replaces the listener of an earlier one, so one splash comes back at most.
        if (mSplashIntervalCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mSplashIntervalCallbacks);
        }
        // Counts started minus stopped activities across the whole application; it reaches 0 only
        // when the app has gone to the background.
        mSplashIntervalCallbacks = new Application.ActivityLifecycleCallbacks() {
            // Starts at 1 because the activity that registers this listener has already been
            // started, so its later stop brings the count to 0.
            public int activityCount = 1;
            // Zero until the first full backgrounding, so the first return after that is measured
            // from the real stop time.
            public long lastStoppedTime = 0L;

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The post-increment tests the count before raising it, so only the start that
                // brings the app back from zero qualifies. Example with interval 30000: stopped at
                // t, returning at t + 45000 gives 45000 >= 30000 and opens the splash; returning
                // at t + 10000 does not.
                if (activityCount++ == 0 && System.currentTimeMillis() - lastStoppedTime >= interval) {
                    // A returning SplashActivity is not given another splash on top of itself; the
                    // count has still been raised.
                    if (activity instanceof SplashActivity) {
                        return;
                    }
                    Intent intent = new Intent(activity, SplashActivity.class);
                    // Passes the logo remembered by showSplashAd, which is null if no splash has
                    // been shown yet.
                    intent.putExtra(Utils.decode("2/7/I,2"), mLogoUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // The stop time is recorded only when the last started activity stops, not on
                // moves between activities.
                if (--activityCount == 0) {
                    lastStoppedTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(mSplashIntervalCallbacks);
    }

    @JSMethod
    public void setUserId(String userId) {
        // Passed straight to the SDK without checks.
        AdSdk.setUserId(userId);
    }

    @JSMethod
    public void setup(JSONObject options) {
        // Same as init.
        init(options);
    }

    /**
     * Reads the ad id, a position string and a margins array of left, top, right and bottom in
     * 750-unit design units. Top gravity is chosen when the decoded constant ends with the given
     * position string; otherwise the banner sits at the bottom.
     */
    @JSMethod
    public void showBannerAd(JSONObject options, JSCallback callback) {
        String adId = options.getString(Utils.decode(")05*U:"));
        String position = options.getString(Utils.decode("2=%/)*"));
        boolean alignTopLocation = Utils.decode("*/.").endsWith(position);
        JSONArray margins = options.getJSONArray(Utils.decode("1=,750+"));
        Activity activity = (Activity) mWXSDKInstance.getContext();

        RelativeLayout adContainer = sBannerAdContainers.get(adId);
        if (adContainer == null) {
            adContainer = new RelativeLayout(activity);
            sBannerAdContainers.put(adId, adContainer);
        } else if (adContainer.getChildCount() == 0){
            sBannerAds.remove(adId);
        }

        // A view may have only one parent, so the container is detached before addView; otherwise
        // Android throws IllegalStateException.
        ViewGroup parent = (ViewGroup) adContainer.getParent();
        if (parent != null) {
            parent.removeView(adContainer);
        }

        // android.R.id.content is the FrameLayout that holds the activity's layout; the container
        // added to it is drawn over the page.
        FrameLayout topLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (alignTopLocation ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
        // The margins array must hold at least four entries. Example: on a 1080 px wide screen, a
        // margin of 20 units becomes 1080 * 20 / 750 = 28 px.
        int marginLeft = upx2px(activity, margins.getIntValue(0));
        int marginTop = upx2px(activity, margins.getIntValue(1));
        int marginRight = upx2px(activity, margins.getIntValue(2));
        int marginBottom = upx2px(activity, margins.getIntValue(3));
        // The status bar height is added to the top margin so a top-aligned banner sits below it.
        params.setMargins(marginLeft, marginTop + Utils.getStatusBarHeight(activity), marginRight, marginBottom);
        topLayout.addView(adContainer, params);
        AdSdk.BannerAd bannerAd = sBannerAds.get(adId);
        if (bannerAd == null) {
            // The banner spans the screen minus both side margins. Example: 1080 px with 28 px
            // margins gives 1024 px, which is then converted to dp; the default height is width /
            // 6.4, so 360 dp gives 56.25 dp.
            float adWidth = Utils.px2dp(activity, Utils.getScreenWidth(activity) - (marginLeft + marginRight));
            float adHeight = adWidth / 6.4f;
            // An explicit height, in design units, replaces the width-derived default.
            if (options.containsKey(Utils.decode("69576*"))) {
                int height = (int) options.getFloatValue(Utils.decode("69576*"));
                adHeight = Utils.px2dp(activity, upx2px(activity, height));
            }
            loadBannerAd(activity, adId, adContainer, adWidth, adHeight, callback);
        }
    }

    /**
     * Scales design units where 750 equals the full screen width. The multiplication comes before
     * the integer division, so precision is lost only once: 1080 * 100 / 750 = 144, whereas
     * dividing first would give 0.
     */
    private int upx2px(Context context, int uWidth) {
        return (Utils.getScreenWidth(context)) * uWidth / 750 ;
    }

    /**
     * Width is the screen width in dp minus 100, e.g. 360 dp gives 260. Load, click and show
     * events keep the callback; error and close end it.
     */
    @JSMethod
    public void showInterstitialAd(JSONObject options, final JSCallback callback) {
        String adId = options.getString(Utils.decode(")05*U:"));
        Activity activity = (Activity) mWXSDKInstance.getContext();
        float screenWidth = Utils.px2dp(activity, Utils.getScreenWidth(activity));
        float adWidth = screenWidth - 100;
        AdSdk.showInterstitialAd(activity, adId, adWidth, new AdSdk.InterstitialAdListener() {
            @Override
            public void onAdLoaded(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:R/=:"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClicked(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[25;3"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdError(String sid, int errorCode, String errorMessage) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0Y,,/,"));
                    options.put(Utils.decode(";/:9"), errorCode);
                    options.put(Utils.decode("19++=79"), errorMessage);
                    // After an error, invoke ends this callback's events.
                    callback.invoke(options);
                }
            }

            @Override
            public void onAdShown(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:K6/'"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClosed(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[2/+9"));
                    // Close is the last interstitial event JS receives.
                    callback.invoke(options);
                }
            }
        });
    }

    /**
     * Places the native container exactly as showBannerAd places the banner, but a missing ad is
     * loaded with the width only.
     */
    @JSMethod
    public void showNativeAd(JSONObject options, JSCallback callback) {
        String adId = options.getString(Utils.decode(")05*U:"));
        String position = options.getString(Utils.decode("2=%/)*"));
        boolean alignTopLocation = Utils.decode("*/.").endsWith(position);
        JSONArray margins = options.getJSONArray(Utils.decode("1=,750+"));
        Activity activity = (Activity) mWXSDKInstance.getContext();

        RelativeLayout adContainer = sNativeAdContainers.get(adId);
        if (adContainer == null) {
            adContainer = new RelativeLayout(activity);
            sNativeAdContainers.put(adId, adContainer);
        } else if (adContainer.getChildCount() == 0){
            sNativeAds.remove(adId);
        }

        ViewGroup parent = (ViewGroup) adContainer.getParent();
        if (parent != null) {
            parent.removeView(adContainer);
        }

        FrameLayout topLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                (alignTopLocation ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
        int marginLeft = upx2px(activity, margins.getIntValue(0));
        int marginTop = upx2px(activity, margins.getIntValue(1));
        int marginRight = upx2px(activity, margins.getIntValue(2));
        int marginBottom = upx2px(activity, margins.getIntValue(3));
        params.setMargins(marginLeft, marginTop + Utils.getStatusBarHeight(activity), marginRight, marginBottom);
        topLayout.addView(adContainer, params);
        AdSdk.NativeAd nativeAd = sNativeAds.get(adId);
        if (nativeAd == null) {
            // Width is the screen minus the horizontal margins, converted to dp.
            float adWidth = Utils.px2dp(activity, Utils.getScreenWidth(activity) - (marginLeft + marginRight));
            loadNativeAd(activity, adId, adContainer, adWidth, callback);
        }
    }

    /**
     * Reward, video-completed and video-cached events keep the callback alive like load, click and
     * show; only error and close end it.
     */
    @JSMethod
    public void showRewardVideoAd(JSONObject options, final JSCallback callback) {
        String adId = options.getString(Utils.decode(")05*U:"));
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // The boolean argument is passed as false on every call.
        AdSdk.showRewardVideoAd(activity, adId, false, new AdSdk.RewardVideoAdListener() {
            @Override
            public void onAdLoaded(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:R/=:"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClicked(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[25;3"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdError(String sid, int errorCode, String errorMessage) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0Y,,/,"));
                    options.put(Utils.decode(";/:9"), errorCode);
                    options.put(Utils.decode("19++=79"), errorMessage);
                    callback.invoke(options);
                }
            }

            @Override
            public void onAdShown(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put("5:", sid);
                    options.put(Utils.decode("9(90*"), Utils.decode("/0]:K6/'"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onAdClosed(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0]:[2/+9"));
                    callback.invoke(options);
                }
            }

            @Override
            public void onRewarded(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0L9'=,:"));
                    // The reward event arrives separately from video completion, so JS may receive
                    // either or both before close.
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onVideoCompleted(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put(JsonHelper.putAndDecodeKey("5:", options, sid, "9(90*"), Utils.decode("/0H5:9/[/1.29*9"));
                    callback.invokeAndKeepAlive(options);
                }
            }

            @Override
            public void onVideoCached(String sid) {
                if (callback != null) {
                    JSONObject options = new JSONObject();
                    options.put("5:", sid);
                    options.put(Utils.decode("9(90*"), Utils.decode("/0H5:9/[=;69:"));
                    callback.invokeAndKeepAlive(options);
                }
            }
        });
    }

    /**
     * Stores the logo URL for later interval-triggered splashes, then starts the splash activity
     * for a result. The callback is saved afterwards, but the result is delivered later, so it is
     * set in time; a second call before that result replaces the first callback.
     */
    @JSMethod
    public void showSplashAd(JSONObject options, JSCallback callback) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        mLogoUrl = options.getString(Utils.decode("2/7/I,2"));

        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra(Utils.decode("2/7/I,2"), mLogoUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, REQUEST_CODE_SPLASH);
        mSplashCallback = callback;
    }

    /**
     * A missing error code defaults to 0, which is reported as success; any other code sends an
     * error event with the code and message. The callback is cleared so only the first result is
     * delivered, and super receives every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_SPLASH == requestCode && mSplashCallback != null) {
            JSONObject detail = new JSONObject();
            // The ad id is copied into the event whether the splash succeeded or failed.
            String adId = data.getStringExtra(Utils.decode("5:"));
            int errorCode = data.getIntExtra(Utils.decode(";/:9"), 0);
            detail.put(Utils.decode("5:"), adId);
            if (errorCode == 0) {
                detail.put(Utils.decode("9(90*"), Utils.decode("/0]:Z5+15++"));
            } else {
                detail.put(Utils.decode("9(90*"), Utils.decode("/0Y,,/,"));
                detail.put(Utils.decode(";/:9"), errorCode);
                detail.put(Utils.decode("19++=79"), data.getStringExtra(Utils.decode("19++=79")));
            }
            mSplashCallback.invoke(detail);
            mSplashCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
