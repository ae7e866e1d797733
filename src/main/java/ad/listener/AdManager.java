/*
 * Keeps one shared manager that sets up the ad stack and serves every ad request. initialize reads
 * the debug flag from manifest metadata, starts the native core, the event reporter and the image
 * loader, and fetches the remote ad configuration. It also registers a lifecycle listener that
 * retries the fetch while nothing has loaded. Each show or load call first goes through
 * checkAndLoad, which refuses the call when the core is unavailable or the caller is off the main
 * thread, and otherwise waits for fetchAdConfig. The call then maps the ad unit to a placement
 * with resolveAdUnit and hands that placement to the provider stored in loaders under its provider
 * key, wrapping the app listener in a per-type callback object. Shared state is loadState,
 * pendingCallbacks and loaders, plus the reward throttle fields requesting and lastRequestTime,
 * which RewardCallback also writes.
 */
package ad.listener;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import ad.fragment.FragmentHolder;
import ad.lifecycle.LifecycleBridge;
import ad.lifecycle.LifecycleEvent;
import ad.lifecycle.LifecycleListener;
import ad.log.Logger;
import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.type.AdType;
import ad.type.ProviderPrefix;
import ad.util.ActivityUtil;
import ad.util.ApiNames;
import ad.util.BundleUtil;
import ad.util.IdGenerator;
import ad.util.LoadTracker;
import ad.util.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Ad manager class
 */
public class AdManager
{
    /**
     * Log tag used by this class and by every callback class in the package, which refer to it as
     * AdManager.TAG.
     */
    public static final String TAG = ApiNames.decode("");

    /**
     * Manifest meta-data key that restoreConfig reads to override the configured debug flag.
     */
    public static final String stateKey = ApiNames.decode("");

    /**
     * Holds the downloaded configuration. Unit lookup, placement selection, settings such as click
     * limits and reward verification, provider init parameters and error reporting all go through
     * it.
     */
    public AdLoader store = new AdLoader();

    /**
     * Created in initialize and bound to the looper of the thread that called it. Splash and
     * reward timeouts are posted here, and the callbacks remove them when the ad reaches a later
     * state.
     */
    public Handler handler;

    /**
     * Stays null until initialize runs. checkAndLoad, getFragmentAd and setUserId fail their state
     * checks while it is null.
     */
    public AdSdkConfig config;

    /**
     * Holder-class singleton: the instance is created when InstanceHolder is first loaded, which
     * happens on the first getInstance call.
     */
    public static class InstanceHolder
    {
        public static AdManager instance = new AdManager();

        public static AdManager getInstance()
        {
            return instance;
        }
    }

    public static AdManager getInstance()
    {
        return InstanceHolder.getInstance();
    }

    /**
     * Cleared only when native core init throws UnsatisfiedLinkError. From then on checkAndLoad
     * answers every request with -10008 and never fetches the config.
     */
    public boolean available = true;

    /**
     * Ad config notification listener
     */
    public interface LoadCallback
    {
        /**
         * Callback if the configuration fails to download
         */
        void onFailed();

        /**
         * Callback if the configuration is downloaded
         */
        void onLoaded();
    }

    /**
     * Config load states: fetchAdConfig moves UNLOAD to LOADING, and the load result moves it to
     * LOADED, or back to UNLOAD on failure so that a later call can try again.
     */
    private static final int STATE_UNLOAD = 0;

    private static final int STATE_LOADING = 1;

    private static final int STATE_LOADED = 2;

    /**
     * Read and written only by fetchAdConfig, its load callback, the lifecycle listener and
     * loadFragmentAd; none of these accesses are synchronized.
     */
    public int loadState = STATE_UNLOAD;

    /**
     * Callbacks waiting for the fetch in progress. All of them are told the result together and
     * the list is then emptied. A callback passed twice is queued, and called, twice.
     */
    public List<LoadCallback> pendingCallbacks = new ArrayList<LoadCallback>();

    /**
     * Maps the full init-parameter key chosen in initProviders to its provider. Only providers
     * whose init returned true are stored, and placements look their provider up here by
     * getProviderKey.
     */
    public Map<String, AdProvider> loaders = new HashMap<String, AdProvider>();

    public AdManager()
    {
    }

    /**
     * Initialize the advertisement
     * @param context global context
     * @param config ad configuration
     * @param callback ad config notification listener
     */
    public void initialize(Context context, AdSdkConfig config, LoadCallback callback)
    {
        // The log level follows the debug flag of the config as passed in, before restoreConfig
        // applies the metadata override below.
        Logger.setLevel(config.isDebug() ? Log.DEBUG : Log.ERROR);

        Preconditions.checkNotNull(config, ApiNames.decode(""));
        Preconditions.checkNotNull(config, ApiNames.decode(""));

        // Set before the native init, so isInitialized reports true even when the core turns out
        // to be unavailable.
        initialized = true;
        // new Handler() binds to the current thread's looper, so initialize must run on a thread
        // that has one, normally the main thread; otherwise the constructor throws.
        handler = new Handler();

        // Only the application context is kept and passed on, so the long-lived singletons hold no
        // Activity.
        Context global = context.getApplicationContext();
        // The metadata override is applied before the config is stored and used, so the debug
        // check below and the image loader see the final flag.
        restoreConfig(global, config);
        this.config = config;

        // Validate configured providers
        if (this.config.isDebug())
        {
            // Throws IllegalArgumentException when the file provider setup does not produce the
            // expected URIs. This check runs only in debug mode, so misconfiguration shows up as a
            // crash during initialize.
            validateFileProviders(global);
        }

        try
        {
            // An UnsatisfiedLinkError here means the native library could not be linked. In that
            // case the manager disables itself and skips the image loader, the config fetch and
            // the lifecycle listener.
            SdkCore.getInstance().init(global, this.config);
        }
        catch (UnsatisfiedLinkError e)
        {
            Logger.error(TAG, ApiNames.decode(""));
            available = false;
            return;
        }

        // The reporter gets the config before the config fetch starts and before the reporter
        // itself is started.
        EventReporter.getInstance().setConfig(this.config);
        // Must follow the assignment of this.config, because initImageLoader reads
        // config.isDebug().
        initImageLoader(global);

        // Request ad configuration from remote server
        fetchAdConfig(global, callback);
        // The reporter is started after the config fetch has been requested.
        EventReporter.getInstance().start(global);

        // At last, register the lifecycle listener
        LifecycleBridge.init(global);
        // The listener only acts while the config is unloaded, that is after a failed fetch or
        // before any fetch. It then retries with no listener and no tasks, so failures stay
        // silent. Off the main thread, checkAndLoad drops the retry.
        LifecycleBridge.addListener(new LifecycleListener()
        {
            @Override
            public void onEvent(Context context, LifecycleEvent event)
            {
                // While a fetch is LOADING or already LOADED, lifecycle events trigger nothing.
                if (STATE_UNLOAD == loadState)
                {
                    checkAndLoad(context, null, null, null, null);
                }
            }

            @Override
            public void onCleared(Context context)
            {
            }
        });
    }

    /**
     * Set by initialize and never cleared.
     */
    public boolean initialized;

