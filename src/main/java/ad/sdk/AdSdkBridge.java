/*
 * Connects the app's ad-provider interface to an ad SDK that is reached only through reflection,
 * so the SDK is never referenced at compile time. init must run first: it resolves every SDK class
 * and method into the fields below, then builds a config and starts the SDK. Each load method
 * builds a scene from the numeric placement id, wraps a local AdCallback in a dynamic proxy that
 * implements the SDK's load-listener interface, and calls the matching load method on the SDK's
 * load manager. When the SDK reports loaded ads, a second proxy over another AdCallback turns SDK
 * interaction events into calls on the caller's listener. Reflective failures become listener
 * errors with negative codes.
 */
package ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdCallback;
import ad.listener.AdManager;
import ad.model.AdModels;
import ad.util.ActivityUtil;
import ad.util.ApiNames;
import ad.util.IdGenerator;
import ad.util.ProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives an ad SDK purely through reflection. SDK listener interfaces are implemented with
 * dynamic proxies whose calls {@link ProxyHandler} forwards to local target objects by method name.
 */
public class AdSdkBridge implements AdProvider {
    /**
     * Each Class and Method field starts null and is set only by init, so every load method
     * depends on a successful init having run first.
     */
    public Class<?> splashInteractionListenerType;
    public Method getSplashFragmentMethod;
    public Class<?> videoPlayConfigClass;
    public Class<?> rewardVideoAdClass;
    public Class<?> rewardInteractionListenerType;
    public Method isAdEnabledMethod;
    public Method setRewardListenerMethod;
    public Method showRewardVideoMethod;
    public Class<?> feedAdClass;
    public Class<?> feedInteractionListenerType;
    public Method getFeedViewMethod;
    public Method setFeedListenerMethod;
    public Class<?> drawAdClass;
    public Class<?> drawInteractionListenerType;
    public Method getDrawViewMethod;
    public Method setDrawListenerMethod;
    public Class<?> entryAdClass;
    public Class<?> entryClickListenerType;
    public Method getEntryViewMethod;
    /**
     * Created in init and used only by the unsupported formats to post their error later, not
     * inside the caller's own call.
     */
    public Handler mainHandler;
    public Class<?> configClass;
    public Class<?> configBuilderClass;
    public Method setAppIdMethod;
    public Method setDefaultFlagMethod;
    public Method setDebugMethod;
    public Method buildConfigMethod;
    public Class<?> sdkClass;
    public Method initSdkMethod;
    public Method getLoadManagerMethod;
    public Class<?> sceneClass;
    public Class<?> sceneBuilderClass;
    public Method setAdCountMethod;
    public Method buildSceneMethod;
    /**
     * The type that owns the five load methods. A load-manager instance is fetched fresh in each
     * load call from the static getter resolved on sdkClass.
     */
    public Class<?> loadManagerClass;
    public Class<?> splashLoadListenerType;
    public Class<?> rewardVideoLoadListenerType;
    public Class<?> feedLoadListenerType;
    public Class<?> drawLoadListenerType;
    public Class<?> entryLoadListenerType;
    public Method loadSplashMethod;
    public Method loadRewardVideoMethod;
    public Method loadFeedMethod;
    public Method loadDrawMethod;
    public Method loadEntryMethod;
    /**
     * Splash ads come back as this type; the fragment getter below is looked up on it.
     */
    public Class<?> splashAdClass;

