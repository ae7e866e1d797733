/*
 * Adapts an ad SDK that is reached only by reflection to the AdProvider interface. init looks up
 * every SDK class and method by name into the public fields, creates a Handler, and initialises
 * the SDK. Every load method and the ItemAd helpers depend on those fields, so init must run
 * first. Each load method builds an AdCallback whose methods forward SDK events to the host
 * callback, wraps it in a Proxy implementing the SDK listener interface, constructs the SDK ad
 * object with the activity and placement id, then configures or starts it. Setup failures are
 * reported as error -20000 with the exception text; failures inside event callbacks are only
 * printed.
 */
package ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ad.model.AdModels.AdInitParams;
import ad.model.AdModels.AdPlacement;
import ad.listener.AdCallback;
import ad.listener.AdManager;
import ad.util.ActivityUtil;
import ad.util.ApiNames;
import ad.util.DisplayUtils;
import ad.util.IdGenerator;
import ad.util.ProxyHandler;
import ad.widget.BorderImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NativeAdLoader implements AdProvider {
    // 以下 SDK 类与方法均在 init 中通过反射加载
    public Class<?> adManagerClass;
    /**
     * A static setter taking a boolean; init invokes it with forChannel before any other SDK call.
     */
    public Method setAdEnabledMethod;

    /**
     * init invokes getAdManagerMethod statically to obtain the manager instance, then invokes
     * initMethod(Context, String) on that instance.
     */
    public Class<?> adManagerImplClass;
    public Method getAdManagerMethod;
    public Method initMethod;

    /**
     * Both take no arguments and are applied to SDK error objects: createRequestMethod yields the
     * int code and getRequestMethod the String message, in every error callback that receives such
     * an object.
     */
    public Class<?> adTypeClass;
    public Method createRequestMethod;
    public Method getRequestMethod;

    /**
     * Used by loadSplash through a constructor of (Context, String, listener, int); addViewMethod
     * receives the container.
     */
    public Class<?> nativeAdViewClass;
    public Class<?> nativeAdListenerClass;
    public Method addViewMethod;

    /**
     * Used by loadReward: showMethod runs right after construction, and getContentMethod runs
     * later from the load callbacks.
     */
    public Class<?> activityAdClass;
    public Class<?> activityListenerClass;
    public Method getContentMethod;
    public Method showMethod;

    /**
     * Used by loadViewAd. The constructed object is cast to View and added to the container, so
     * this class must extend View.
     */
    public Class<?> nativeListAdClass;
    public Class<?> listAdListenerClass;
    public Method setSizeMethod;
    public Method getAdViewMethod;
    public Method startMethod;

    /**
     * resumeMethod must produce a viewParamClass instance, because setAdSizeMethod,
     * setAdContentMethod and bindViewMethod all take one.
     */
    public Class<?> viewParamClass;
    public Class<?> nativeAdOptionsClass;
    /**
     * Setters on the options object. loadListAds and loadBanner use only setAspectMethod and
     * setClickableMethod, while ItemAd.render uses all seven before resumeMethod.
     */
    public Method setAspectMethod;
    public Method setClickableMethod;
    public Method setVisibleMethod;
    public Method activateMethod;
    public Method deactivateMethod;
    public Method setEnabledMethod;
    public Method pauseMethod;
    public Method resumeMethod;

    /**
     * Used by loadListAds through a constructor of (Context, adSizeClass, String,
     * adListenerInterfaceClass). getAdMethod and getAdTypeMethod are invoked on each delivered
     * item from render and destroy.
     */
    public Class<?> adViewClass;
    public Class<?> adRequestClass;
    public Class<?> adSizeClass;
    public Class<?> adListenerInterfaceClass;
    public Method setAdTypeMethod;
    public Method setPositionMethod;
    public Method setAdSizeMethod;
    public Method getAdMethod;
    public Method getAdTypeMethod;

    /**
     * Used by loadBanner; when its load callback fires, it picks getCurrentAdMethod or
     * getNextAdMethod depending on whether the activity is alive.
     */
    public Class<?> nativeAdClass;
    public Class<?> nativeListenerClass;
    public Method getCurrentAdMethod;
    public Method getNextAdMethod;
    public Method setAdMethod;
    public Method onLoadMethod;
    public Method setAdContentMethod;

    /**
     * Classes behind loadBatchAds and ItemAd. adContainerClass is constructed per batch load and
     * adListenerClass is the listener it takes. adPlacementClass owns the item methods below,
     * whose parameter types include the remaining four classes.
     */
    public Class<?> adBannerViewClass;
    public Class<?> adContainerClass;
    public Class<?> adListenerClass;
    public Class<?> itemListenerClass;
    public Class<?> adFormatClass;
    public Class<?> adPlacementClass;
    public Class<?> adContainerViewClass;

    /**
     * Each takes an int; loadBatchAds sets the first two to 1 and the third to the caller's flag.
     */
    public Method setTypeMethod;
    public Method setLayoutMethod;
    public Method setFlagMethod;

    /**
     * Methods invoked on each batch item. getAdDataMethod, setItemDataMethod and bindViewMethod
     * serve ItemAd.render. The four text getters and renderMethod serve bindAdView. isReadyMethod,
     * getTypeMethod and getRatingMethod serve bindButtonText. The other no-argument handles back
     * ItemAd's lifecycle calls.
     */
    public Method getAdDataMethod;
    public Method setItemDataMethod;
    public Method bindViewMethod;
    public Method getPositionMethod;
    public Method getTitleMethod;
    public Method getDescriptionMethod;
    public Method getIconMethod;
    public Method getActionMethod;
    public Method isReadyMethod;
    public Method getTypeMethod;
    public Method getRatingMethod;
    public Method getHeadlineMethod;
    public Method getBodyMethod;
    public Method getCallToActionMethod;
    public Method getAdvertiserMethod;
    public Method renderMethod;

    /**
     * Created in init with the no-argument constructor, which binds to the calling thread's
     * Looper. On a thread without a Looper that constructor throws before init's try block, so the
     * exception leaves init.
     */
    public Handler mainHandler;

    /**
     * Static accessors used by ItemAd and the callback classes. Each returns its field as is,
     * which is null until init has resolved it.
     */
    public static Method getGetCurrentAdMethod(NativeAdLoader loader) {
        return loader.getCurrentAdMethod;
    }

    public static Method getGetNextAdMethod(NativeAdLoader loader) {
        return loader.getNextAdMethod;
    }

    public static Method getCreateRequestMethod(NativeAdLoader loader) {
        return loader.createRequestMethod;
    }

    public static Method getGetRequestMethod(NativeAdLoader loader) {
        return loader.getRequestMethod;
    }

    public static Method getGetAdDataMethod(NativeAdLoader loader) {
        return loader.getAdDataMethod;
    }

    public static Method getGetPositionMethod(NativeAdLoader loader) {
        return loader.getPositionMethod;
    }

    public static Class getItemListenerClass(NativeAdLoader loader) {
        return loader.itemListenerClass;
    }

    public static Method getSetItemDataMethod(NativeAdLoader loader) {
        return loader.setItemDataMethod;
    }

    public static Class getNativeAdOptionsClass(NativeAdLoader loader) {
        return loader.nativeAdOptionsClass;
    }

    public static Method getSetAspectMethod(NativeAdLoader loader) {
        return loader.setAspectMethod;
    }

    public static Method getSetClickableMethod(NativeAdLoader loader) {
        return loader.setClickableMethod;
    }

    public static Method getGetContentMethod(NativeAdLoader loader) {
        return loader.getContentMethod;
    }

    public static Method getSetVisibleMethod(NativeAdLoader loader) {
        return loader.setVisibleMethod;
    }

    public static Method getActivateMethod(NativeAdLoader loader) {
        return loader.activateMethod;
    }

    public static Method getDeactivateMethod(NativeAdLoader loader) {
        return loader.deactivateMethod;
    }

    public static Method getSetEnabledMethod(NativeAdLoader loader) {
        return loader.setEnabledMethod;
    }

    public static Method getPauseMethod(NativeAdLoader loader) {
        return loader.pauseMethod;
    }

    public static Method getResumeMethod(NativeAdLoader loader) {
        return loader.resumeMethod;
    }

    public static Class getAdFormatClass(NativeAdLoader loader) {
        return loader.adFormatClass;
    }

    public static Method getBindViewMethod(NativeAdLoader loader) {
        return loader.bindViewMethod;
    }

    public static Method getGetActionMethod(NativeAdLoader loader) {
        return loader.getActionMethod;
    }

    public static Method getGetTitleMethod(NativeAdLoader loader) {
        return loader.getTitleMethod;
    }

    public static Method getSetSizeMethod(NativeAdLoader loader) {
        return loader.setSizeMethod;
    }

    public static Method getGetDescriptionMethod(NativeAdLoader loader) {
        return loader.getDescriptionMethod;
    }

    public static Method getGetIconMethod(NativeAdLoader loader) {
        return loader.getIconMethod;
    }

    public static Method getGetAdViewMethod(NativeAdLoader loader) {
        return loader.getAdViewMethod;
    }

    public static Method getGetAdMethod(NativeAdLoader loader) {
        return loader.getAdMethod;
    }

    public static Method getGetAdTypeMethod(NativeAdLoader loader) {
        return loader.getAdTypeMethod;
    }

    /**
     * Static forwarders to the instance helpers at the end of this class, used by ItemAd and
     * ItemButtonCallback.
     */
    public static void bindAdView(NativeAdLoader loader, Context context, View parent, Object ad) {
        loader.bindAdView(context, parent, ad);
    }

    public static int resolveLayoutIdentifier(NativeAdLoader loader, Context context, String name) {
        return loader.resolveLayoutIdentifier(context, name);
    }

    public static int resolveIdentifier(NativeAdLoader loader, Context context, String name) {
        return loader.resolveIdentifier(context, name);
    }

    public static void bindButtonText(NativeAdLoader loader, Button toAction, Object bannerAd) {
        loader.bindButtonText(toAction, bannerAd);
    }

    @Override
    public boolean init(Context context, AdInitParams initParams, boolean forChannel, boolean isDebug) {
        // Assigned before the try block, so the handler exists even when a later lookup fails and
        // init returns false.
        mainHandler = new Handler();
        try {
            // Lookups run in a fixed order and stop at the first failure. Fields resolved before
            // it stay set, later ones stay null, and the call returns false.
            adManagerClass = Class.forName(ApiNames.get(""));
            setAdEnabledMethod = adManagerClass.getMethod(ApiNames.get(""), boolean.class);

            adManagerImplClass = Class.forName(ApiNames.get(""));
            getAdManagerMethod = adManagerImplClass.getMethod(ApiNames.get(""));
            initMethod = adManagerImplClass.getMethod(ApiNames.get(""), Context.class, String.class);

            adTypeClass = Class.forName(ApiNames.get(""));
            createRequestMethod = adTypeClass.getMethod(ApiNames.get(""));
            getRequestMethod = adTypeClass.getMethod(ApiNames.get(""));

            nativeAdViewClass = Class.forName(ApiNames.get(""));
            nativeAdListenerClass = Class.forName(ApiNames.get(""));
            addViewMethod = nativeAdViewClass.getMethod(ApiNames.get(""), ViewGroup.class);

            activityAdClass = Class.forName(ApiNames.get(""));
            activityListenerClass = Class.forName(ApiNames.get(""));

            getContentMethod = activityAdClass.getMethod(ApiNames.get(""));
            showMethod = activityAdClass.getMethod(ApiNames.get(""));

            nativeListAdClass = Class.forName(ApiNames.get(""));
            listAdListenerClass = Class.forName(ApiNames.get(""));

            setSizeMethod = nativeListAdClass.getMethod(ApiNames.get(""), int.class);
            getAdViewMethod = nativeListAdClass.getMethod(ApiNames.get(""));
            startMethod = nativeListAdClass.getMethod(ApiNames.get(""));

            viewParamClass = Class.forName(ApiNames.get(""));
            nativeAdOptionsClass = Class.forName(ApiNames.get(""));

            setAspectMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), int.class);
            setClickableMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), boolean.class);
            setVisibleMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), boolean.class);
            activateMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), boolean.class);
            deactivateMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), boolean.class);
            setEnabledMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), boolean.class);
            pauseMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""), boolean.class);
            resumeMethod = nativeAdOptionsClass.getMethod(ApiNames.get(""));

            adViewClass = Class.forName(ApiNames.get(""));
            adRequestClass = Class.forName(ApiNames.get(""));
            adSizeClass = Class.forName(ApiNames.get(""));
            adListenerInterfaceClass = Class.forName(ApiNames.get(""));

            setAdTypeMethod = adViewClass.getMethod(ApiNames.get(""), int.class);
            setPositionMethod = adViewClass.getMethod(ApiNames.get(""), int.class);
            // The parameter type is viewParamClass, so that class must be loaded before this
            // lookup; setAdContentMethod and bindViewMethod below depend on it the same way.
            setAdSizeMethod = adViewClass.getMethod(ApiNames.get(""), viewParamClass);

            getAdMethod = adRequestClass.getMethod(ApiNames.get(""));
            getAdTypeMethod = adRequestClass.getMethod(ApiNames.get(""));

            nativeAdClass = Class.forName(ApiNames.get(""));
            nativeListenerClass = Class.forName(ApiNames.get(""));
            getCurrentAdMethod = nativeAdClass.getMethod(ApiNames.get(""));
            getNextAdMethod = nativeAdClass.getMethod(ApiNames.get(""));

            setAdMethod = nativeAdClass.getMethod(ApiNames.get(""), int.class);
            onLoadMethod = nativeAdClass.getMethod(ApiNames.get(""));

            setAdContentMethod = nativeAdClass.getMethod(ApiNames.get(""), viewParamClass);

            adBannerViewClass = Class.forName(ApiNames.get(""));
            adContainerClass = Class.forName(ApiNames.get(""));
            adListenerClass = Class.forName(ApiNames.get(""));
            itemListenerClass = Class.forName(ApiNames.get(""));
            adFormatClass = Class.forName(ApiNames.get(""));
            adPlacementClass = Class.forName(ApiNames.get(""));
            adContainerViewClass = Class.forName(ApiNames.get(""));

            setTypeMethod = adContainerClass.getMethod(ApiNames.get(""), int.class);
            setLayoutMethod = adContainerClass.getMethod(ApiNames.get(""), int.class);
            setFlagMethod = adContainerClass.getMethod(ApiNames.get(""), int.class);

            getAdDataMethod = adPlacementClass.getMethod(ApiNames.get(""));
            setItemDataMethod = adPlacementClass.getMethod(ApiNames.get(""), itemListenerClass);
            bindViewMethod = adPlacementClass.getMethod(ApiNames.get(""), adBannerViewClass, viewParamClass, adFormatClass);

            getPositionMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getTitleMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getDescriptionMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getIconMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getActionMethod = adPlacementClass.getMethod(ApiNames.get(""));
            isReadyMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getTypeMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getRatingMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getHeadlineMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getBodyMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getCallToActionMethod = adPlacementClass.getMethod(ApiNames.get(""));
            getAdvertiserMethod = adPlacementClass.getMethod(ApiNames.get(""));

            // Takes a Context, an adContainerViewClass view, FrameLayout.LayoutParams and a List.
            // bindAdView passes null for the layout params and its list of clickable views.
            renderMethod = adPlacementClass.getMethod(ApiNames.get(""), Context.class, adContainerViewClass, FrameLayout.LayoutParams.class, List.class);

            // SDK 初始化
            setAdEnabledMethod.invoke(null, forChannel);
            // getAdManagerMethod is static, so it is invoked with a null receiver, as is
            // setAdEnabledMethod just above.
            Object adManager = getAdManagerMethod.invoke(null);
            // The application context is passed so the SDK does not hold the caller's context,
            // which may be an Activity. A null Boolean result unboxes to a NullPointerException,
            // which the catch below turns into false.
            return (Boolean) initMethod.invoke(adManager, context.getApplicationContext(), initParams.getAppId());
        } catch (Exception e) {
            // Catches every Exception, including class-not-found and missing-method failures from
            // the lookups above; the host sees only the false result.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isWeighted() {
        return false;
    }

    @Override
    public void loadSplash(Activity activity, AdPlacement placement, ViewGroup container, int width, LoadErrorCallback fallback) {
        try {
            // 回调方法由 ProxyHandler 按名称反射调用
            AdCallback callback = new AdCallback() {
                public void a() {
                    fallback.onDismiss();
                }

                public void b(Object adRequest) {
                    try {
                        // Reflection failures in this callback are only printed and never reach
                        // fallback, so the host gets no error for that event.
                        int errorCode = (Integer) createRequestMethod.invoke(adRequest);
                        String errorMessage = (String) getRequestMethod.invoke(adRequest);
                        fallback.onError(errorCode, errorMessage);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                public void c() {
                    fallback.onShow();
                }

                public void d() {
                    fallback.onClick();
                }

                public void e(long time) {
                }

                public void f() {
                }

                public void g(long time) {
                }
            };

            // Seven entries, as many as the splash callback has methods; the map goes to
            // ProxyHandler together with the parameter map.
            Map<String, String> methodMapping = new HashMap<String, String>(7);
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");

            Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(1);
            parameterMapping.put("", new Class<?>[]{Object.class});

            // The proxy implements nativeAdListenerClass, the listener type that the splash
            // constructor below expects.
            Object listener = Proxy.newProxyInstance(callback.getClass().getClassLoader(),
                    new Class<?>[]{nativeAdListenerClass},
                    new ProxyHandler(callback, methodMapping, parameterMapping));
            Object adBanner;
            Constructor constructor = nativeAdViewClass.getConstructor(Context.class, String.class, nativeAdListenerClass, int.class);

            // width is passed to the SDK unchanged as the int constructor argument.
            adBanner = constructor.newInstance(activity, placement.getPlacementId(), listener, width);
            // The SDK object is not stored anywhere. After addViewMethod gives it the container,
            // later events reach the host only through the proxy.
            addViewMethod.invoke(adBanner, container);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Setup failures reach fallback as -20000 with the exception text. An exception thrown
            // inside the SDK arrives wrapped as InvocationTargetException.
            fallback.onError(-20000, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            fallback.onError(-20000, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            fallback.onError(-20000, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            fallback.onError(-20000, e.toString());
        }
    }

    @Override
    public void loadReward(Activity activity, AdPlacement placement, boolean immediate, boolean[] stop, ProviderRewardCallback callback) {
        try {
            // A one-element holder, so the callbacks created before the SDK object can reach it
            // once the constructor below has filled it.
            final Object adWrapper[] = new Object[]{null};
            AdCallback adCallback = new AdCallback() {
                public void a() {
                    // stop is the caller's array. Once stop[0] is true, the load callbacks a and b
                    // return without reporting or showing, while the other callbacks still
                    // forward.
                    if (stop[0]) {
                        return;
                    }
                    callback.onLoaded();
                    // Example: with immediate false, getContentMethod runs as soon as the load
                    // succeeds; with immediate true, it waits for the cached event in b. Nothing
                    // is invoked when ActivityUtil.isAlive returns false.
                    if (!immediate && ActivityUtil.isAlive(activity)) {
                        try {
                            getContentMethod.invoke(adWrapper[0]);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            // Here reflection failures are reported to the host, unlike in the
                            // error callback i, which only prints them.
                            callback.onError(-20000, e.toString());
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            callback.onError(-20000, e.toString());
                        }
                    }
                }

                public void b() {
                    if (stop[0]) {
                        return;
                    }
                    callback.onVideoCached();
                    if (immediate && ActivityUtil.isAlive(activity)) {
                        try {
                            getContentMethod.invoke(adWrapper[0]);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            callback.onError(-20000, e.toString());
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            callback.onError(-20000, e.toString());
                        }
                    }
                }

                public void c() {
                    callback.onShow();
                }

                public void e() {
                    callback.onReward();
                }

                public void f() {
                    callback.onClick();
                }

                public void g() {
                    callback.onVideoComplete();
                }

                public void h() {
                    callback.onClose();
                }

                public void i(Object adRequest) {
                    try {
                        int errorCode = (Integer) createRequestMethod.invoke(adRequest);
                        String errorMessage = (String) getRequestMethod.invoke(adRequest);
                        callback.onError(errorCode, errorMessage);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                public void d() {
                }
            };

            // Nine entries, as many as the reward callback has methods.
            Map<String, String> methodMapping = new HashMap<String, String>(9);
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");

            Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(1);
            parameterMapping.put("", new Class<?>[]{Object.class});

            Object listener = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(),
                    new Class<?>[]{activityListenerClass},
                    new ProxyHandler(adCallback, methodMapping, parameterMapping));
            // The constructor takes (Context, String, activityListenerClass); the activity is
            // passed as the Context.
            Constructor constructor = activityAdClass.getConstructor(Context.class, String.class, activityListenerClass);

            adWrapper[0] = constructor.newInstance(activity, placement.getPlacementId(), listener);
            // Invoked right after construction. getContentMethod runs only later, from callback a
            // or b.
            showMethod.invoke(adWrapper[0]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Any setup failure, including one thrown inside the SDK constructor or showMethod,
            // reaches the host as -20000.
            callback.onError(-20000, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        }
    }

    @Override
    public void loadViewAd(Activity activity, AdPlacement placement, ViewGroup containerView, float feedTopDimension, float feedBottomDimension, ProviderVideoCallback callback) {
        try {
            // A holder filled after construction below, so the ShowCallback handed out in b can
            // act on the SDK object.
            Object adWrapper[] = new Object[]{null};
            AdCallback adCallback = new AdCallback() {
                public void a(Object adRequest) {
                    try {
                        int errorCode = (Integer) createRequestMethod.invoke(adRequest);
                        String errorMessage = (String) getRequestMethod.invoke(adRequest);
                        callback.onError(errorCode, errorMessage);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                public void b() {
                    // The host receives a ShowCallback and decides when to call show and destroy.
                    // Both act on the SDK object held in adWrapper.
                    callback.onLoaded(new AdManager.ShowCallback() {
                        @Override
                        public void show(int dimension) {
                            try {
                                // The host's dimension is passed straight to setSizeMethod.
                                setSizeMethod.invoke(adWrapper[0], dimension);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void destroy() {
                            // Views are removed only while the activity is alive, but
                            // getAdViewMethod is invoked either way.
                            if (ActivityUtil.isAlive(activity)) {
                                containerView.removeAllViews();
                            }
                            try {
                                getAdViewMethod.invoke(adWrapper[0]);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                public void c() {
                    callback.onShow();
                }

                public void d() {
                    callback.onClick();
                }

                public void e() {
                    callback.onClose();
                }

                public void f() {
                }

                public void g() {
                }

                public void h() {
                }
            };

            // Eight entries, as many as this callback has methods.
            Map<String, String> methodMapping = new HashMap<String, String>(8);
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");

            Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(1);
            parameterMapping.put("", new Class<?>[]{Object.class});

            Object listener = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(),
                    new Class<?>[]{listAdListenerClass},
                    new ProxyHandler(adCallback, methodMapping, parameterMapping));
            // Takes an Activity rather than a Context, unlike the splash and reward constructors.
            Constructor constructor = nativeListAdClass.getConstructor(Activity.class, String.class, listAdListenerClass);

            adWrapper[0] = constructor.newInstance(activity, placement.getPlacementId(), listener);
            // The SDK view becomes the container's only child before startMethod is invoked.
            containerView.removeAllViews();
            containerView.addView((View) adWrapper[0]);
            startMethod.invoke(adWrapper[0]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        }
    }

    @Override
    public void loadListAds(Activity activity, AdPlacement placement, float margin, int viewType, ProviderListAdCallback callback) {
        try {
            AdCallback adCallback = new AdCallback() {

                // Maps each delivered SDK ad object to the id generated for it, so per-item events
                // can be reported with that id. Lookups rely on the object's equals and hashCode.
                public Map itemIds = new HashMap<>();

                public void a(final List list) {
                    // A null list and an empty list are both reported as -20000 with a null id.
                    if (list == null || list.isEmpty()) {
                        callback.onError(null, -20000, ApiNames.get(""));
                        return;
                    }
                    List<AdManager.ListAd> nativeAdList = new ArrayList<>(list.size());
                    for (final Object item : list) {
                        final String id = IdGenerator.newId();
                        // Registered before the host sees the list, so events for these objects
                        // can already be resolved to their ids.
                        itemIds.put(item, id);
                        nativeAdList.add(new AdManager.ListAd() {
                            @Override
                            public String getId() {
                                return id;
                            }

                            @Override
                            public void destroy() {
                                try {
                                    // destroy only invokes getAdTypeMethod on the item; it does
                                    // not remove the view from its container.
                                    getAdTypeMethod.invoke(item);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void render(ViewGroup container) {
                                // A View can have only one parent, and addView throws
                                // IllegalStateException otherwise. Detaching the item first lets
                                // the host render it into a new container.
                                if (((View) item).getParent() != null) {
                                    ((ViewGroup) ((View) item).getParent()).removeView((View) item);
                                }
                                container.removeAllViews();
                                container.addView((View) item);
                                try {
                                    // Invoked only after the item view is in the container.
                                    getAdMethod.invoke(item);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                    callback.onLoaded(nativeAdList);
                }

                public void b(Object obj) {
                    // An object that was never delivered through this callback yields a null id.
                    String adId = (String) itemIds.get(obj);
                    // A per-item failure uses code -20001, distinct from the -20000 used for load
                    // and setup failures.
                    callback.onError(adId, -20001, ApiNames.get(""));
                }

                public void d(Object obj) {
                    String adId = (String) itemIds.get(obj);
                    callback.onShow(adId);
                }

                public void e(Object obj) {
                    String adId = (String) itemIds.get(obj);
                    callback.onClick(adId);
                }

                public void f(Object obj) {
                    String adId = (String) itemIds.get(obj);
                    callback.onClose(adId);
                }

                public void j(Object adRequest) {
                    try {
                        int errorCode = (Integer) createRequestMethod.invoke(adRequest);
                        String errorMessage = (String) getRequestMethod.invoke(adRequest);
                        callback.onError(null, errorCode, errorMessage);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                public void c(Object obj) {
                }

                public void g(Object obj) {
                }

                public void h(Object obj) {
                }

                public void i(Object obj) {
                }
            };
            // Built before the proxy and the ad object, because the adViewClass constructor below
            // takes it.
            Object adSize = adSizeClass.getConstructor(int.class, int.class).newInstance(-1, -2);

            // Ten entries, as many as this callback has methods.
            Map<String, String> methodMapping = new HashMap<String, String>(10);
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");

            // Nine entries, each declaring one Object parameter. Nine of the callback methods take
            // one Object, and a takes a List.
            Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(9);
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});
            parameterMapping.put("", new Class<?>[]{Object.class});

            Object listener = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(),
                    new Class<?>[]{adListenerInterfaceClass},
                    new ProxyHandler(adCallback, methodMapping, parameterMapping));
            Object adMix;
            // The constructor takes (Context, adSizeClass, String, adListenerInterfaceClass).
            Constructor constructor = adViewClass.getConstructor(Context.class, adSizeClass, String.class, adListenerInterfaceClass);
            adMix = constructor.newInstance(activity, adSize, placement.getPlacementId(), listener);

            Object nativeOptions = nativeAdOptionsClass.newInstance();
            // Aspect 0 and clickable true are used here and in loadBanner, while ItemAd.render
            // uses 1 and false.
            setAspectMethod.invoke(nativeOptions, 0);
            setClickableMethod.invoke(nativeOptions, true);

            Object viewParams = resumeMethod.invoke(nativeOptions);
            // The view parameters from resumeMethod are applied before the type and position
            // setters run.
            setAdSizeMethod.invoke(adMix, viewParams);
            setAdTypeMethod.invoke(adMix, 1);
            // setAdTypeMethod receives 1 first, then the caller's viewType goes to
            // setPositionMethod.
            setPositionMethod.invoke(adMix, viewType);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Setup failures carry a null id, because no item exists yet.
            callback.onError(null, -20000, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            callback.onError(null, -20000, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onError(null, -20000, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onError(null, -20000, e.toString());
        }
    }

    @Override
    public void loadBanner(Activity activity, AdPlacement placement, float width, FeedErrorCallback callback) {
        try {
            // A holder for the SDK object, filled by the constructor call below and read by
            // callbacks a and h.
            final Object adWrapper[] = new Object[]{null};
            AdCallback adCallback = new AdCallback() {

                public void a() {
                    // onLoaded is reported first. getCurrentAdMethod then runs when the activity
                    // is alive, and getNextAdMethod runs when it is not.
                    callback.onLoaded();
                    try {
                        if (ActivityUtil.isAlive(activity)) {
                            getCurrentAdMethod.invoke(adWrapper[0]);
                        } else {
                            getNextAdMethod.invoke(adWrapper[0]);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                public void c(Object adRequest) {
                    try {
                        int errorCode = (Integer) createRequestMethod.invoke(adRequest);
                        String errorMessage = (String) getRequestMethod.invoke(adRequest);
                        callback.onError(errorCode, errorMessage);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                public void e() {
                    callback.onShow();
                }

                public void f() {
                    callback.onClick();
                }

                // getNextAdMethod is invoked before the host hears of the close.
                public void h() {
                    try {
                        getNextAdMethod.invoke(adWrapper[0]);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    callback.onClose();
                }

                public void b() {

                }

                public void d() {

                }

                public void g() {

                }
            };


            // Eight entries, as many as this callback has methods.
            Map<String, String> methodMapping = new HashMap<String, String>(8);
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");

            Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(1);
            parameterMapping.put("", new Class<?>[]{Object.class});

            Object nativeAdListener = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(),
                    new Class<?>[]{nativeListenerClass},
                    new ProxyHandler(adCallback, methodMapping, parameterMapping));
            // Constructed with the activity, the placement id and the proxy, then configured
            // below, with onLoadMethod invoked last.
            adWrapper[0] = nativeAdClass.getConstructor(Activity.class, String.class, nativeListenerClass).newInstance(activity, placement.getPlacementId(), nativeAdListener);

            Object nativeOptions = nativeAdOptionsClass.newInstance();
            setAspectMethod.invoke(nativeOptions, 0);
            setClickableMethod.invoke(nativeOptions, true);

            Object viewParams = resumeMethod.invoke(nativeOptions);
            setAdContentMethod.invoke(adWrapper[0], viewParams);
            // setAdMethod receives 1 after the view parameters have been applied.
            setAdMethod.invoke(adWrapper[0], 1);
            onLoadMethod.invoke(adWrapper[0]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onError(-20000, e.toString());
        }
    }

    @Override
    public void loadBatchAds(Activity activity, AdPlacement placement, int flag, ProviderBatchAdCallback callback) {
        try {
            // ItemListener serves as the proxy target and also becomes the shared context of every
            // ItemAd from this load.
            AdCallback adCallback = new ItemListener(this, callback, activity);

            // Two entries, as many as ItemListener has methods.
            Map<String, String> methodMapping = new HashMap<String, String>(2);
            methodMapping.put(ApiNames.get(""), "");
            methodMapping.put(ApiNames.get(""), "");

            Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(1);

            parameterMapping.put("", new Class<?>[]{Object.class});
            Object listener = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(),
                    new Class<?>[]{adListenerClass},
                    new ProxyHandler(adCallback, methodMapping, parameterMapping));
            Object adTemplate;
            Constructor constructor = adContainerClass.getConstructor(Context.class, String.class, adListenerClass);

            // The container object is configured right after construction; ads arrive later
            // through ItemListener.b.
            adTemplate = constructor.newInstance(activity, placement.getPlacementId(), listener);

            setTypeMethod.invoke(adTemplate, 1);
            setLayoutMethod.invoke(adTemplate, 1);
            // The caller's flag is passed through unchanged.
            setFlagMethod.invoke(adTemplate, flag);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Setup failures carry a null id, because no item exists yet.
            callback.onError(null, -20000, e.toString());
        } catch (InstantiationException e) {
            e.printStackTrace();
            callback.onError(null, -20000, e.toString());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onError(null, -20000, e.toString());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onError(null, -20000, e.toString());
        }
    }

    @Override
    public void loadNative(final Activity activity, AdPlacement placement, final ProviderNativeCallback callback) {
        // Always fails, but through the handler, so the host callback runs after loadNative
        // returns, on the Handler's thread. mainHandler must have been created by init.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(-20000, ApiNames.get(""));
            }
        });
    }

    @Override
    public Fragment loadFragment(Activity activity, AdPlacement placement, FragmentCallback callback) {
        // Fragments are not supported: the caller always receives null, and callback is never
        // used.
        return null;
    }

    /**
     * Called through ItemAd.render on a freshly inflated layout. Each view is found by a resource
     * name resolved at runtime, and a name with no match resolves to 0.
     */
    public final void bindAdView(Context context, View parent, Object ad) {
        // 将广告数据渲染到指定布局中
        View adChoice = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));
        ViewGroup layoutRoot = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));

        FrameLayout adCover = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));
        // The cover image is created in code and added to the adCover frame. Each render inflates
        // a new layout, so each frame receives one image.
        BorderImageView adCoverImage = new BorderImageView(context);
        // The border is one dp, converted to pixels for the device's density.
        adCoverImage.setBorderThickness(DisplayUtils.dpToPx(context, 1.0F));
        adCoverImage.setBorderOutsideColor(0xFFFFFFFE);
        adCoverImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adCover.addView(adCoverImage);

        ImageView adIcon = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));
        TextView adTitle = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));
        TextView adBody = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));
        Button adCallToAction = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));
        View adView = parent.findViewById(resolveIdentifier(context, ApiNames.get("")));

        try {
            String headline = (String) getHeadlineMethod.invoke(ad);
            String body = (String) getBodyMethod.invoke(ad);
            String callToAction = (String) getCallToActionMethod.invoke(ad);
            String advertiser = (String) getAdvertiserMethod.invoke(ad);

            int adType = (Integer) getAdDataMethod.invoke(ad);

            // The cover uses the headline string unless it is null or empty, in which case it uses
            // body; the icon always uses body. ImageLoader fills both views asynchronously.
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(headline) ? body : headline, adCoverImage);
            ImageLoader.getInstance().displayImage(body, adIcon);
            // The title view shows the callToAction string, and the body view shows the advertiser
            // string.
            adTitle.setText(callToAction);
            adBody.setText(advertiser);

            // Type 2 shows the choice view on a transparent root. Any other type hides it while
            // keeping its space and paints the root gray. The icon and root are visible in both
            // cases.
            if (2 == adType) {
                adIcon.setVisibility(View.VISIBLE);
                adChoice.setVisibility(View.VISIBLE);
                layoutRoot.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                layoutRoot.setVisibility(View.VISIBLE);
            } else {
                adIcon.setVisibility(View.VISIBLE);
                adChoice.setVisibility(View.INVISIBLE);
                layoutRoot.setBackgroundColor(0xFF999999);
                layoutRoot.setVisibility(View.VISIBLE);
            }

            // These four views go to renderMethod as the click targets, with null layout params.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adCoverImage);
            clickViews.add(adTitle);
            clickViews.add(adBody);
            clickViews.add(adCallToAction);

            renderMethod.invoke(ad, context, adView, null, clickViews);

            // Runs after renderMethod, so the label reflects the ad's state at that point.
            bindButtonText(adCallToAction, ad);
        } catch (IllegalAccessException e) {
            // Only reflection failures are caught. Binding stops at the failing call, leaving the
            // views after it unset.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the call-to-action label from the ad's readiness and type. ItemButtonCallback.d calls
     * it again to refresh the label.
     */
    public final void bindButtonText(Button toAction, Object bannerAd) {
        try {
            boolean isReady = (Boolean) isReadyMethod.invoke(bannerAd);
            // A not-ready ad gets a fixed label, and getTypeMethod is not read.
            if (!isReady) {
                toAction.setText(ApiNames.get(""));
                return;
            }
            int adType = (Integer) getTypeMethod.invoke(bannerAd);
            // Only the exact values 0, 1, 2, 4, 8 and 16 have their own label. Any other value,
            // such as 3, falls to the default label.
            switch (adType) {
                case 0:
                    toAction.setText(ApiNames.get(""));
                    break;
                case 1:
                    toAction.setText(ApiNames.get(""));
                    break;
                case 2:
                    toAction.setText(ApiNames.get(""));
                    break;
                case 4:
                    // Type 4 is the only case that reads a number; the rating is formatted with
                    // the device's default locale.
                    int rating = (Integer) getRatingMethod.invoke(bannerAd);
                    toAction.setText(String.format(Locale.getDefault(), "", rating));
                    break;
                case 8:
                    toAction.setText(ApiNames.get(""));
                    break;
                case 16:
                    toAction.setText(ApiNames.get(""));
                    break;
                default:
                    toAction.setText(ApiNames.get(""));
                    break;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both wrappers pass a fixed resource type from ApiNames. resolveIdentifier serves
     * findViewById lookups, and resolveLayoutIdentifier serves the layout that ItemAd.render
     * inflates.
     */
    public final int resolveIdentifier(Context context, String name) {
        return resolveResourceId(context, name, ApiNames.get(""));
    }

    public final int resolveLayoutIdentifier(Context context, String name) {
        return resolveResourceId(context, name, ApiNames.get(""));
    }

    public final int resolveResourceId(Context context, String name, String category) {
        // Resources.getIdentifier searches the app's own package and returns 0 when nothing
        // matches. The name is looked up again on every call, with no caching.
        return context.getResources().getIdentifier(name, category, context.getPackageName());
    }
}