    /**
     * {@link #initialize(Context, AdSdkConfig, LoadCallback)} is called
     * @return true if the initialization is done
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Show a splash ad
     * @param container the container where the splash ad will be shown
     * @param timeout the timeout in milliseconds
     * @param listener the event listener of full screen
     */
    public void showSplashAd(final Activity activity, final String adUnitId, final ViewGroup container, final int timeout, final FullscreenListener listener)
    {
        // The timeout budget starts here, so time spent fetching the config counts against it.
        final long startedAt = System.currentTimeMillis();
        // This id goes to every listener call for the first attempt. Retries draw new ids in
        // SplashCallback.
        final String requestId = IdGenerator.newId();
        // A missing container is reported as -10002 only when there is a listener, and the request
        // then stops. With no listener and no container, the request continues to checkAndLoad.
        if (null == container && null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                listener.onError(requestId, -10002, ApiNames.decode(""));
            }
            return;
        }

        // Runs only once the config is LOADED. A failed fetch reaches the listener as -10000
        // through checkAndLoad.
        checkAndLoad(activity, requestId, listener, new Runnable()
        {
            @Override
            public void run()
            {
                long now = System.currentTimeMillis();

                // Example: timeout 3000 with the config ready at startedAt+3200 gives 3200 ≥ 3000,
                // so the request fails with -10001 and no ad is requested.
                if (startedAt + timeout <= now)
                {
                    Logger.error(TAG, ApiNames.decode(""));
                    if (null != listener)
                    {
                        if (ActivityUtil.isAlive(activity))
                        {
                            listener.onError(requestId, -10001, ApiNames.decode(""));
                        }
                    }
                }
                else if (ActivityUtil.isAlive(activity))
                {
                    // The overall deadline is passed as an absolute time (startedAt+timeout). Two
                    // tries are allowed, and a retry may only start within 1000 ms from now.
                    retrySplashAd(activity, requestId, adUnitId, container, startedAt + timeout, listener, 2, now + 1000L);
                }
            }
        }, null);
    }

    /**
     * Show a reward video ad
     * @param adUnitId the ad unit ID of reward video ad
     * @param toast passed to the provider when the ad is loaded
     * @param listener the event listener
     */
    public void showRewardAd(final Activity activity, final String adUnitId, final boolean toast, final RewardVideoListener listener)
    {
        final String requestId = IdGenerator.newId();

        // Throttling and retries happen in requestRewardAd, which runs only after the config is
        // ready and the activity is still alive.
        checkAndLoad(activity, requestId, listener, new Runnable()
        {
            @Override
            public void run()
            {
                if (ActivityUtil.isAlive(activity))
                {
                    requestRewardAd(activity, requestId, adUnitId, toast, listener);
                }
            }
        }, null);
    }

    /**
     * Show an interstitial ad
     *
     * @param adUnitId the adunit of the ad
     * @param minWidth the minimum width of the ad window
     * @param minHeight the minimum height of the ad window
     * @param listener the event listener
     */
    public void showViewAd(final Activity activity, final String adUnitId, final ViewGroup container, final float minWidth, final float minHeight, final ViewAdListener listener)
    {
        final String requestId = IdGenerator.newId();

        // Interstitial loading has no timeout and no retry; the result comes back through
        // VideoCallback.
        checkAndLoad(activity, requestId, listener, new Runnable()
        {
            @Override
            public void run()
            {
                if (ActivityUtil.isAlive(activity))
                {
                    loadViewAd(activity, requestId, adUnitId, container, minWidth, minHeight, listener);
                }
            }
        }, null);
    }

    /**
     * Show a banner ad
     *
     * @param adUnitId the adunit of the ad
     * @param widthPx the width of the ad
     * @param listener the event listener
     */
    public void showBannerAd(final Activity activity, final String adUnitId, final float widthPx, final BannerListener listener)
    {
        final String requestId = IdGenerator.newId();

        // Banner loading has no timeout and no retry; events come back through BannerCallback.
        checkAndLoad(activity, requestId, listener, new Runnable()
        {
            @Override
            public void run()
            {
                if (ActivityUtil.isAlive(activity))
                {
                    loadBannerAd(activity, requestId, adUnitId, widthPx, listener);
                }
            }
        }, null);
    }

    /**
     * Show a native ad
     *
     * @param adUnitId the adunit of the ad
     * @param listener the event listener
     */
    public void showNativeAd(final Activity activity, final String adUnitId, final NativeAdListener listener)
    {
        // A null listener ends the call before anything loads, so no native ad is fetched without
        // a receiver.
        if (null == listener)
        {
            return;
        }

        final String requestId = IdGenerator.newId();

        checkAndLoad(activity, requestId, listener, new Runnable()
        {
            @Override
            public void run()
            {
                if (ActivityUtil.isAlive(activity))
                {
                    loadNativeAd(activity, requestId, adUnitId, listener);
                }
            }
        }, null);
    }

    /**
     * Load list ads
     *
     * @param adUnitId the adunit of the ad
     * @param widthPx the width of ad window
     * @param count the count of ads
     * @param listener the ads event listener
     */
    public void loadListAds(final Activity activity, final String adUnitId, final float widthPx, final int count, final ListAdListener listener)
    {
        if (null == listener)
        {
            return;
        }

        // List requests carry a null request id. The individual ads are identified by the ids the
        // provider assigns to them.
        checkAndLoad(activity, null, listener, new Runnable()
        {
            @Override
            public void run()
            {
                if (ActivityUtil.isAlive(activity))
                {
                    fetchListAds(activity, adUnitId, widthPx, count, listener);
                }
            }
        }, null);
    }

    /**
     * Load batch ads
     *
     * @param adUnitId the adunit of the ad
     * @param count the count of ads
     * @param listener the ads event listener
     */
    public void loadBatchAds(final Activity activity, final String adUnitId, final int count, final BatchAdListener listener)
    {
        if (null == listener)
        {
            return;
        }

        // Same flow as loadListAds, but the ads are drawn from a BATCH unit.
        checkAndLoad(activity, null, listener, new Runnable()
        {
            @Override
            public void run()
            {
                if (ActivityUtil.isAlive(activity))
                {
                    fetchBatchAds(activity, adUnitId, count, listener);
                }
            }
        }, null);
    }

    /**
     * Get a fragment ad
     * @param adUnitId the adunit of the ad
     * @param listener the event listener
     * @return the sdk fragment view
     */
    public Fragment getFragmentAd(final Activity activity, final String adUnitId, final FragmentListener listener)
    {
        // The holder is returned at once and the real load is handed to it as a task.
        // loadFragmentAd later either fills the holder or puts an error in it.
        Preconditions.checkState(config != null, ApiNames.decode(""));

        final FragmentHolder holder = FragmentHolder.newInstance();
        holder.setLoadTask(new Runnable()
        {
            @Override
            public void run()
            {
                loadFragmentAd(holder, activity, adUnitId, listener);
            }
        });

        return holder;
    }

    public void setUserId(String userId)
    {
        // The user id is stored on the config and later included in the reward verification
        // payload that RewardCallback sends.
        Preconditions.checkState(config != null, ApiNames.decode(""));
        config.setUserId(userId);
    }

    /**
     * Restore the config from the app meta data
     * @param global the app global context
     * @param config the config instance to be updated
     */
    public final void restoreConfig(Context global, AdSdkConfig config)
    {
        // Without metadata the config is left as it is. When the key is absent, getDefaultDebug
        // supplies the value.
        Bundle bundle = BundleUtil.getMetaData(global);
        if (null != bundle)
        {
            config.setDebug(bundle.getBoolean(stateKey, config.getDefaultDebug()));
        }
    }

    /**
     * Do some validation of the file system providers. If failed, the corresponding exceptions will be thrown
     * @param global global context object
     */
    public final void validateFileProviders(Context global)
    {
        // The file sits under the external cache dir. FileProvider.getUriForFile throws when the
        // path is not covered by the provider's configured paths for this authority.
        File file = new File(global.getExternalCacheDir() + ApiNames.decode(""));
        Uri externalCacheUri = null;
        // Any exception is swallowed, so a failed lookup shows up as a null URI and is turned into
        // the IllegalArgumentException below.
        try
        {
            externalCacheUri = FileProvider.getUriForFile(global, global.getPackageName() + ApiNames.decode(""), file);
            Logger.debug(TAG, ApiNames.decode("") + externalCacheUri);
        }
        catch (Exception ignored)
        {
        }

        // The URI must exist and must end with the expected suffix; otherwise initialize fails in
        // debug mode.
        if (null == externalCacheUri || !externalCacheUri.toString().endsWith(ApiNames.decode("")))
        {
            throw new IllegalArgumentException(ApiNames.decode(""));
        }

        // The same check is repeated for a file under the external files dir, using the same
        // authority.
        file = new File(global.getExternalFilesDir(null) + ApiNames.decode(""));
        Uri externalFilesUri = null;

        try
        {
            externalFilesUri = FileProvider.getUriForFile(global, global.getPackageName() + ApiNames.decode(""), file);
            Logger.debug(TAG, ApiNames.decode("") + externalFilesUri);
        }
        catch (Exception ignored)
        {
        }

        // Either of the two endings is accepted
        if (null == externalFilesUri || !(externalFilesUri.toString().endsWith(ApiNames.decode(""))
                || externalFilesUri.toString().endsWith(ApiNames.decode(""))))
        {
            throw new IllegalArgumentException(ApiNames.decode(""));
        }
    }

    /**
     * Init the ImageLoader
     * @param global global application context
     */
    public final void initImageLoader(Context global)
    {
        ImageLoaderConfiguration.Builder b = new ImageLoaderConfiguration.Builder(global);

        // Java thread priority 3, below the normal 5, keeps image decoding behind UI work.
        b.threadPriority(3);
        // Only one decoded size per image is kept in the memory cache.
        b.denyCacheImageMultipleSizesInMemory();
        b.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes, a 50 MB disk cache with MD5-named files.
        b.diskCacheSize(50 * 1024 * 1024);
        // LIFO means the image requested last is loaded first, which favours what was put on
        // screen most recently.
        b.tasksProcessingOrder(QueueProcessingType.LIFO);
        if (config.isDebug())
        {
            b.writeDebugLogs();
        }

        // ImageLoader is a process-wide singleton, and this sets its global configuration.
        ImageLoader.getInstance().init(b.build());
    }

    /**
     * Fetch the ad configuration from server. On success the ad providers are initialized
     * @param global global context object
     * @param callback callback when the fetch is done
     */
    public final void fetchAdConfig(final Context global, LoadCallback callback)
    {
        // Once loaded, the callback is answered right away and not queued, so callers can rely on
        // exactly one answer per call.
        if (STATE_LOADED == loadState)
        {
            // If ad data is already loaded, report load success
            if (null != callback)
            {
                callback.onLoaded();
            }

            return;
        }

        // The callback is queued before the LOADING check, so callers arriving during a fetch are
        // answered when that fetch ends.
        if (null != callback)
        {
            pendingCallbacks.add(callback);
        }

        if (STATE_LOADING == loadState)
        {
            // If it is loading, do nothing, just waiting for the load done
            return;
        }

        // If not, trigger a load task
        loadState = STATE_LOADING;

        // At most one load runs at a time because the state is set to LOADING just above. The
        // answer arrives through AdLoadCallback.
        store.load(global, config.getAppId(), "", new AdLoader.AdLoadCallback()
        {
            @Override
            public void onLoaded(AdModels models)
            {
                // Null models count as failure. initProviders runs before the state becomes LOADED
                // and before any callback, so callers already see a filled loaders map.
                if (null != models)
                {
                    initProviders(global);

                    loadState = STATE_LOADED;

                    for (LoadCallback backItem : pendingCallbacks)
                    {
                        backItem.onLoaded();
                    }
                }
                else
                {
                    // Going back to UNLOAD lets the lifecycle listener or the next request start a
                    // new fetch.
                    loadState = STATE_UNLOAD;

                    for (LoadCallback backItem : pendingCallbacks)
                    {
                        backItem.onFailed();
                    }
                }

                // Emptied after notifying, so the next fetch starts with no waiters.
                pendingCallbacks.clear();
            }
        });
    }

    /**
     * Check the config is loaded and load it if needed
     * @param context the global context
     * @param requestId a unique ID of this ad request
     * @param listener notification listener of errors
     * @param onReady if the load is done, this will be called
     * @param onFail if the loading is failed, this will be called
     */
    public final void checkAndLoad(final Context context, final String requestId, final ErrorListener listener, final Runnable onReady, final Runnable onFail)
    {
        // Fails the state check when initialize has not stored a config.
        Preconditions.checkState(null != config, ApiNames.decode(""));

        // Errors from this method reach the listener only when the context is not an Activity or
        // the Activity is still alive.
        if (!available)
        {
            if (null != listener && (!(context instanceof Activity) || ActivityUtil.isAlive((Activity) context)))
            {
                listener.onError(requestId, -10008, ApiNames.decode(""));
            }

            return;
        }

        // Calls from any thread other than the main thread are rejected with -10007, because the
        // state fields and pendingCallbacks are touched without locks.
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            if (null != listener && (!(context instanceof Activity) || ActivityUtil.isAlive((Activity) context)))
            {
                listener.onError(requestId, -10007, ApiNames.decode(""));
            }

            return;
        }

        // The fetch is keyed to the application context, so the activity passed in is only used
        // for the liveness checks.
        fetchAdConfig(context.getApplicationContext(), new LoadCallback()
        {
            @Override
            public void onLoaded()
            {
                // LoadTracker.record runs on every successful readiness, just before onReady.
                LoadTracker.record();
                if (null != onReady)
                {
                    onReady.run();
                }
            }

            @Override
            public void onFailed()
            {
                Logger.error(TAG, ApiNames.decode(""));
                if (null != onFail)
                {
                    onFail.run();
                }

                if (null != listener && (!(context instanceof Activity) || ActivityUtil.isAlive((Activity) context)))
                {
                    listener.onError(requestId, -10000, ApiNames.decode(""));
                }
            }
        });
    }

    /**
     * deadline is the absolute end of the whole splash budget. tries counts the attempts left
     * including this one, and retryDeadline is the absolute time after which no retry starts.
     */
    public final void retrySplashAd(final Activity activity, final String fromId, final String adUnitId, final ViewGroup container, final long deadline, final FullscreenListener listener, final int tries, final long retryDeadline)
    {
        // Check if ad unit exists
        AdModels.AdPlacement lotterySelected;
        try
        {
            // An unknown unit, a unit of another type or a unit with no placement yields an
            // AdError. Its code goes to the listener, and no retry is attempted.
            lotterySelected = resolveAdUnit(activity, AdType.SPLASH, adUnitId);
        }
        catch (AdError e)
        {
            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(fromId, e.getCode(), e.getMessage());
                }
            }

            return;
        }

        // Kept in a one-element array so that the timeout runnable and SplashCallback share the
        // flag. Once it is set, the callback drops later provider events.
        final boolean[] timedOut = new boolean[]{false};

        final Runnable timeout = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug(TAG, ApiNames.decode(""));
                timedOut[0] = true;

                if (null != listener)
                {
                    if (ActivityUtil.isAlive(activity))
                    {
                        listener.onError(fromId, -10005, ApiNames.decode(""));
                    }
                }
            }
        };

        // Example: a deadline 2500 ms away gives timeLeft 2500. The provider gets 2500 ms, and
        // -10005 fires at 2700 ms unless a show, click, dismiss or error removes it first.
        final int timeLeft = (int) (deadline - System.currentTimeMillis());
        handler.postDelayed(timeout, timeLeft + 200L);

        // Shared with SplashCallback, which clears it on the first show, click, dismiss or retry,
        // so each attempt can start at most one retry.
        final boolean[] retryable = new boolean[]{true};

        // The provider is looked up by the placement's provider key, and loaders only holds
        // providers that initialized.
        AdProvider provider = loaders.get(lotterySelected.getProviderKey());
        assert null != provider;

        // Each attempt counts its clicks separately; SplashCallback increments the count and
        // checks it against the limits.
        final int[] clickCount = new int[1];

        clickCount[0] = 0;

        provider.loadSplash(activity, lotterySelected, container, timeLeft, new SplashCallback(this, retryable, fromId, adUnitId, lotterySelected, timedOut, timeout, listener, activity, clickCount, tries, retryDeadline, container, deadline));
    }

    /**
     * Starts a reward video loading unless the last request is too recent or still running
     * @param activity the activity instance
     * @param adUnitId the adunit id of the reward ad
     * @param toast passed to the provider when the ad is loaded
     * @param listener event listener
     */
    public final void requestRewardAd(final Activity activity, final String fromId, final String adUnitId, final boolean toast, final RewardVideoListener listener)
    {
        // Two gates protect reward requests: a minimum spacing of 5 s between accepted requests,
        // and a 60 s window during which a running request blocks new ones.
        final long now = System.currentTimeMillis();

        // lastRequestTime starts at 0, so the first request always sees a huge gap.
        long interSpace = now - lastRequestTime;

        // Example: last request at t and a new one at t+3000 gives 3000 < 5000, so -10003 is
        // reported and a toast is shown. Both happen only when a listener exists.
        if (5000L > interSpace)
        {
            if (null != listener)
            {
                listener.onError(fromId, -10003, ApiNames.decode(""));
                Toast.makeText(activity, ApiNames.decode(""), Toast.LENGTH_LONG).show();
            }

            return;
        }

        // While requesting is true a new call gets -10004. After 60 s the old request no longer
        // blocks, even if it never ended.
        if (requesting && 60000L > interSpace)
        {
            if (null != listener)
            {
                listener.onError(fromId, -10004, ApiNames.decode(""));
            }

            return;
        }

        // RewardCallback clears requesting when the ad loads, shows, is clicked, skipped,
        // completed, closed or rewarded. The timeout also clears it, and a final error clears it
        // and resets lastRequestTime to 0.
        this.lastRequestTime = now;
        this.requesting = true;

        // Two tries are allowed, and a retry may only start within 1000 ms from now.
        retryRewardAd(activity, fromId, adUnitId, toast, listener, 2, now + 1000L);
    }

    /**
     * Retry the reward ad loading and playback
     * @param activity activity instance
     * @param fromId the caller ID
     * @param adUnitId the adunit ID
     * @param toast passed to the provider when the ad is loaded
     * @param listener event listener
     * @param tries retry times left
     * @param retryDeadline the time until which a retry is allowed
     */
    public final void retryRewardAd(final Activity activity, final String fromId, final String adUnitId, final boolean toast, final RewardVideoListener listener, final int tries, final long retryDeadline)
    {
        // Check if ad unit exists
        AdModels.AdPlacement lotterySelected;
        try
        {
            lotterySelected = resolveAdUnit(activity, AdType.REWARD, adUnitId);
        }
        catch (AdError e)
        {
            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(fromId, e.getCode(), e.getMessage());
                }
            }

            // Clearing requesting lets the next call through the 60 s gate; the 5 s spacing still
            // applies because lastRequestTime stays set.
            requesting = false;

            return;
        }

        // Passed to the provider's loadReward, not to the callback, so the provider itself can see
        // that the timeout has fired.
        final boolean[] timedOut = new boolean[]{false};

        final Runnable timeout = new Runnable()
        {
            @Override
            public void run()
            {
                Logger.debug(TAG, ApiNames.decode(""));
                timedOut[0] = true;
                // A timed-out reward request stops blocking new ones but keeps lastRequestTime, so
                // the 5 s spacing still holds.
                requesting = false;

                if (null != listener)
                {
                    if (ActivityUtil.isAlive(activity))
                    {
                        listener.onError(fromId, -10006, ApiNames.decode(""));
                    }
                }
            }
        };

        // Each reward attempt gets a fixed 10 s timeout, reported as -10006. RewardCallback
        // removes it on any later provider event.
        this.handler.postDelayed(timeout, 10000L);

        final boolean[] retryable = new boolean[]{true};

        AdProvider provider = loaders.get(lotterySelected.getProviderKey());
        assert null != provider;

        // Click counts are kept per attempt and checked by RewardCallback through checkAdLimit.
        final int[] clickCount = new int[]{0};

        provider.loadReward(activity, lotterySelected, toast, timedOut, new RewardCallback(this, retryable, timeout, fromId, adUnitId, lotterySelected, listener, activity, clickCount, tries, retryDeadline, toast));
    }

    /**
     * Load an interstitial ad
     * @param activity the activity instance
     * @param fromId the caller ID
     * @param adUnitId the adunit ID
     * @param minWidth minimum width of the ad window
     * @param minHeight minimum height of the ad window
     * @param listener the event listener
     */
    public final void loadViewAd(final Activity activity, final String fromId, final String adUnitId, final ViewGroup container, final float minWidth, final float minHeight, final ViewAdListener listener)
    {
        // Check if ad unit exists
        AdModels.AdPlacement adPlacement;
        try
        {
            // Interstitial units must be of type INTERSTITIAL, otherwise resolveAdUnit reports
            // -10012.
            adPlacement = resolveAdUnit(activity, AdType.INTERSTITIAL, adUnitId);
        }
        catch (AdError e)
        {
            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(fromId, e.getCode(), e.getMessage());
                }
            }

            return;
        }

        AdProvider provider = loaders.get(adPlacement.getProviderKey());
        assert null != provider;

        // VideoCallback resets this count to 0 on every show, so the click limits apply per
        // showing.
        final int[] clickCount = new int[]{0};

        provider.loadViewAd(activity, adPlacement, container, minWidth, minHeight, new VideoCallback(this, fromId, adUnitId, adPlacement, activity, listener, clickCount));
    }

    /**
     * Load a banner ad
     * @param activity the activity instance
     * @param fromId the caller ID
     * @param adUnitId the adunit ID
     * @param widthPx width of the ad
     * @param listener the event listener
     */
    public final void loadBannerAd(final Activity activity, final String fromId, final String adUnitId, final float widthPx, final BannerListener listener)
    {
        // Check if ad unit exists
        AdModels.AdPlacement adPlacement;
        try
        {
            adPlacement = resolveAdUnit(activity, AdType.BANNER, adUnitId);
        }
        catch (AdError e)
        {
            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(fromId, e.getCode(), e.getMessage());
                }
            }

            return;
        }

        AdProvider provider = loaders.get(adPlacement.getProviderKey());
        assert null != provider;

        // Click counts are kept per banner request, and BannerCallback checks them against the
        // limits.
        final int[] clickCount = new int[]{0};

        provider.loadBanner(activity, adPlacement, widthPx, new BannerCallback(this, fromId, adUnitId, adPlacement, listener, activity, clickCount));
    }

    /**
     * Fetch native ad data
     * @param fromId the caller ID
     * @param adUnitId the adunit of this ad
     * @param listener event listener of ad loading
     */
    public final void loadNativeAd(final Activity activity, final String fromId, final String adUnitId, final NativeAdListener listener)
    {
        // Check if ad unit exists
        AdModels.AdPlacement adPlacement;
        try
        {
            adPlacement = resolveAdUnit(activity, AdType.NATIVE, adUnitId);
        }
        catch (AdError e)
        {
            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(fromId, e.getCode(), e.getMessage());
                }
            }

            return;
        }

        AdProvider provider = loaders.get(adPlacement.getProviderKey());
        assert null != provider;

        // Native loads have no click counter, and NativeCallback passes the provider's own count
        // to the listener.
        provider.loadNative(activity, adPlacement, new NativeCallback(this, fromId, adUnitId, adPlacement, activity, listener));
    }

    /**
     * True from an accepted reward request until RewardCallback or the timeout clears it.
     * requestRewardAd reads it for the 60 s gate.
     */
    public boolean requesting = false;

    /**
     * Time of the last accepted reward request, in epoch milliseconds. RewardCallback sets it to 0
     * after a final error so the next request is not throttled.
     */
    public long lastRequestTime = 0L;

    /**
     * Load a fragment ad
     * @param holder the fragment holder
     * @param activity the activity instance
     * @param adUnitId the adunit ID
     * @param listener the event listener
     */
    public final void loadFragmentAd(final FragmentHolder holder, final Activity activity, final String adUnitId, final FragmentListener listener)
    {
        // If the config is not loaded yet, load it first and try again
        if (STATE_LOADED != loadState)
        {
            // When the config is not ready, the load is deferred. Once the fetch succeeds this
            // method runs again and finds LOADED, so it recurses at most once. A failed fetch puts
            // the holder into the error state.
            checkAndLoad(activity, null, listener, new Runnable()
            {
                @Override
                public void run()
                {
                    loadFragmentAd(holder, activity, adUnitId, listener);
                }
            }, new Runnable()
            {
                @Override
                public void run()
                {
                    holder.showError(ApiNames.decode(""));
                }
            });

            return;
        }

        // Check if ad unit exists
        AdModels.AdPlacement adPlacement;
        try
        {
            adPlacement = resolveAdUnit(activity, AdType.FRAGMENT, adUnitId);
        }
        catch (AdError e)
        {
            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    // Fragment ads have no request id, so errors carry null.
                    listener.onError(null, e.getCode(), e.getMessage());
                }
            }

            // The holder shows the error code directly followed by the message.
            holder.showError("" + e.getCode() + "" + e.getMessage());

            return;
        }

        AdProvider provider = loaders.get(adPlacement.getProviderKey());
        assert null != provider;

        // The listener is not passed to the provider, and the anonymous callback overrides
        // nothing, so after loading, fragment ads report no events.
        Fragment content = provider.loadFragment(activity, adPlacement, new AdProvider.FragmentCallback()
        {
        });

        // A provider that returns no fragment leaves the holder in the error state instead of
        // empty.
        if (null == content)
        {
            holder.showError(ApiNames.decode(""));
        }
        else
        {
            holder.setContent(content);
        }
    }

    /**
     * Load several list ads at once. Each ad draws its own placement
     * @param adUnitId the adunit ID of the ad
     * @param widthPx ad window width in pixel
     * @param count wanted ads
     */
    public final void fetchListAds(final Activity activity, final String adUnitId, final float widthPx, final int count, @NonNull final ListAdListener listener)
    {
        // Each of the count draws may pick a different placement. counts groups the draws by
        // (provider key, placement), and order keeps the draw sequence for merging. Example: draws
        // A, B, A give order [A, B, A] and counts {A:2, B:1}.
        final Map<Pair<String, AdModels.AdPlacement>, Integer> counts = new HashMap<Pair<String, AdModels.AdPlacement>, Integer>();
        final List<Pair<String, AdModels.AdPlacement>> order = new ArrayList<Pair<String, AdModels.AdPlacement>>();
        for (int i = 0; i < count; i++)
        {
            AdModels.AdPlacement placement;
            try
            {
                // One failed draw aborts the whole request with that error before any provider is
                // asked.
                placement = resolveAdUnit(activity, AdType.LIST, adUnitId);
            }
            catch (AdError e)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(null, e.getCode(), e.getMessage());
                }
                return;
            }

            Pair<String, AdModels.AdPlacement> pair = Pair.create(placement.getProviderKey(), placement);
            order.add(pair);
            Integer previous = counts.get(pair);
            int total = 1;
            if (null != previous)
            {
                total = 1 + previous.intValue();
            }
            // Pair equality compares both members with equals, so draws of equal placements share
            // one count.
            counts.put(pair, total);
        }

        // One entry per distinct pair, filled when that pair answers with ads, or with null on
        // failure. Merging starts once every pair has answered.
        final Map<Pair<String, AdModels.AdPlacement>, List<ListAd>> results = new HashMap<Pair<String, AdModels.AdPlacement>, List<ListAd>>(counts.size());
        for (Map.Entry<Pair<String, AdModels.AdPlacement>, Integer> entry : counts.entrySet())
        {
            final Pair<String, AdModels.AdPlacement> key = entry.getKey();
            int wanted = entry.getValue();
            // One provider call per distinct pair, asking for as many ads as that pair was drawn.
            // In the example above A asks for 2 and B for 1.
            AdProvider provider = loaders.get(key.first);
            assert null != provider;
            // Click counts per ad id, kept separately for each pair.
            final Map<String, Integer> clicks = new HashMap<String, Integer>();
            provider.loadListAds(activity, key.second, widthPx, wanted, new AdProvider.ProviderListAdCallback()
            {
                @Override
                public void onLoaded(List<ListAd> ads)
                {
                    Logger.debug(TAG, ApiNames.decode("") + key.first + " " + ads.size());
                    EventReporter.getInstance().report(null, AdType.LIST, adUnitId, key.first, key.second.getPlacementId(), 6, 0, null);
                    results.put(key, ads);
                    // The last pair to answer triggers the merge, whatever the order in which the
                    // answers arrive.
                    if (results.size() == counts.size())
                    {
                        final List<ListAd> merged = mergeAds(order, results);
                        // When the activity is gone, the merged ads are destroyed instead of
                        // delivered.
                        if (ActivityUtil.isAlive(activity))
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listener.onLoaded(merged);
                                }
                            });
                        }
                        else
                        {
                            for (ListAd ad : merged)
                            {
                                ad.destroy();
                            }
                        }
                    }
                }

                @Override
                public void onClick(final String id)
                {
                    // The count for this ad id goes up first, so the first click checks 1.
                    // checkAdLimit may fail the state check once the maximum is reached.
                    clicks.put(id, clicks.get(id) != null ? 1 + clicks.get(id).intValue() : 1);
                    checkAdLimit(activity, clicks.get(id).intValue());
                    Logger.debug(TAG, ApiNames.decode(""));
                    EventReporter.getInstance().report(id, AdType.LIST, adUnitId, key.first, key.second.getPlacementId(), 2, 0, null);
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onClick(id);
                            }
                        });
                    }
                }

                @Override
                public void onClose(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onClose(id);
                            }
                        });
                    }
                }

                @Override
                public void onShow(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    EventReporter.getInstance().report(id, AdType.LIST, adUnitId, key.first, key.second.getPlacementId(), 1, 0, null);
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onShow(id);
                            }
                        });
                    }
                }

                @Override
                public void onError(final String id, final int code, String message)
                {
                    // The sanitized message goes to the log and to the listener; the reports get
                    // the original message.
                    final String content = sanitizeMessage(message);
                    Logger.debug(TAG, ApiNames.decode("") + key.first + ApiNames.decode("") + code + ApiNames.decode("") + content);
                    reportLoadError(AdType.LIST, key.second, id, code, message);
                    EventReporter.getInstance().report(id, AdType.LIST, adUnitId, key.first, key.second.getPlacementId(), 4, code, message);
                    // A null id means the whole pair failed to load. It is stored as null so the
                    // completion count still advances. A non-null id is an error of one loaded ad
                    // and is only forwarded.
                    if (null == id)
                    {
                        results.put(key, null);
                        if (results.size() == counts.size())
                        {
                            final List<ListAd> merged = mergeAds(order, results);
                            if (ActivityUtil.isAlive(activity))
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // If some pairs produced ads, they are delivered. Only
                                        // when none did does the listener get the error of the
                                        // pair that answered last.
                                        if (!merged.isEmpty())
                                        {
                                            listener.onLoaded(merged);
                                        }
                                        else
                                        {
                                            listener.onError(null, code, content);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    else if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onError(id, code, content);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Load several batch ads at once. Each ad draws its own placement
     * @param adUnitId the adunit ID of the ad
     * @param count wanted ads
     */
    public final void fetchBatchAds(final Activity activity, final String adUnitId, final int count, final BatchAdListener listener)
    {
        // Draws and groups placements exactly as fetchListAds does, but from a BATCH unit.
        final Map<Pair<String, AdModels.AdPlacement>, Integer> counts = new HashMap<Pair<String, AdModels.AdPlacement>, Integer>();
        final List<Pair<String, AdModels.AdPlacement>> order = new ArrayList<Pair<String, AdModels.AdPlacement>>();
        for (int i = 0; i < count; i++)
        {
            AdModels.AdPlacement placement;
            try
            {
                placement = resolveAdUnit(activity, AdType.BATCH, adUnitId);
            }
            catch (AdError e)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    listener.onError(null, e.getCode(), e.getMessage());
                }
                return;
            }

            Pair<String, AdModels.AdPlacement> pair = Pair.create(placement.getProviderKey(), placement);
            order.add(pair);
            Integer previous = counts.get(pair);
            int total = 1;
            if (null != previous)
            {
                total = 1 + previous.intValue();
            }
            counts.put(pair, total);
        }

        final Map<Pair<String, AdModels.AdPlacement>, List<BatchAd>> results = new HashMap<Pair<String, AdModels.AdPlacement>, List<BatchAd>>(counts.size());
        for (Map.Entry<Pair<String, AdModels.AdPlacement>, Integer> entry : counts.entrySet())
        {
            final Pair<String, AdModels.AdPlacement> key = entry.getKey();
            int wanted = entry.getValue();
            AdProvider provider = loaders.get(key.first);
            assert null != provider;
            final Map<String, Integer> clicks = new HashMap<String, Integer>();
            // The same completion counting as for list ads applies: each distinct pair answers
            // once, with ads or a null-id error.
            provider.loadBatchAds(activity, key.second, wanted, new AdProvider.ProviderBatchAdCallback()
            {
                @Override
                public void onLoaded(List<BatchAd> ads)
                {
                    Logger.debug(TAG, ApiNames.decode("") + key.first + " " + ads.size());
                    EventReporter.getInstance().report(null, AdType.BATCH, adUnitId, key.first, key.second.getPlacementId(), 6, 0, null);
                    results.put(key, ads);
                    if (results.size() == counts.size())
                    {
                        final List<BatchAd> merged = mergeAds(order, results);
                        if (ActivityUtil.isAlive(activity))
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listener.onLoaded(merged);
                                }
                            });
                        }
                        else
                        {
                            for (BatchAd ad : merged)
                            {
                                ad.destroy();
                            }
                        }
                    }
                }

                @Override
                public void onClick(final String id)
                {
                    clicks.put(id, clicks.get(id) != null ? 1 + clicks.get(id).intValue() : 1);
                    checkAdLimit(activity, clicks.get(id).intValue());
                    Logger.debug(TAG, ApiNames.decode(""));
                    EventReporter.getInstance().report(id, AdType.BATCH, adUnitId, key.first, key.second.getPlacementId(), 2, 0, null);
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onClick(id);
                            }
                        });
                    }
                }

                @Override
                public void onSkip(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    // Skips are reported with event code 5. Video start, pause, resume and
                    // complete are only forwarded, not reported.
                    EventReporter.getInstance().report(id, AdType.BATCH, adUnitId, key.first, key.second.getPlacementId(), 5, 0, null);
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onSkip(id);
                            }
                        });
                    }
                }

                @Override
                public void onVideoStart(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onVideoStart(id);
                            }
                        });
                    }
                }

                @Override
                public void onVideoPause(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onVideoPause(id);
                            }
                        });
                    }
                }

                @Override
                public void onVideoResume(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onVideoResume(id);
                            }
                        });
                    }
                }

                @Override
                public void onVideoComplete(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onVideoComplete(id);
                            }
                        });
                    }
                }

                @Override
                public void onShow(final String id)
                {
                    Logger.debug(TAG, ApiNames.decode(""));
                    EventReporter.getInstance().report(id, AdType.BATCH, adUnitId, key.first, key.second.getPlacementId(), 1, 0, null);
                    if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onShow(id);
                            }
                        });
                    }
                }

                @Override
                public void onError(final String id, final int code, String message)
                {
                    final String content = sanitizeMessage(message);
                    Logger.debug(TAG, ApiNames.decode("") + key.first + ApiNames.decode("") + code + ApiNames.decode("") + content);
                    reportLoadError(AdType.BATCH, key.second, id, code, message);
                    EventReporter.getInstance().report(id, AdType.BATCH, adUnitId, key.first, key.second.getPlacementId(), 4, code, message);
                    if (null == id)
                    {
                        // A failure of the whole pair is stored as null so the merge still happens
                        // once every pair has answered.
                        results.put(key, null);
                        if (results.size() == counts.size())
                        {
                            final List<BatchAd> merged = mergeAds(order, results);
                            if (ActivityUtil.isAlive(activity))
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Partial success is delivered as loaded. Only a
                                        // completely empty merge becomes an error.
                                        if (!merged.isEmpty())
                                        {
                                            listener.onLoaded(merged);
                                        }
                                        else
                                        {
                                            listener.onError(null, code, content);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    else if (ActivityUtil.isAlive(activity))
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onError(id, code, content);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Take one loaded ad per drawn placement, in the order in which the placements were drawn
     * @param order the drawn placements
     * @param results the loaded ads per placement; cleared afterwards
     * @return the merged ads
     */
    public final <T> List<T> mergeAds(List<Pair<String, AdModels.AdPlacement>> order, Map<Pair<String, AdModels.AdPlacement>, List<T>> results)
    {
        // Walks the draw order and takes one ad from the front of each pair's list, so the ads
        // come back interleaved as drawn. Example: order [A, B, A] with results {A:[a1, a2],
        // B:[b1]} gives [a1, b1, a2].
        List<T> merged = new ArrayList<T>(order.size());
        for (Pair<String, AdModels.AdPlacement> pair : order)
        {
            List<T> ads = results.get(pair);
            // Null lists (failed pairs) and lists already used up are skipped, so the result can
            // be shorter than the number of draws.
            if (null != ads && !ads.isEmpty())
            {
                merged.add(ads.remove(0));
            }
        }
        // The map is emptied so the lists are not kept after merging.
        results.clear();
        return merged;
    }

    /**
     * Find the placement to use for an ad unit
     * @param context the context
     * @param type the expected ad type of the unit
     * @param adUnitId the adunit ID
     * @return the chosen placement
     * @throws AdError if the unit is unknown, of another type or has no placement
     */
    public final AdModels.AdPlacement resolveAdUnit(Context context, String type, String adUnitId) throws AdError
    {
        // Three checks in a row: the unit must exist (-10011), must have the requested type
        // (-10012), and must yield a placement (-10013). Each failure is logged and thrown as an
        // AdError.
        AdModels.RegistryConfig unit = store.findUnit(adUnitId);
        if (null == unit)
        {
            Logger.error(TAG, ApiNames.decode(""));
            throw new AdError(-10011, ApiNames.decode(""));
        }

        // type is the receiver of equals, so it must not be null; a null unit type simply fails
        // the check.
        if (!type.equals(unit.getType()))
        {
            Logger.error(TAG, ApiNames.decode(""));
            throw new AdError(-10012, ApiNames.decode(""));
        }

        // The store picks the placement for this unit and context, and callers call this once per
        // ad they want.
        AdModels.AdPlacement placement = store.selectPlacement(context, type, adUnitId);
        if (null == placement)
        {
            Logger.error(TAG, ApiNames.decode(""));
            throw new AdError(-10013, ApiNames.decode(""));
        }

        Logger.debug(TAG, ApiNames.decode("") + placement.getProviderKey() + "" + placement.getPlacementId());
        return placement;
    }

    /**
     * Warn when the click count reaches the warning limit and fail once it reaches the maximum
     * @param context app global context
     * @param total the count
     */
    public final void checkAdLimit(Context context, int total)
    {
        // Example with warn limit 3 and max 5: clicks 3 and 4 show a toast, and click 5 shows a
        // toast and then fails the state check. The failure is thrown out of the provider callback
        // that counted the click.
        if (total >= store.getSettings().getClickWarnLimit())
        {
            Toast.makeText(context, ApiNames.decode(""), Toast.LENGTH_SHORT).show();
        }

        Preconditions.checkState(total < store.getSettings().getClickMaxLimit(), ApiNames.decode(""));
    }

    /**
     * Filter the error message before it is passed to the listener
     * @param origin origin message of the ad
     * @return filtered one, or null if the origin is null
     */
    public final String sanitizeMessage(String origin)
    {
        // Applies three regex replacements in order and returns null unchanged. Callers give the
        // result to listeners and keep the original for reports.
        return null == origin ? origin : origin.replaceAll(ApiNames.decode(""), ApiNames.decode("")).replaceAll(ApiNames.decode(""), ApiNames.decode("")).replaceAll(ApiNames.decode(""), ApiNames.decode(""));
    }

    /**
     * Report the error to the loader
     * @param type type of the ad
     * @param placement the placement of the ad
     * @param requestId id of this request
     * @param errorCode the ad error code
     * @param errorMessage the ad error message
     */
    public final void reportLoadError(String type, AdModels.AdPlacement placement, String requestId, int errorCode, String errorMessage)
    {
        // The error code is always reported. A second report follows only in the special case
        // below.
        store.reportError(type, placement, requestId, errorCode);

        // For this provider and code, the number after the full-width colon is reported as well
        if (placement.getProviderKey().startsWith(ProviderPrefix.SECOND) && 6000 == errorCode)
        {
            // 65306 is the full-width colon. Example: a message ending in "：40020" leads to a
            // second report with code 40020.
            int i = errorMessage.indexOf(65306);
            if (0 <= i)
            {
                i++;
                try
                {
                    // A tail that is not a number throws, and the throwable is ignored, so only
                    // the first report is made.
                    int detailCode = Integer.parseInt(errorMessage.substring(i));
                    store.reportError(type, placement, requestId, detailCode);
                }
                catch (Throwable ignore)
                {
                }
            }
        }
    }

    /**
     * Create and initialize one provider per provider prefix found in the config
     * @param global the app global context
     */
    public final void initProviders(Context global)
    {
        Map<String, AdModels.AdInitParams> all = store.getInitParams();
        Map<String, AdProvider> providers = new HashMap<String, AdProvider>();

        // First pass: one provider instance per known prefix, however many init keys share that
        // prefix. Keys matching none of the six prefixes are ignored. The prefixes are tested in
        // this order, and the first match wins.
        for (String key : all.keySet())
        {
            if (key.startsWith(ProviderPrefix.FIRST))
            {
                if (!providers.containsKey(ProviderPrefix.FIRST))
                {
                    providers.put(ProviderPrefix.FIRST, ProviderFactory.create(ProviderPrefix.FIRST));
                }
            }
            else if (key.startsWith(ProviderPrefix.SECOND))
            {
                if (!providers.containsKey(ProviderPrefix.SECOND))
                {
                    providers.put(ProviderPrefix.SECOND, ProviderFactory.create(ProviderPrefix.SECOND));
                }
            }
            else if (key.startsWith(ProviderPrefix.THIRD))
            {
                if (!providers.containsKey(ProviderPrefix.THIRD))
                {
                    providers.put(ProviderPrefix.THIRD, ProviderFactory.create(ProviderPrefix.THIRD));
                }
            }
            else if (key.startsWith(ProviderPrefix.FOURTH))
            {
                if (!providers.containsKey(ProviderPrefix.FOURTH))
                {
                    providers.put(ProviderPrefix.FOURTH, ProviderFactory.create(ProviderPrefix.FOURTH));
                }
            }
            else if (key.startsWith(ProviderPrefix.FIFTH))
            {
                if (!providers.containsKey(ProviderPrefix.FIFTH))
                {
                    providers.put(ProviderPrefix.FIFTH, ProviderFactory.create(ProviderPrefix.FIFTH));
                }
            }
            else if (key.startsWith(ProviderPrefix.SIXTH))
            {
                if (!providers.containsKey(ProviderPrefix.SIXTH))
                {
                    providers.put(ProviderPrefix.SIXTH, ProviderFactory.create(ProviderPrefix.SIXTH));
                }
            }
        }

        for (Map.Entry<String, AdProvider> entry : providers.entrySet())
        {
            int sum = 0;
            boolean weighted = false;
            try
            {
                // A provider whose isWeighted throws is treated as not weighted.
                weighted = entry.getValue().isWeighted();
            }
            catch (Throwable e)
            {
            }

            Map.Entry<String, AdModels.AdInitParams> chosen = null;
            // A non-weighted provider needs an init key exactly equal to its prefix; without one
            // it is neither initialized nor added to loaders.
            if (!weighted)
            {
                // Take the entry with exactly this key
                for (Map.Entry<String, AdModels.AdInitParams> adInfo : all.entrySet())
                {
                    if (adInfo.getKey().equals(entry.getKey()))
                    {
                        chosen = adInfo;
                        break;
                    }
                }
            }
            else
            {
                // Otherwise choose one of the entries with this prefix by weight
                List<Map.Entry<String, AdModels.AdInitParams>> adList = new ArrayList<Map.Entry<String, AdModels.AdInitParams>>(all.size());

                // Sums the weights of every key starting with the prefix, then picks one with a
                // random draw in [0, total). Example: weights 1 and 3 give total 4, so a draw of 0
                // picks the first key and draws 1 to 3 pick the second.
                int total = 0;
                for (Map.Entry<String, AdModels.AdInitParams> adInfo : all.entrySet())
                {
                    if (adInfo.getKey().startsWith(entry.getKey()))
                    {
                        adList.add(adInfo);
                        total += adInfo.getValue().getWeight();
                    }
                }

                // A total of zero chooses nothing, so the provider stays out of loaders.
                if (total > 0)
                {
                    int i = new Random().nextInt(total);
                    for (Map.Entry<String, AdModels.AdInitParams> adInfo : adList)
                    {
                        sum += adInfo.getValue().getWeight();
                        if (i < sum)
                        {
                            chosen = adInfo;
                            break;
                        }
                    }
                }
            }

            if (null != chosen)
            {
                String key = chosen.getKey();
                AdModels.AdInitParams params = chosen.getValue();

                if (weighted)
                {
                    // Only a weighted pick is recorded with ProviderSelection.
                    ProviderSelection.select(entry.getKey(), params);
                }

                try
                {
                    Logger.debug(TAG, ApiNames.decode("") + key);
                    AdProvider provider = entry.getValue();

                    // The provider is stored under the chosen full key, so placements must use
                    // that key to reach it. A false result or a throwable leaves it out.
                    if (provider.init(global, params, config.getChannel(), config.isDebug()))
                    {
                        Logger.debug(TAG, ApiNames.decode("") + key);
                        // Only successfully initialized providers remain in the loaders map
                        loaders.put(key, provider);
                        continue;
                    }

                    Logger.debug(TAG, ApiNames.decode("") + key);
                }
                catch (Throwable e)
                {
                    Logger.debug(TAG, ApiNames.decode(""), e);
                }
            }
        }

        // Init entries without an initialized provider are removed from the map returned by
        // getInitParams.
        Iterator<Map.Entry<String, AdModels.AdInitParams>> iterator = all.entrySet().iterator();

        while (iterator.hasNext())
        {
            Map.Entry<String, AdModels.AdInitParams> entry = iterator.next();
            if (!loaders.containsKey(entry.getKey()))
            {
                iterator.remove();
            }
        }
    }

    public static String getVersionName()
    {
        return "";
    }

    /**
     * Only errors are delivered, always with a null request id.
     */
    public interface FragmentListener extends ErrorListener
    {
    }

    /**
     * onClick receives the count that the provider reports to NativeCallback.
     */
    public interface NativeAdListener extends ErrorListener
    {
        void onClick(String requestId, int value);

        void onLoaded(String requestId, NativeAdView view);
    }

    /**
     * The app receives it wrapped in NativeViewAdapter, whose request id is the one of the native
     * request.
     */
    public interface NativeAdView
    {
        String getRequestId();

        void render(ViewGroup container);
    }

    /**
     * Per-ad events carry the provider's ad id. onLoaded receives the ads merged in draw order.
     */
    public interface BatchAdListener extends ErrorListener
    {
        void onShow(String id);

        void onLoaded(List<BatchAd> ads);

        void onClick(String id);

        void onSkip(String id);

        void onVideoStart(String id);

        void onVideoPause(String id);

        void onVideoResume(String id);

        void onVideoComplete(String id);
    }

    /**
     * Ads that finish loading after their activity has died are destroyed by the manager and never
     * delivered.
     */
    public interface BatchAd
    {
        String getId();

        void render(ViewGroup container);

        void destroy();

        void start();

        void pause();

        void resume();

        void stop();
    }

    /**
     * Every callback receives the request id created in showBannerAd.
     */
    public interface BannerListener extends ErrorListener
    {
        void onShow(String requestId);

        void onClick(String requestId);

        void onClose(String requestId);

        void onLoaded(String requestId);
    }

    /**
     * Per-ad events carry the provider's ad id. onLoaded receives the ads merged in draw order.
     */
    public interface ListAdListener extends ErrorListener
    {
        void onShow(String id);

        void onLoaded(List<ListAd> ads);

        void onClick(String id);

        void onClose(String id);
    }

    /**
     * Ads that finish loading after their activity has died are destroyed by the manager and never
     * delivered.
     */
    public interface ListAd
    {
        String getId();

        void render(ViewGroup container);

        void destroy();
    }

    /**
     * onLoaded hands over a ShowCallback, so the app chooses when the interstitial is shown.
     */
    public interface ViewAdListener extends ErrorListener
    {
        void onShow(String requestId);

        void onLoaded(String requestId, ShowCallback callback);

        void onClick(String requestId);

        void onClose(String requestId);
    }

    /**
     * VideoCallback destroys it when no live listener can receive it.
     */
    public interface ShowCallback
    {
        void show(int value);

        void destroy();
    }

    /**
     * When reward verification is on, onReward arrives only after the server accepts the reward,
     * and onClose may then arrive from the verification handler.
     */
    public interface RewardVideoListener extends ErrorListener
    {
        void onShow(String requestId);

        void onClick(String requestId);

        void onClose(String requestId);

        void onSkip(String requestId);

        void onLoaded(String requestId);

        void onVideoCached(String requestId);

        void onVideoComplete(String requestId);

        void onReward(String requestId);
    }

    /**
     * Splash listener. After the splash timeout has fired, no more of these events are delivered
     * for that attempt.
     */
    public interface FullscreenListener extends ErrorListener
    {
        void onShow(String requestId);

        void onClick(String requestId);

        void onDismiss(String requestId);
    }

    /**
     * The request id is null for list, batch and fragment errors. Codes from -10000 to -10013 come
     * from the manager; other codes come from the providers.
     */
    public interface ErrorListener
    {
        void onError(String requestId, int code, String message);
    }
}