    /**
     * Works in two phases. It first resolves every class and method, and any failure there returns
     * false before the SDK is touched. It then builds a config from appInfo, flag and debug and
     * passes it to the SDK's static init, whose Boolean result is returned.
     */
    @Override
    public boolean init(Context context, AdModels.AdInitParams appInfo, boolean flag, boolean debug) {
        // The no-argument Handler binds to the Looper of the calling thread, so init must run on a
        // thread that has one, normally the main thread. It is created before the try, so it
        // exists even when resolution fails.
        mainHandler = new Handler();
        try {
            // Resolution order matters: configClass and sceneClass must be loaded before the
            // methods whose parameter lists name them, such as initSdkMethod and the load methods.
            configClass = Class.forName(ApiNames.decode(""));
            configBuilderClass = Class.forName(ApiNames.decode(""));
            setAppIdMethod = configBuilderClass.getMethod(ApiNames.decode(""), String.class);
            setDefaultFlagMethod = configBuilderClass.getMethod(ApiNames.decode(""), boolean.class);
            setDebugMethod = configBuilderClass.getMethod(ApiNames.decode(""), boolean.class);
            buildConfigMethod = configBuilderClass.getMethod(ApiNames.decode(""));
            sdkClass = Class.forName(ApiNames.decode(""));
            // initSdkMethod and getLoadManagerMethod are later invoked with a null receiver, so
            // the SDK's methods must be static.
            initSdkMethod = sdkClass.getMethod(ApiNames.decode(""), Context.class, configClass);
            getLoadManagerMethod = sdkClass.getMethod(ApiNames.decode(""));
            sceneClass = Class.forName(ApiNames.decode(""));
            sceneBuilderClass = Class.forName(ApiNames.decode(""));
            setAdCountMethod = sceneBuilderClass.getMethod(ApiNames.decode(""), int.class);
            buildSceneMethod = sceneBuilderClass.getMethod(ApiNames.decode(""));
            this.loadManagerClass = Class.forName(ApiNames.decode(""));
            splashLoadListenerType = Class.forName(ApiNames.decode(""));
            rewardVideoLoadListenerType = Class.forName(ApiNames.decode(""));
            feedLoadListenerType = Class.forName(ApiNames.decode(""));
            drawLoadListenerType = Class.forName(ApiNames.decode(""));
            entryLoadListenerType = Class.forName(ApiNames.decode(""));
            // All five load methods take the same two arguments, a built scene and the SDK
            // listener for that ad format. Each load call passes a proxy of the matching listener
            // type.
            loadSplashMethod = this.loadManagerClass.getMethod(ApiNames.decode(""), sceneClass, splashLoadListenerType);
            loadRewardVideoMethod = this.loadManagerClass.getMethod(ApiNames.decode(""), sceneClass, rewardVideoLoadListenerType);
            loadFeedMethod = this.loadManagerClass.getMethod(ApiNames.decode(""), sceneClass, feedLoadListenerType);
            loadDrawMethod = this.loadManagerClass.getMethod(ApiNames.decode(""), sceneClass, drawLoadListenerType);
            loadEntryMethod = this.loadManagerClass.getMethod(ApiNames.decode(""), sceneClass, entryLoadListenerType);
            this.splashAdClass = Class.forName(ApiNames.decode(""));
            splashInteractionListenerType = Class.forName(ApiNames.decode(""));
            // The splash fragment getter takes the SDK's splash interaction listener, so that type
            // has to be resolved first.
            getSplashFragmentMethod = this.splashAdClass.getMethod(ApiNames.decode(""), splashInteractionListenerType);
            videoPlayConfigClass = Class.forName(ApiNames.decode(""));
            rewardVideoAdClass = Class.forName(ApiNames.decode(""));
            rewardInteractionListenerType = Class.forName(ApiNames.decode(""));
            isAdEnabledMethod = rewardVideoAdClass.getMethod(ApiNames.decode(""));
            setRewardListenerMethod = rewardVideoAdClass.getMethod(ApiNames.decode(""), rewardInteractionListenerType);
            // showRewardVideoMethod takes an Activity and a play-config object; loadReward passes
            // null for the config.
            showRewardVideoMethod = rewardVideoAdClass.getMethod(ApiNames.decode(""), Activity.class, videoPlayConfigClass);
            feedAdClass = Class.forName(ApiNames.decode(""));
            feedInteractionListenerType = Class.forName(ApiNames.decode(""));
            getFeedViewMethod = feedAdClass.getMethod(ApiNames.decode(""), Context.class);
            setFeedListenerMethod = feedAdClass.getMethod(ApiNames.decode(""), feedInteractionListenerType);
            drawAdClass = Class.forName(ApiNames.decode(""));
            drawInteractionListenerType = Class.forName(ApiNames.decode(""));
            getDrawViewMethod = drawAdClass.getMethod(ApiNames.decode(""), Context.class);
            setDrawListenerMethod = drawAdClass.getMethod(ApiNames.decode(""), drawInteractionListenerType);
            entryAdClass = Class.forName(ApiNames.decode(""));
            entryClickListenerType = Class.forName(ApiNames.decode(""));
            // Unlike feed and draw ads, the entry view getter takes its click listener as an
            // argument instead of through a separate setter.
            getEntryViewMethod = entryAdClass.getMethod(ApiNames.decode(""), Context.class, entryClickListenerType);
        } catch (Exception e) {
            // A missing class or method lands here: the trace is printed and false is returned,
            // with the fields resolved so far left set.
            e.printStackTrace();
            return false;
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor on the builder.
            Object builder = configBuilderClass.newInstance();
            setAppIdMethod.invoke(builder, appInfo.getAppId());
            setDefaultFlagMethod.invoke(builder, flag);
            setDebugMethod.invoke(builder, debug);
            Object config = buildConfigMethod.invoke(builder);
            // Returns the SDK's own Boolean. A null result fails to unbox, and that
            // NullPointerException is caught below, so it also yields false.
            return (Boolean) initSdkMethod.invoke(null, context, config);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads a splash ad and places its fragment in container. Errors, clicks, show and dismiss are
     * all reported to listener from the nested callback objects.
     */
    @Override
    public void loadSplash(Activity activity, AdModels.AdPlacement slot, ViewGroup container, int timeout,
            AdProvider.LoadErrorCallback listener) {
        // The splash is shown as a support fragment, so a FragmentActivity is required
        if (!(activity instanceof FragmentActivity)) {
            // -50002 is reported synchronously and nothing is loaded.
            listener.onError(-50002, ApiNames.decode(""));
            return;
        }
        // The SDK scene needs a long id. For example, placement "12345" parses to 12345L, while
        // "abc" or a null id throws, which is caught and reported as -50000.
        long slotId;
        try {
            slotId = Long.parseLong(slot.getPlacementId());
        } catch (Exception e) {
            listener.onError(-50000, ApiNames.decode(""));
            return;
        }
        try {
            // The scene builder is created through its long constructor, which is looked up here
            // rather than in init, so a missing constructor surfaces as NoSuchMethodException
            // below.
            Object sceneBuilder = sceneBuilderClass.getConstructor(long.class).newInstance(slotId);
            Object scene = buildSceneMethod.invoke(sceneBuilder);
            // Two layers of callbacks: loadTarget receives the load result, and its
            // interactionTarget field receives the shown ad's events. Both forward to the same
            // listener.
            AdCallback loadTarget = new AdCallback() {
                // Five handlers: a is a click, b is an error, c and e are both dismiss, and d is
                // show.
                public Object interactionTarget = new AdCallback() {
                    public void a() {
                        listener.onClick();
                    }

                    public void b(int code, String message) {
                        listener.onError(code, message);
                    }

                    public void c() {
                        listener.onDismiss();
                    }

                    public void d() {
                        listener.onShow();
                    }

                    public void e() {
                        listener.onDismiss();
                    }
                };

                // Load failure: the SDK's code and message go to the listener unchanged.
                public void a(int code, String message) {
                    listener.onError(code, message);
                }

                // Load success. It gets the splash ad, wraps interactionTarget in a proxy, asks
                // the ad for a fragment, and commits that fragment into container.
                public void b(Object splashAd) {
                    // A null ad is reported as -50005 and no fragment is requested.
                    if (splashAd == null) {
                        listener.onError(-50005, ApiNames.decode(""));
                        return;
                    }
                    // Five decoded method names, one for each handler on interactionTarget;
                    // ProxyHandler receives this map together with the target.
                    Map<String, String> methodNames = new HashMap<>(5);
                    methodNames.put(ApiNames.decode(""), "");
                    methodNames.put(ApiNames.decode(""), "");
                    methodNames.put(ApiNames.decode(""), "");
                    methodNames.put(ApiNames.decode(""), "");
                    methodNames.put(ApiNames.decode(""), "");
                    // The proxy uses the target's class loader but implements only the SDK
                    // interface, so the SDK sees a normal listener.
                    Object interactionProxy = Proxy.newProxyInstance(interactionTarget.getClass().getClassLoader(),
                            new Class[]{splashInteractionListenerType},
                            new ProxyHandler(interactionTarget, methodNames));
                    Fragment fragment;
                    try {
                        // A reflective failure here is not reported on its own; it sets fragment
                        // to null, which is then reported as -50004.
                        fragment = (Fragment) getSplashFragmentMethod.invoke(splashAd, interactionProxy);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        fragment = null;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        fragment = null;
                    }
                    if (fragment == null) {
                        listener.onError(-50004, ApiNames.decode(""));
                        return;
                    }
                    // The fragment transaction needs a view id to replace into, so container is
                    // given the fixed id 59244 and the same number is used in replace.
                    container.setId(59244);
                    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                            .replace(59244, fragment)
                            .commitNowAllowingStateLoss();
                }
            };
            // Two decoded names, one for each of loadTarget's a and b.
            Map<String, String> methodNames = new HashMap<>(2);
            methodNames.put(ApiNames.decode(""), "");
            methodNames.put(ApiNames.decode(""), "");
            // b takes Object rather than the SDK's splash ad type, so its parameter list is given
            // to ProxyHandler as {Object.class} alongside the name map.
            Map parameterTypes = new HashMap<>(1);
            parameterTypes.put("", new Class[]{Object.class});
            Object loadProxy = Proxy.newProxyInstance(loadTarget.getClass().getClassLoader(),
                    new Class[]{splashLoadListenerType}, new ProxyHandler(loadTarget, methodNames, parameterTypes));
            // The load manager comes from a static getter with a null receiver. The load call
            // returns right away, and the result arrives later through loadProxy.
            Object loadManager = getLoadManagerMethod.invoke(null);
            loadSplashMethod.invoke(loadManager, scene, loadProxy);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        }
    }

    /**
     * Loads a reward video and shows it as soon as it loads. cancelled is a one-element array the
     * caller can set; it is read only when the load result arrives.
     */
    @Override
    public void loadReward(Activity activity, AdModels.AdPlacement slot, boolean flag, boolean[] cancelled,
            AdProvider.ProviderRewardCallback listener) {
        long slotId;
        try {
            slotId = Long.parseLong(slot.getPlacementId());
        } catch (Exception e) {
            listener.onError(-50000, ApiNames.decode(""));
            return;
        }
        // Same scene setup as the splash path. The reward path does not set an ad count.
        try {
            Object sceneBuilder = sceneBuilderClass.getConstructor(long.class).newInstance(slotId);
            Object scene = buildSceneMethod.invoke(sceneBuilder);
            AdCallback loadTarget = new AdCallback() {
                public void a(int code, String message) {
                    listener.onError(code, message);
                }

                // Load success with a list of reward ads. Only the first one is used.
                public void b(List list) {
                    // If the caller cancelled while loading, the result is dropped silently with
                    // no callback.
                    if (cancelled[0]) {
                        return;
                    }
                    if (list != null && !list.isEmpty()) {
                        Object rewardAd = list.get(0);
                        boolean enabled;
                        try {
                            // The ad is checked through isAdEnabledMethod. A reflective failure
                            // counts as not enabled, which leads to a -50001 error.
                            enabled = (Boolean) isAdEnabledMethod.invoke(rewardAd);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            enabled = false;
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            enabled = false;
                        }
                        if (!enabled) {
                            listener.onError(-50001, ApiNames.decode(""));
                            return;
                        }
                        // onLoaded fires before the activity check. If the activity has gone, the
                        // caller gets onLoaded but no onVideoCached and no playback.
                        listener.onLoaded();
                        if (!ActivityUtil.isAlive(activity)) {
                            return;
                        }
                        listener.onVideoCached();
                        // Six handlers: a is a click, b is close, c is an error, d is video
                        // complete, e is show, and f is reward.
                        AdCallback interactionTarget = new AdCallback() {
                            public void a() {
                                listener.onClick();
                            }

                            public void b() {
                                listener.onClose();
                            }

                            public void c(int code, int extra) {
                                // The extra int is appended to a decoded prefix; for example, code
                                // 3 with extra 7 gives message prefix + "7" under code 3.
                                listener.onError(code, ApiNames.decode("") + extra);
                            }

                            public void d() {
                                listener.onVideoComplete();
                            }

                            public void e() {
                                listener.onShow();
                            }

                            public void f() {
                                listener.onReward();
                            }
                        };
                        try {
                            // Six decoded names, one for each handler on interactionTarget.
                            Map<String, String> methodNames = new HashMap<>(6);
                            methodNames.put(ApiNames.decode(""), "");
                            methodNames.put(ApiNames.decode(""), "");
                            methodNames.put(ApiNames.decode(""), "");
                            methodNames.put(ApiNames.decode(""), "");
                            methodNames.put(ApiNames.decode(""), "");
                            methodNames.put(ApiNames.decode(""), "");
                            Object interactionProxy = Proxy.newProxyInstance(
                                    interactionTarget.getClass().getClassLoader(),
                                    new Class[]{rewardInteractionListenerType},
                                    new ProxyHandler(interactionTarget, methodNames));
                            // The interaction listener is attached before show is called, so
                            // events raised once playback starts have a listener to reach.
                            setRewardListenerMethod.invoke(rewardAd, interactionProxy);
                            // A null play config is passed, so the SDK's default settings apply.
                            showRewardVideoMethod.invoke(rewardAd, activity, null);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            listener.onError(-50001, e.toString());
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            listener.onError(-50001, e.toString());
                        }
                        // Returning here keeps a handled list from reaching the empty-list error
                        // below.
                        return;
                    }
                    // Reached for a null or empty list, reported as -50001.
                    listener.onError(-50001, ApiNames.decode(""));
                }
            };
            // Here the load manager is fetched before the proxy is built; the order does not
            // affect the result.
            Object loadManager = getLoadManagerMethod.invoke(null);
            Map<String, String> methodNames = new HashMap<>(2);
            methodNames.put(ApiNames.decode(""), "");
            methodNames.put(ApiNames.decode(""), "");
            Object loadProxy = Proxy.newProxyInstance(loadTarget.getClass().getClassLoader(),
                    new Class[]{rewardVideoLoadListenerType}, new ProxyHandler(loadTarget, methodNames));
            loadRewardVideoMethod.invoke(loadManager, scene, loadProxy);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        }
    }

    /**
     * This format is not offered by the SDK, so nothing is loaded and only an error is sent.
     */
    @Override
    public void loadViewAd(Activity activity, AdModels.AdPlacement slot, ViewGroup container, float width,
            float height, AdProvider.ProviderVideoCallback listener) {
        // Not supported by this SDK
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(-50001, ApiNames.decode(""));
            }
        });
    }

    /**
     * Loads count feed ads and wraps each one's view as a ListAd. Every per-ad event carries a
     * freshly generated id so the caller can tell which ad it came from.
     */
    @Override
    public void loadListAds(Activity activity, AdModels.AdPlacement slot, float width, int count,
            AdProvider.ProviderListAdCallback listener) {
        long slotId;
        try {
            slotId = Long.parseLong(slot.getPlacementId());
        } catch (Exception e) {
            // List callbacks take an ad id first; null means the error concerns the whole request.
            listener.onError(null, -50000, ApiNames.decode(""));
            return;
        }
        try {
            Object sceneBuilder = sceneBuilderClass.getConstructor(long.class).newInstance(slotId);
            // The requested count goes into the scene builder before build. The SDK may still
            // return fewer ads.
            setAdCountMethod.invoke(sceneBuilder, count);
            Object scene = buildSceneMethod.invoke(sceneBuilder);
            AdCallback loadTarget = new AdCallback() {
                public void a(int code, String message) {
                    listener.onError(null, code, message);
                }

                public void b(List list) {
                    if (list != null && !list.isEmpty()) {
                        // Sized to the SDK list, but it may end up shorter, because ads whose view
                        // is null or whose reflection fails are skipped.
                        List<AdManager.ListAd> feedAds = new ArrayList<>(list.size());
                        for (Object feedAd : list) {
                            try {
                                // Each view is created eagerly with the activity as its Context,
                                // before the caller renders anything.
                                View view = (View) getFeedViewMethod.invoke(feedAd, activity);
                                // For example, if three ads come back and one gives a null view,
                                // onLoaded receives two ListAds. If all three fail, onLoaded still
                                // fires with an empty list.
                                if (view == null) {
                                    continue;
                                }
                                // The same id is captured by the interaction handlers and returned
                                // by getId, which ties SDK events to this ListAd.
                                String id = IdGenerator.newId();
                                // Three handlers: a is a click, b is show, and c is close.
                                AdCallback interactionTarget = new AdCallback() {
                                    public void a() {
                                        listener.onClick(id);
                                    }

                                    public void b() {
                                        listener.onShow(id);
                                    }

                                    public void c() {
                                        listener.onClose(id);
                                    }
                                };
                                Map<String, String> methodNames = new HashMap<>(3);
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                Object interactionProxy = Proxy.newProxyInstance(
                                        interactionTarget.getClass().getClassLoader(),
                                        new Class[]{feedInteractionListenerType},
                                        new ProxyHandler(interactionTarget, methodNames));
                                // The listener is attached per ad, before the ListAd is handed to
                                // the caller.
                                setFeedListenerMethod.invoke(feedAd, interactionProxy);
                                feedAds.add(new AdManager.ListAd() {
                                    @Override
                                    public String getId() {
                                        return id;
                                    }

                                    @Override
                                    public void render(ViewGroup group) {
                                        // A View can have only one parent, and addView throws if
                                        // the view is already attached, so it is first detached
                                        // from wherever it was last rendered.
                                        if (view.getParent() != null) {
                                            ((ViewGroup) view.getParent()).removeView(view);
                                        }
                                        // The target group is cleared so it holds only this ad's
                                        // view.
                                        group.removeAllViews();
                                        group.addView(view);
                                    }

                                    // Nothing is released; the view and the SDK ad are simply no
                                    // longer referenced once the caller drops this object.
                                    @Override
                                    public void destroy() {}
                                });
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        // Called once, after every ad in the list has been handled.
                        listener.onLoaded(feedAds);
                        return;
                    }
                    listener.onError(null, -50001, ApiNames.decode(""));
                }
            };
            Object loadManager = getLoadManagerMethod.invoke(null);
            Map<String, String> methodNames = new HashMap<>(2);
            methodNames.put(ApiNames.decode(""), "");
            methodNames.put(ApiNames.decode(""), "");
            Object loadProxy = Proxy.newProxyInstance(loadTarget.getClass().getClassLoader(),
                    new Class[]{feedLoadListenerType}, new ProxyHandler(loadTarget, methodNames));
            loadFeedMethod.invoke(loadManager, scene, loadProxy);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        }
    }

    /**
     * Banners are not offered either; the error is posted through mainHandler just as in
     * loadViewAd.
     */
    @Override
    public void loadBanner(Activity activity, AdModels.AdPlacement slot, float width,
            AdProvider.FeedErrorCallback listener) {
        // Not supported by this SDK
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(-50001, ApiNames.decode(""));
            }
        });
    }

    /**
     * Same flow as loadListAds but for draw ads, which also report video playback events per ad id
     * through the batch callback.
     */
    @Override
    public void loadBatchAds(Activity activity, AdModels.AdPlacement slot, int count, AdProvider.ProviderBatchAdCallback listener) {
        long slotId;
        try {
            slotId = Long.parseLong(slot.getPlacementId());
        } catch (Exception e) {
            listener.onError(null, -50000, ApiNames.decode(""));
            return;
        }
        try {
            Object sceneBuilder = sceneBuilderClass.getConstructor(long.class).newInstance(slotId);
            // The count is applied to the scene here too, before build.
            setAdCountMethod.invoke(sceneBuilder, count);
            Object scene = buildSceneMethod.invoke(sceneBuilder);
            AdCallback loadTarget = new AdCallback() {
                public void a(int code, String message) {
                    listener.onError(null, code, message);
                }

                public void b(List list) {
                    if (list != null && !list.isEmpty()) {
                        List<AdManager.BatchAd> drawAds = new ArrayList<>(list.size());
                        for (Object drawAd : list) {
                            try {
                                // As with feed ads, a null view or a reflective failure drops the
                                // ad from the batch.
                                View view = (View) getDrawViewMethod.invoke(drawAd, activity);
                                if (view == null) {
                                    continue;
                                }
                                String id = IdGenerator.newId();
                                // Seven handlers: a is a click, b is show, c is video start, d is
                                // pause, e is resume, f is complete, and g is a per-ad error.
                                AdCallback interactionTarget = new AdCallback() {
                                    public void a() {
                                        listener.onClick(id);
                                    }

                                    public void b() {
                                        listener.onShow(id);
                                    }

                                    public void c() {
                                        listener.onVideoStart(id);
                                    }

                                    public void d() {
                                        listener.onVideoPause(id);
                                    }

                                    public void e() {
                                        listener.onVideoResume(id);
                                    }

                                    public void f() {
                                        listener.onVideoComplete(id);
                                    }

                                    public void g() {
                                        // This error is tied to a single ad by its id, with code
                                        // -50003, and does not fail the whole batch.
                                        listener.onError(id, -50003, ApiNames.decode(""));
                                    }
                                };
                                // Seven decoded names, one for each handler on interactionTarget.
                                Map<String, String> methodNames = new HashMap<>(7);
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                methodNames.put(ApiNames.decode(""), "");
                                Object interactionProxy = Proxy.newProxyInstance(
                                        interactionTarget.getClass().getClassLoader(),
                                        new Class[]{drawInteractionListenerType},
                                        new ProxyHandler(interactionTarget, methodNames));
                                setDrawListenerMethod.invoke(drawAd, interactionProxy);
                                drawAds.add(new AdManager.BatchAd() {
                                    @Override
                                    public String getId() {
                                        return id;
                                    }

                                    @Override
                                    public void render(ViewGroup group) {
                                        // Detached and re-added for the same single-parent reason
                                        // as in the list path.
                                        if (view.getParent() != null) {
                                            ((ViewGroup) view.getParent()).removeView(view);
                                        }
                                        group.removeAllViews();
                                        group.addView(view);
                                    }

                                    // The lifecycle methods do nothing: playback control is left
                                    // to the SDK view, and these calls have no effect on it.
                                    @Override
                                    public void destroy() {}

                                    @Override
                                    public void resume() {}

                                    @Override
                                    public void pause() {}

                                    @Override
                                    public void start() {}

                                    @Override
                                    public void stop() {}
                                });
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        // May be empty if every draw ad was skipped.
                        listener.onLoaded(drawAds);
                        return;
                    }
                    listener.onError(null, -50001, ApiNames.decode(""));
                }
            };
            Object loadManager = getLoadManagerMethod.invoke(null);
            Map<String, String> methodNames = new HashMap<>(2);
            methodNames.put(ApiNames.decode(""), "");
            methodNames.put(ApiNames.decode(""), "");
            Object loadProxy = Proxy.newProxyInstance(loadTarget.getClass().getClassLoader(),
                    new Class[]{drawLoadListenerType}, new ProxyHandler(loadTarget, methodNames));
            loadDrawMethod.invoke(loadManager, scene, loadProxy);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(null, -50001, e.toString());
        }
    }

    /**
     * Loads one entry ad. Unlike the feed and draw paths, its view is not built at load time but
     * each time render is called.
     */
    @Override
    public void loadNative(Activity activity, AdModels.AdPlacement slot, AdProvider.ProviderNativeCallback listener) {
        long slotId;
        try {
            slotId = Long.parseLong(slot.getPlacementId());
        } catch (Exception e) {
            listener.onError(-50000, ApiNames.decode(""));
            return;
        }
        try {
            Object sceneBuilder = sceneBuilderClass.getConstructor(long.class).newInstance(slotId);
            Object scene = buildSceneMethod.invoke(sceneBuilder);
            AdCallback loadTarget = new AdCallback() {
                public void a(int code, String message) {
                    listener.onError(code, message);
                }

                // Load success with a single entry ad; a null ad is reported as -50001.
                public void b(Object entryAd) {
                    if (entryAd == null) {
                        listener.onError(-50001, ApiNames.decode(""));
                        return;
                    }
                    // The NativeAdView captures entryAd and activity, so render can be called
                    // after this callback has returned.
                    listener.onLoaded(new AdManager.NativeAdView() {
                        @Override
                        public void render(ViewGroup group) {
                            // Each render builds a new click proxy and asks the SDK for a new
                            // view, so earlier views and proxies are not reused.
                            AdCallback clickTarget = new AdCallback() {
                                public void a(int type, int position, View clickedView) {
                                    // Only the position is forwarded; the type and clicked view
                                    // are dropped.
                                    listener.onClick(position);
                                }
                            };
                            try {
                                Map<String, String> methodNames = new HashMap<>(1);
                                methodNames.put(ApiNames.decode(""), "");
                                Object clickProxy = Proxy.newProxyInstance(clickTarget.getClass().getClassLoader(),
                                        new Class[]{entryClickListenerType},
                                        new ProxyHandler(clickTarget, methodNames));
                                // The click listener is passed directly to the view getter, unlike
                                // the feed and draw paths, which use a setter.
                                View view = (View) getEntryViewMethod.invoke(entryAd, activity, clickProxy);
                                // If the SDK returns no view, group is left as it was and nothing
                                // is reported.
                                if (view == null) {
                                    return;
                                }
                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }
                                group.removeAllViews();
                                // The entry view fills group in both directions.
                                group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } catch (IllegalAccessException e) {
                                // Reflective failures during render are only printed; the caller
                                // gets no error callback.
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public String getRequestId() {
                            // No request id is available from this SDK path, so the caller
                            // receives null.
                            return null;
                        }
                    });
                }
            };
            Object loadManager = getLoadManagerMethod.invoke(null);
            Map<String, String> methodNames = new HashMap<>(2);
            methodNames.put(ApiNames.decode(""), "");
            methodNames.put(ApiNames.decode(""), "");
            Object loadProxy = Proxy.newProxyInstance(loadTarget.getClass().getClassLoader(),
                    new Class[]{entryLoadListenerType}, new ProxyHandler(loadTarget, methodNames));
            loadEntryMethod.invoke(loadManager, scene, loadProxy);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            listener.onError(-50001, e.toString());
        }
    }

    /**
     * The fragment format is not offered: null is returned and listener is never called.
     */
    @Override
    public Fragment loadFragment(Activity activity, AdModels.AdPlacement slot,
            AdProvider.FragmentCallback listener) {
        return null;
    }

    /**
     * Returns false, reporting this provider as not weighted.
     */
    @Override
    public boolean isWeighted() {
        return false;
    }
}
