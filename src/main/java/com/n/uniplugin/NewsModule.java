/*
 * Exposes the news SDK to Weex script through methods marked @JSMethod. Calling init, or its alias
 * setup, sets up NewsSdk and then the image loader. configReadingCountdown registers a listener
 * that forwards events through one kept-alive JS callback and stores the latest handlers and
 * article URL in fields. startCountdown and setRewardResult act only when their newsUrl matches
 * that stored URL. showNews and hideNews add, show and hide one news fragment over the activity
 * content under a fixed view id.
 */
package com.n.uniplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.n.newssdk.NewsConfig;
import com.n.newssdk.NewsListFragment;
import com.n.newssdk.NewsPortalFragment;
import com.n.newssdk.NewsSdk;
import com.n.newssdk.utils.ScreenUtils;
import com.n.uniplugin.widget.CountdownView;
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

import lib.core.ImageLoaderConfig;

public class NewsModule extends WXSDKEngine.DestroyableModule {
    /**
     * This is the fixed id of the showNews container, so each activity has at most one such
     * overlay; it lies below the 60000 to 60999 range that NewsComponent picks from.
     */
    public static final int NEWS_FRAGMENT_ID = 59244;

    /**
     * Both handlers are set only by the reading-countdown listener, and startCountdown and
     * setRewardResult read them. They stay null until the matching event has arrived with a
     * non-null callback.
     */
    public NewsSdk.ReadingCountdownHandler mReadingCountdownHandler;
    public NewsSdk.ReadingRewardHandler mReadingRewardHandler;

    /**
     * The URL of the article named in the latest listener event. Requests from script that name
     * any other URL are ignored.
     */
    public String mNewsUrl;

    /**
     * Fills in every unset part of the loader configuration before handing it to the image loader.
     * The steps that read config.threadPoolSize, config.threadPriority and
     * config.tasksProcessingOrder must come after those fields are set.
     */
    private void initImageLoader(Context context) {
        // Starts from a fresh builder. The fields read below hold whatever the builder's
        // constructor gives them, except where this method sets them.
        ImageLoaderConfig.Builder config = new ImageLoaderConfig.Builder(context);
        if (config.taskExecutor != null || config.taskExecutorForCachedImages != null) {
            L.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        config.threadPriority = 3;
        config.compareMemoryKeys = true;
        Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        if (config.diskCache != null) {
            L.w("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        config.diskCacheFileNameGenerator = fileNameGenerator;
        if (config.diskCache != null) {
            L.w("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        config.diskCacheSize = 50 * 1024 * 1024; //硬盘上键值缓存区最大值（以字节为单位）50m
        if (config.taskExecutor != null || config.taskExecutorForCachedImages != null) {
            L.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        // Set before the executors below are created, since they are built from
        // config.tasksProcessingOrder.
        config.tasksProcessingOrder = QueueProcessingType.LIFO;  //设置图片下载和显示的工作队列排序

        // Only the loader instance is fetched here; the configuration reaches it in the last
        // statement.
        ImageLoader imageLoader = ImageLoader.getInstance();

        // 补全未设置的线程池
        if (config.taskExecutor == null) {
            // An executor built here uses the pool size from the builder, together with priority 3
            // and LIFO ordering set above.
            config.taskExecutor = DefaultConfigurationFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.tasksProcessingOrder);
        } else {
            // An executor supplied beforehand is kept and marked in config.customExecutor
            // (config.customExecutorForCachedImages for the second).
            config.customExecutor = true;
        }
        if (config.taskExecutorForCachedImages == null) {
            config.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.tasksProcessingOrder);
        } else {
            config.customExecutorForCachedImages = true;
        }

        // 补全磁盘缓存，优先使用 uil-images 子目录
        if (config.diskCache == null) {
            // The generator assigned above is used, so new HashCodeFileNameGenerator() is only a
            // fallback.
            if (config.diskCacheFileNameGenerator == null) {
                config.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
            }
            Context appContext = config.context;
            FileNameGenerator nameGenerator = config.diskCacheFileNameGenerator;
            long diskCacheSize = config.diskCacheSize;
            int diskCacheFileCount = config.diskCacheFileCount;
            // The reserve directory is taken from the cache directory without preferring external
            // storage. When it can be used, the uil-images subfolder inside it is used instead.
            File reserveCacheDir = StorageUtils.getCacheDirectory(appContext, false);
            File individualReserveDir = new File(reserveCacheDir, "uil-images");
            if (individualReserveDir.exists() || individualReserveDir.mkdir()) {
                reserveCacheDir = individualReserveDir;
            }
            DiskCache diskCache = null;
            // A size-limited LRU cache is tried only when a size or a file count is positive; the
            // 50 MB size set above meets this.
            if (diskCacheSize > 0L || diskCacheFileCount > 0) {
                File cacheDir = StorageUtils.getCacheDirectory(appContext);
                File individualCacheDir = new File(cacheDir, "uil-images");
                // If the subfolder neither exists nor can be created, the cache directory itself
                // is used instead.
                if (!individualCacheDir.exists() && !individualCacheDir.mkdir()) {
                    individualCacheDir = cacheDir;
                }
                try {
                    diskCache = new LruDiskCache(individualCacheDir, reserveCacheDir, nameGenerator, diskCacheSize, diskCacheFileCount);
                } catch (IOException ex) {
                    // On failure the error is logged and the unlimited cache below is used
                    // instead; it takes no size or count.
                    L.e(ex);
                }
            }
            if (diskCache == null) {
                File cacheDir = StorageUtils.getCacheDirectory(appContext);
                diskCache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, nameGenerator);
            }
            config.diskCache = diskCache;
        }

        // 补全内存缓存，未指定大小时取可用内存的 1/8
        if (config.memoryCache == null) {
            Context appContext = config.context;
            int memoryCacheSize = config.memoryCacheSize;
            if (memoryCacheSize == 0) {
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                    memoryClass = activityManager.getLargeMemoryClass();
                }
                // For example, a memory class of 256 MB gives 256 × 1048576 / 8 = 33554432 bytes,
                // which is 32 MB.
                memoryCacheSize = memoryClass * 1048576 / 8;
            }
            config.memoryCache = new LruMemoryCache(memoryCacheSize);
        }
        // config.compareMemoryKeys was set true above, so the memory cache is always wrapped here.
        if (config.compareMemoryKeys) {
            config.memoryCache = new FuzzyKeyMemoryCache(config.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
        }
        if (config.downloader == null) {
            config.downloader = new BaseImageDownloader(config.context);
        }
        if (config.decoder == null) {
            config.decoder = new BaseImageDecoder(config.loggingEnabled);
        }
        if (config.displayOptions == null) {
            config.displayOptions = new DisplayImageOptions.Builder().build();
        }
        // The universal image loader keeps its first configuration and only logs a warning when
        // init is called again, so calling init more than once leaves the first setup in place.
        imageLoader.init(new ImageLoaderConfig(config, null).configuration);
    }

    /**
     * Converts a length given on a 750-unit design width to pixels for the current screen width,
     * with integer division. For example, 100 upx on a 1080 px screen gives 144. If reading the
     * metrics fails, width stays 0 and every result is 0.
     */
    private int upx2px(Context context, int upx) {
        int width  = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        } catch (Exception ex) {
            //ignored.
        }

        return upx * width / 750;
    }

    @JSMethod
    public String pluginVersion() {
        return "2.1.0";
    }

    /**
     * 初始化方法
     * @param options
     * appId：申请的appId
     * userId：用户id
     * debug：是否开启debug模式
     * test：是否使用测试环境
     */
    @JSMethod
    public void setup(JSONObject options) {
        // Does the same work as init.
        init(options);
    }

    @JSMethod
    public void init(JSONObject options) {
        // Missing keys give null strings and false flags, and these are passed to the builder
        // unchanged.
        String appId = options.getString("appId");
        String userId = options.getString("userId");
        boolean debug = options.getBooleanValue("debug");
        boolean test = options.getBooleanValue("test");

        NewsConfig config = new NewsConfig.Builder()
                .appId(appId)
                .userId(userId)
                .debug(debug)
                .test(test).build();
        // The Weex instance's context is passed to both the SDK and the image loader.
        NewsSdk.getInstance().init(mWXSDKInstance.getContext(), config, null);

        initImageLoader(mWXSDKInstance.getContext());
    }

    /**
     * 获取资讯 SDK 内部版本号
     */
    @JSMethod
    public String sdkVersion() {
        return NewsSdk.getVersionName();
    }

    /**
     * 设置 userId
     * @param userId 用户 ID
     */
    @JSMethod
    public void setUserId(String userId) {
        NewsSdk.getInstance().setUserId(userId);
    }

    /**
     * 跳转到资讯门户
     * @param options
     * title：页面标题
     * channel：默认频道
     */
    @JSMethod
    public void startNews(JSONObject options) {
        // Either value may be null and is still put into the intent as an extra.
        String title = options.getString("title");
        String channel = options.getString("channel");
        // The Weex context must be an Activity to start the portal activity.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        Intent intent = new Intent(activity, NewsPortalActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
    }

    @JSMethod
    public void configReadingCountdown(JSONObject options, JSCallback callback) {
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        Class<CountdownView> viewClass = null;
        FrameLayout.LayoutParams params = null;
        // With empty options, null is passed for both the view class and the layout params.
        if (!options.isEmpty()) {
            // These are static fields, so they apply to every CountdownView. Color.parseColor
            // throws if color or bgColor is missing or not a colour string.
            CountdownView.sColor = Color.parseColor(options.getString("color"));
            CountdownView.sBackgroundColor = Color.parseColor(options.getString("bgColor"));
            CountdownView.sImageUrl = options.getString("imageUrl");
            String layout = options.getString("layout");
            JSONArray margins = options.getJSONArray("margins");

            viewClass = CountdownView.class;
            // Any layout value other than "top" puts the view at the bottom, and the view is
            // always aligned to the end edge.
            int gravity = "top".equals(layout) ? Gravity.TOP : Gravity.BOTTOM;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.END);
            // The margins array must hold four upx values in the order left, top, right, bottom.
            layoutParams.setMargins(
                    upx2px(activity, margins.getIntValue(0)),
                    upx2px(activity, margins.getIntValue(1)),
                    upx2px(activity, margins.getIntValue(2)),
                    upx2px(activity, margins.getIntValue(3)));
            params = layoutParams;
        }
        NewsSdk.getInstance().configReadingCountdown(viewClass, params, new NewsSdk.ReadingCountdownListener() {

            @Override
            public void onReadingStart(NewsSdk.ReadingCountdownHandler handler, String newsTitle, String newsUrl, int newsType) {
                // Without a callback nothing is stored, so startCountdown will not find a handler.
                if (callback != null) {
                    mReadingCountdownHandler = handler;
                    mNewsUrl = newsUrl;
                    JSONObject result = new JSONObject();
                    result.put("event", "onReadingStart");
                    result.put("newsUrl", newsUrl);
                    result.put("newsType", newsType);
                    // Keeping the callback alive lets this single JS callback receive every later
                    // event.
                    callback.invokeAndKeepAlive(result);
                }
            }

            // Pause and resume events are not forwarded to script.
            @Override
            public void onReadingPause(String newsTitle, String newsUrl, int newsType) {
            }

            @Override
            public void onReadingEnd(String newsTitle, String newsUrl, int newsType) {
                if (callback != null) {
                    // The URL is updated but the countdown handler is kept, so startCountdown
                    // still works for this article.
                    mNewsUrl = newsUrl;
                    JSONObject result = new JSONObject();
                    result.put("event", "onReadingEnd");
                    result.put("newsUrl", newsUrl);
                    result.put("newsType", newsType);
                    callback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onReadingResume(NewsSdk.ReadingCountdownHandler handler, String newsTitle, String newsUrl, int newsType) {
            }

            @Override
            public void onReward(NewsSdk.ReadingRewardHandler handler, String newsTitle, String newsUrl, int newsType, Object rewardObject) {
                if (callback != null) {
                    // The reward handler is stored so that script can answer with setRewardResult
                    // for the same URL.
                    mReadingRewardHandler = handler;
                    mNewsUrl = newsUrl;
                    JSONObject result = new JSONObject();
                    result.put("event", "onReward");
                    result.put("newsUrl", newsUrl);
                    result.put("newsType", newsType);
                    result.put("rewardData", rewardObject);
                    callback.invokeAndKeepAlive(result);
                }
            }
        });
    }

    @JSMethod
    public void startCountdown(JSONObject options) {
        // Nothing happens until an onReadingStart event has stored a handler.
        if (mReadingCountdownHandler == null) {
            return;
        }

        String newsUrl = options.getString("newsUrl");
        // Requests for an empty URL, or for an article other than the latest one reported, are
        // dropped.
        if (TextUtils.isEmpty(newsUrl) || !newsUrl.equals(mNewsUrl)) {
            return;
        }

        // A missing countdownSeconds defaults to 10; a missing scrollEffectSeconds defaults to 3.
        Integer countdownSeconds = options.getInteger("countdownSeconds");
        if (countdownSeconds == null) {
            countdownSeconds = 10;
        }

        Integer scrollEffectSeconds = options.getInteger("scrollEffectSeconds");
        if (scrollEffectSeconds == null) {
            scrollEffectSeconds = 3;
        }

        Object rewardData = options.get("rewardData");
        mReadingCountdownHandler.startCountdown(countdownSeconds, scrollEffectSeconds, rewardData);
    }

    @JSMethod
    public void setRewardResult(JSONObject options) {
        // Nothing happens until an onReward event has stored a handler.
        if (mReadingRewardHandler == null) {
            return;
        }

        String newsUrl = options.getString("newsUrl");
        if (TextUtils.isEmpty(newsUrl) || !newsUrl.equals(mNewsUrl)) {
            return;
        }

        // A missing success value counts as false.
        boolean successful = options.getBooleanValue("success");
        Object rewardData = options.get("rewardData");
        mReadingRewardHandler.setRewardResult(successful, rewardData);
    }

    /**
     * 显示一个fragment
     * @param options
     * channel：频道名称，传空就默认为门户列表
     * margins：设置位置的边距
     */
    @JSMethod
    @SuppressLint("ResourceType")
    public void showNews(JSONObject options) {
        // The margins are used only on the first call; later calls only show the fragment that is
        // already there.
        JSONArray margins = options.getJSONArray("margins");
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        FragmentManager fm = activity.getFragmentManager();
        // The fragment is looked up by the fixed id, so an existing overlay is reused rather than
        // added again.
        Fragment fragment = fm.findFragmentById(NEWS_FRAGMENT_ID);
        if (fragment == null) {
            FrameLayout layout = new FrameLayout(activity);
            layout.setId(NEWS_FRAGMENT_ID);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int l = upx2px(activity, margins.getIntValue(0));
            int t = upx2px(activity, margins.getIntValue(1));
            int r = upx2px(activity, margins.getIntValue(2));
            int b = upx2px(activity, margins.getIntValue(3));
            // The status bar height is added to the top margin; 38 dp is used when the
            // platform dimen is absent. Example: 20 upx on a 1080 px screen is 28 px, plus a 63 px
            // bar gives 91.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : ScreenUtils.dp2px(activity, 38.0F);
            t += height;
            layoutParams.setMargins(l, t, r, b);
            FrameLayout contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // The container goes into the activity's content view, above the Weex page.
            contentView.addView(layout, layoutParams);

            String channel = options.getString("channel");
            // An empty or missing channel opens the portal; any other value opens a list for that
            // channel.
            fragment = TextUtils.isEmpty(channel) ? NewsPortalFragment.newInstance() : NewsListFragment.newInstance(channel, false);
            fm.beginTransaction().add(NEWS_FRAGMENT_ID, fragment).commitAllowingStateLoss();
        } else {
            // The channel and margins given in this call are ignored when the overlay already
            // exists.
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏 fragment
     */
    @JSMethod
    public void hideNews() {
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentById(NEWS_FRAGMENT_ID);
        if (fragment != null) {
            // The fragment is hidden, not removed, so the next showNews call shows it again with
            // its first channel.
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Nothing is released here; the stored handlers and URL remain in their fields.
     */
    @Override
    public void destroy() {
    }
}
