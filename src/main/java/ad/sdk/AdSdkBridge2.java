/*
 * Connects the app's AdProvider interface to an ad library that is reached only through
 * reflection. init resolves the library's classes and methods into the public fields, then builds
 * a global configuration and passes it to the library's static init. Each load method then builds
 * a per-request configuration, gets a factory from the library's manager, and calls one of the
 * show methods with a dynamic Proxy. ProxyHandler routes each callback from that Proxy to a
 * handler method named a, b, c and so on, and those handlers forward the events to the caller's
 * callback. init must succeed before any load call, because the loads use the resolved Method
 * fields and mainHandler without checking them. List and batch results are collected by
 * CardAdLoader and ListAdLoader.
 */
package ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdCallback;
import ad.listener.AdManager;
import ad.model.AdModels;
import ad.util.ActivityUtil;
import ad.util.ApiNames;
import ad.util.ChannelUtils;
import ad.util.ProxyHandler;
import ad.util.ScreenUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * init sets the reflection handles in declaration order. If a lookup fails, init returns false and
 * every handle after it stays null, so no load method may run after a failed init.
 */
public class AdSdkBridge2 implements AdProvider {

	//ad
	public Class<?> nativeAdClass;
	/**
	 * Used only as the declared first parameter type of the show methods. The objects actually
	 * passed there come from buildAd.
	 */
	public Class<?> adConfigClass;
	public Class<?> adSdkClass;

	/**
	 * Setters on the nativeAdClass builder, invoked once in init to form the global configuration
	 * that build produces.
	 */
	public Method setAppName, setDebug, setChannel;
	public Method setPlatform, setRealTime, setNotifyOnDownload, setTestMode, setSlotSizes, setSilent;
	/**
	 * Setters on the adSdkClass builder. setSize takes two floats and setExpectedSize takes two
	 * ints.
	 */
	public Method setSlotId, setFullscreen, setOrientation, setSize, setExpectedSize, setUserId, setPlayMode;
	/**
	 * build finishes the nativeAdClass builder and buildAd finishes the adSdkClass builder. Both
	 * take no arguments.
	 */
	public Method build, buildAd;

	//bridge
	public Class<?> sdkClass;
	/**
	 * Needed only so that getSplashFactory can be looked up. No instance of this class is created
	 * directly.
	 */
	public Class<?> sdkFactoryClass;

	/**
	 * initMethod and getSdkManager are static and are invoked with a null receiver.
	 * getSplashFactory is called on the manager and returns the factory that every load method
	 * calls its show method on.
	 */
	public Method initMethod, getSdkManager, getSplashFactory;

	//manager
	public Class<?> adManagerClass;
	public Class<?> adFactoryClass;

	/**
	 * These listener types are interfaces, so Proxy.newProxyInstance can implement them at
	 * runtime; the library's callbacks never reach a compiled class directly.
	 */
	public Class<?> clickListenerClass;
	public Class<?> adListenerClass;
	public Class<?> interstitialListenerClass;
	public Class<?> bannerListenerClass;

	/**
	 * Each show method takes a built request object and a proxy listener. showInterstitialMethod
	 * takes an extra int, which loadSplash fills with its duration.
	 */
	public Method showSplashMethod, showInterstitialMethod, showBannerMethod, showFeedMethod;
	public Method showDrawMethod, showRecommendMethod;

	//adInfo
	public Class<?> adInfoClass;
	public Class<?> adInfoCallbackClass;
	/**
	 * getAdInfo returns the View that loadSplash attaches. setAdInfoCallback registers a proxy of
	 * adInfoCallbackClass.
	 */
	public Method getAdInfo, setAdInfoCallback;

	//interaction
	public Class<?> interactionAdClass;
	public Class<?> interactionCallbackClass;
	/**
	 * bindInteractionActivity takes an Activity. loadReward calls it either on load or on the
	 * later cache event, depending on silent.
	 */
	public Method bindInteractionActivity;
	public Method setInteractionCallback;

	//adView
	public Class<?> adViewClass;
	public Class<?> adViewListenerClass;
	public Class<?> adViewClickClass;
	public Class<?> adViewItemClass;

	/**
	 * setAdCount takes an int. createAdView, renderAd and getAdViewLayout take no arguments, and
	 * getAdViewLayout returns the item's View.
	 */
	public Method setAdCount, createAdView, renderAd, getAdViewLayout, bindAdViewActivity;
	public Method setAutoPlay, showRewardVideo;

	/**
	 * setAdViewListener and setAdViewClickListener are looked up with the same name string and are
	 * told apart only by their parameter types.
	 */
	public Method setAdViewListener, setAdViewClickListener, setAdItemListener;

	public Handler mainHandler;

	@Override
	public boolean init(Context context, final AdModels.AdInitParams params, boolean silent, boolean testMode) {
		try {

			adManagerClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:[/0857"));

			nativeAdClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:[/0857z\\)52:9,"));
			setAppName = nativeAdClass.getMethod(ApiNames.decode("=..U:"), String.class);
			setDebug = nativeAdClass.getMethod(ApiNames.decode(")+9J9&*),9H59'"), boolean.class);
			setChannel = nativeAdClass.getMethod(ApiNames.decode("=..P=19"), String.class);
			setPlatform = nativeAdClass.getMethod(ApiNames.decode("*5*29\\=,J6919"), int.class);
			setRealTime = nativeAdClass.getMethod(ApiNames.decode("=22/'K6/'P/*58%"), boolean.class);
			setNotifyOnDownload = nativeAdClass.getMethod(ApiNames.decode("=22/'K6/'N=79G690K;,990R/;3"), boolean.class);
			setTestMode = nativeAdClass.getMethod(ApiNames.decode(":9<)7"), boolean.class);
			setSlotSizes = nativeAdClass.getMethod(ApiNames.decode(":5,9;*Z/'02/=:P9*'/,3J%.9"), int[].class);
			setSilent = nativeAdClass.getMethod(ApiNames.decode("+)../,*Q)2*5N,/;9++"), boolean.class);
			build = nativeAdClass.getMethod(ApiNames.decode("<)52:"));

			adConfigClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3p]:K2/*"));
			adSdkClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3p]:K2/*z\\)52:9,"));
			setSlotId = adSdkClass.getMethod(ApiNames.decode("+9*[/:9U:"), String.class);
			setFullscreen = adSdkClass.getMethod(ApiNames.decode("+9*K)../,*Z99.R503"), boolean.class);
			setOrientation = adSdkClass.getMethod(ApiNames.decode("+9*]:[/)0*"), int.class);
			setSize = adSdkClass.getMethod(ApiNames.decode("+9*Y&.,9++H59'];;9.*9:K5$9"), float.class, float.class);
			setExpectedSize = adSdkClass.getMethod(ApiNames.decode("+9*U1=79];;9.*9:K5$9"), int.class, int.class);
			setUserId = adSdkClass.getMethod(ApiNames.decode("+9*I+9,UZ"), String.class);
			setPlayMode = adSdkClass.getMethod(ApiNames.decode("+9*O,590*=*5/0"), int.class);
			buildAd = adSdkClass.getMethod(ApiNames.decode("<)52:"));

			sdkClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:K:3"));
			sdkFactoryClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:Q=0=79,"));

			// This name is a plain literal, unlike the other names, which all go through
			// ApiNames.decode.
			initMethod = sdkClass.getMethod("init", Context.class, adManagerClass);
			getSdkManager = sdkClass.getMethod(ApiNames.decode("79*]:Q=0=79,"));
			getSplashFactory = sdkFactoryClass.getMethod(ApiNames.decode(";,9=*9]:P=*5(9"), Context.class);

			// The result is discarded. This line only makes the whole init fail early, through
			// ClassNotFoundException, if the class is missing.
			Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:Z5+2539"));
			clickListenerClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:Z5+2539zZ5+2539U0*9,=;*5/0[=22<=;3"));
			adFactoryClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:P=*5(9"));
			adListenerClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:P=*5(9zP=*5(9Y&.,9++]:R5+*909,"));
			interstitialListenerClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:P=*5(9zK.2=+6]:R5+*909,"));
			bannerListenerClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJ]:P=*5(9zL9'=,:H5:9/]:R5+*909,"));

			showSplashMethod = adFactoryClass.getMethod(ApiNames.decode("2/=:\\=009,Y&.,9++]:"), adConfigClass, adListenerClass);
			showInterstitialMethod = adFactoryClass.getMethod(ApiNames.decode("2/=:K.2=+6]:"), adConfigClass, interstitialListenerClass, int.class);
			showBannerMethod = adFactoryClass.getMethod(ApiNames.decode("2/=:L9'=,:H5:9/]:"), adConfigClass, bannerListenerClass);
			showFeedMethod = adFactoryClass.getMethod(ApiNames.decode("2/=:P=*5(9Y&.,9++]:"), adConfigClass, adListenerClass);
			showDrawMethod = adFactoryClass.getMethod(ApiNames.decode("2/=:U0*9,=;*5/0Y&.,9++]:"), adConfigClass, adListenerClass);
			showRecommendMethod = adFactoryClass.getMethod(ApiNames.decode("2/=:Y&.,9++Z,='X99:]:"), adConfigClass, adListenerClass);

			adInfoClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJK.2=+6]:"));
			adInfoCallbackClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJK.2=+6]:z]:U0*9,=;*5/0R5+*909,"));
			getAdInfo = adInfoClass.getMethod(ApiNames.decode("79*K.2=+6H59'"));
			setAdInfoCallback = adInfoClass.getMethod(ApiNames.decode("+9*K.2=+6U0*9,=;*5/0R5+*909,"), adInfoCallbackClass);

			interactionAdClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJL9'=,:H5:9/]:"));
			interactionCallbackClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJL9'=,:H5:9/]:zL9'=,:]:U0*9,=;*5/0R5+*909,"));
			bindInteractionActivity = interactionAdClass.getMethod(ApiNames.decode("+6/'L9'=,:H5:9/]:"), Activity.class);
			setInteractionCallback = interactionAdClass.getMethod(ApiNames.decode("+9*L9'=,:]:U0*9,=;*5/0R5+*909,"), interactionCallbackClass);

			adViewClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJP=*5(9Y&.,9++]:"));
			adViewListenerClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJP=*5(9Y&.,9++]:zY&.,9++]:U0*9,=;*5/0R5+*909,"));
			adViewClickClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJP=*5(9Y&.,9++]:z]:U0*9,=;*5/0R5+*909,"));
			adViewItemClass = Class.forName(ApiNames.decode(";/1p<%*9:=0;9p+:3p/.90=:+:3pJJP=*5(9Y&.,9++]:zY&.,9++H5:9/]:R5+*909,"));

			setAdCount = adViewClass.getMethod(ApiNames.decode("+9*K25:9U0*9,(=2J519"), int.class);
			createAdView = adViewClass.getMethod(ApiNames.decode(",90:9,"));
			renderAd = adViewClass.getMethod(ApiNames.decode(":9+*,/%"));
			getAdViewLayout = adViewClass.getMethod(ApiNames.decode("79*Y&.,9++]:H59'"));

			bindAdViewActivity = adViewClass.getMethod(ApiNames.decode("+6/'U0*9,=;*5/0Y&.,9++]:"), Activity.class);
			setAutoPlay = adViewClass.getMethod(ApiNames.decode("+9*[=0U0*9,,).*H5:9/N2=%"), boolean.class);
			showRewardVideo = adViewClass.getMethod(ApiNames.decode("+9*Z5+2539[=22<=;3"), Activity.class, clickListenerClass);

			setAdViewListener = adViewClass.getMethod(ApiNames.decode("+9*Y&.,9++U0*9,=;*5/0R5+*909,"), adViewListenerClass);
			setAdViewClickListener = adViewClass.getMethod(ApiNames.decode("+9*Y&.,9++U0*9,=;*5/0R5+*909,"), adViewClickClass);
			setAdItemListener = adViewClass.getMethod(ApiNames.decode("+9*H5:9/]:R5+*909,"), adViewItemClass);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The channel comes from the first non-empty source: the params, then ChannelUtils, then a
		// fixed default string.
		String channel = params.getChannel();

		if (TextUtils.isEmpty(channel)) {
			channel = ChannelUtils.getChannel(context);
			if (TextUtils.isEmpty(channel)){
				channel = ApiNames.decode("]NN\u9353\u74c9\ua60c\ub14b");
			}
		}

		try {
			// The global builder always gets debug true, platform 0 and the two true flags. Only
			// appName, channel, testMode and silent vary per call.
			Object config = nativeAdClass.newInstance();
			setAppName.invoke(config, params.getAppName());
			setDebug.invoke(config, true);
			setChannel.invoke(config, channel);
			setPlatform.invoke(config, 0);
			setRealTime.invoke(config, true);
			setNotifyOnDownload.invoke(config, true);
			setTestMode.invoke(config, testMode);
			// The int array is wrapped in an Object array so that invoke receives it as the single
			// argument of the int[] parameter.
			setSlotSizes.invoke(config, new Object[]{new int[]{4, 3}});
			setSilent.invoke(config, silent);

			Object adConfig = build.invoke(config);

			// Static call with a null receiver. The built configuration object fills the
			// adManagerClass parameter.
			initMethod.invoke(null, context, adConfig);

		}  catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Bound to the Looper of the thread calling init. It stays null unless init succeeds, and
		// loadNative and both timeout tasks post through it.
		mainHandler = new Handler();

		return true;
	}

	@Override
	public boolean isWeighted() {
		return false;
	}

	@Override
	public void loadSplash(final Activity activity, AdModels.AdPlacement placement, final ViewGroup container, int duration, final AdProvider.LoadErrorCallback callback) {
		try {
			Object config = adSdkClass.newInstance();
			setSlotId.invoke(config, placement.getPlacementId());
			setFullscreen.invoke(config, true);
			setExpectedSize.invoke(config, 1080, 1920);
			Object adSdk = buildAd.invoke(config);

			// Static, so the receiver is null. The manager is fetched again on every load.
			Object sdkManager = getSdkManager.invoke(null);
			Object factory = getSplashFactory.invoke(sdkManager, activity);

			// Method names a, b, c... are resolved by ProxyHandler through the maps below
			AdCallback adCallback = new AdCallback() {
				public void a(int code, String message) {
					callback.onError(code, message);
				}

				// Reports a fixed message with code -30000, the same code used for reflection
				// failures.
				public void b() {
					callback.onError(-30000, ApiNames.decode("\u9dd5\uacc8\ua21f\uac54\u7319\u9aa8"));
				}

				public void c(Object object) {
					// If the object is null or the activity is gone, this returns silently and the
					// caller receives neither an error nor a show.
					if (object == null)
						return;
					if (!ActivityUtil.isAlive(activity))
						return;

					AdCallback subCallback = new AdCallback() {
						public void a(View view, int type) {
							callback.onClick();
						}

						public void b(View view, int type) {
							callback.onShow();
						}

						// c and d are two separate library events. Both surface as onDismiss.
						public void c() {
							callback.onDismiss();
						}

						public void d() {
							callback.onDismiss();
						}
					};

					try {
						// The capacity 4 matches the four entries. Each key is the library's
						// callback name, and each value is the subCallback method that handles it.
						Map<String, String> methods = new HashMap<>(4);

						methods.put(ApiNames.decode("/0]:[25;39:"), "a");
						methods.put(ApiNames.decode("/0]:K6/'"), "b");
						methods.put(ApiNames.decode("/0]:K35."), "c");
						methods.put(ApiNames.decode("/0]:J519O(9,"), "d");

						// The proxy is registered on the loaded object before its View is fetched
						// and attached.
						Object adInfoCb = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{adInfoCallbackClass}, new ProxyHandler(subCallback, methods));
						setAdInfoCallback.invoke(object, adInfoCb);

						View view = (View) getAdInfo.invoke(object);
						// The container is cleared first, so the ad view becomes its only child.
						container.removeAllViews();
						container.addView(view);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			};

			Map<String, String> subMap = new HashMap<>(3);

			subMap.put(ApiNames.decode("/0Y,,/,"), "a");
			subMap.put(ApiNames.decode("/0J519/)*"), "b");
			subMap.put(ApiNames.decode("/0K.2=+6]:R/=:"), "c");

			Map subSigs = new HashMap<>(1);
			subSigs.put("c", new Class<?>[] {Object.class});

			Object proxy = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(), new Class[]{interstitialListenerClass}, new ProxyHandler(adCallback, subMap, subSigs));

			// duration is passed as the third, int argument.
			showInterstitialMethod.invoke(factory, adSdk, proxy, duration);
		} catch (InstantiationException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		}

	}

	@Override
	public void loadReward(final Activity activity, AdModels.AdPlacement placement, boolean silent, final boolean[] loaded, final AdProvider.ProviderRewardCallback callback) {

		try {
			Object config = adSdkClass.newInstance();
			setSlotId.invoke(config, placement.getPlacementId());
			setFullscreen.invoke(config, true);
			setExpectedSize.invoke(config, 1080, 1920);
			// The Integer arguments 500 are unwrapped by Method.invoke and widened to the float
			// parameters of setSize.
			setSize.invoke(config, 500, 500);
			setUserId.invoke(config, "");
			setPlayMode.invoke(config, 1);
			Object adSdk = buildAd.invoke(config);

			Object sdkManager = getSdkManager.invoke(null);
			Object factory = getSplashFactory.invoke(sdkManager, activity);

			AdCallback adCallback = new AdCallback() {
				// Keeps the loaded object so that c can bind the activity to it later.
				public Object adObject;

				public void a(int code, String message) {
					callback.onError(code, message);
				}

				public void b(Object object) {
					if (loaded[0]) {
						return;
					}
					// onLoaded is reported before the activity check, so the caller hears about a
					// load even when the activity is already gone.
					callback.onLoaded();

					if (!ActivityUtil.isAlive(activity))
						return;

					adObject = object;

					AdCallback subCallback = new AdCallback() {
						public void a() {
							callback.onShow();
						}

						public void b() {
							callback.onClick();
						}

						public void c() {
							callback.onClose();
						}

						public void d() {
							callback.onVideoComplete();
						}

						public void e() {
							callback.onError(-30001, ApiNames.decode("\u76d8\u680d\u6b85\u74af"));
						}

						// Only rewarded matters here; amount, type, transId and payload are
						// ignored, and a false rewarded reports nothing.
						public void f(boolean rewarded, int amount, String type, int transId, String payload) {
							if (rewarded)
								callback.onReward();
						}

						public void g() {

						}
					};

					try {
						Map<String, String> methods = new HashMap<>(7);

						methods.put(ApiNames.decode("/0]:K6/'"), "a");
						methods.put(ApiNames.decode("/0]:H5:9/\\=,[25;3"), "b");
						methods.put(ApiNames.decode("/0]:[2/+9"), "c");
						methods.put(ApiNames.decode("/0H5:9/[/1.29*9"), "d");
						methods.put(ApiNames.decode("/0H5:9/Y,,/,"), "e");
						methods.put(ApiNames.decode("/0L9'=,:H9,58%"), "f");
						methods.put(ApiNames.decode("/0K35..9:H5:9/"), "g");

						Object interactionCb = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{interactionCallbackClass}, new ProxyHandler(subCallback, methods));
						setInteractionCallback.invoke(object, interactionCb);

						if (!silent) {
							bindInteractionActivity.invoke(object, activity);
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						callback.onError(-30000, e.toString());
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						callback.onError(-30000, e.toString());
					}
				}

				public void c() {
					if (loaded[0]) {
						return;
					}
					callback.onVideoCached();

					// This binds only when silent is true and the activity is alive; with silent
					// false, binding already happened in b.
					if (!silent||!ActivityUtil.isAlive(activity))
						return;

					try {
						bindInteractionActivity.invoke(adObject, activity);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						callback.onError(-30000, e.toString());
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						callback.onError(-30000, e.toString());
					}
				}
			};

			Map<String, String> subMap = new HashMap<>(3);

			subMap.put(ApiNames.decode("/0Y,,/,"), "a");
			subMap.put(ApiNames.decode("/0L9'=,:H5:9/]:R/=:"), "b");
			subMap.put(ApiNames.decode("/0L9'=,:H5:9/[=;69:"), "c");

			Map subSigs = new HashMap<>(1);
			subSigs.put("b", new Class<?>[] {Object.class});

			Object proxy = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(), new Class[]{bannerListenerClass}, new ProxyHandler(adCallback, subMap, subSigs));

			showBannerMethod.invoke(factory, adSdk, proxy);
		} catch (InstantiationException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		}

	}

	@Override
	public void loadViewAd(final Activity activity, AdModels.AdPlacement placement, final ViewGroup container, float width, float height, final AdProvider.ProviderVideoCallback callback) {
		try {
			Object config = adSdkClass.newInstance();
			setSlotId.invoke(config, placement.getPlacementId());
			setFullscreen.invoke(config, true);
			setOrientation.invoke(config, 1);
			setSize.invoke(config, width, height);
			setExpectedSize.invoke(config, 640, 320);
			Object adSdk = buildAd.invoke(config);

			Object sdkManager = getSdkManager.invoke(null);
			Object factory = getSplashFactory.invoke(sdkManager, activity);

			AdCallback adCallback = new AdCallback() {
				public void a(int code, String message) {
					callback.onError(code, message);
				}

				// An empty or null list is reported as error -30002 with a fixed message.
				public void b(List list) {
					if (list == null || list.isEmpty()) {
						callback.onError(-30002, ApiNames.decode("\u93fd\u9995\ua21f\uac54"));
						return;
					}

					final Object adObject = list.get(0);

					// The caller gets the ShowCallback before the activity check, so show and
					// destroy can run even if no view is added.
					callback.onLoaded(new AdManager.ShowCallback() {
						@Override
						public void show(int seconds) {
							try {
								setAdCount.invoke(adObject, seconds * 1000);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void destroy() {
							if (ActivityUtil.isAlive(activity)) {
								container.removeAllViews();
							}

							try {
								renderAd.invoke(adObject);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					});

					if (!ActivityUtil.isAlive(activity))
						return;

					AdCallback rewardCallback = new AdCallback() {
						// This two-argument event empties the container and reports onClose, not
						// onError.
						public void a(int code, String message) {
							container.removeAllViews();
							callback.onClose();
						}

						public void b() {

						}

						public void c() {

						}
					};

					AdCallback subCallback = new AdCallback() {
						public void a(View view, int type) {
							callback.onClick();
						}

						public void b(View view, int type) {
							callback.onShow();
						}

						// The library passes the message before the code, so the two are swapped
						// for callback.onError.
						public void c(View view, String message, int code) {
							callback.onError(code, message);
						}

						// This is the only place where the ad view is added. It is skipped once
						// the activity is gone.
						public void d(View view, float x, float y) {
							if (ActivityUtil.isAlive(activity)) {
								container.removeAllViews();
								container.addView(view);
							}
						}
					};

					try {
						// This uses the same unit as show, so 30000 matches 30 seconds.
						setAdCount.invoke(adObject, 30000);
						// createAdView runs before either listener is registered.
						createAdView.invoke(adObject);

						Map<String, String> clickMethods = new HashMap<>(3);

						clickMethods.put(ApiNames.decode("/0K929;*9:"), "a");
						clickMethods.put(ApiNames.decode("/0[=0;92"), "b");
						clickMethods.put(ApiNames.decode("/0L98)+9"), "c");

						// The proxy from clickMethods is passed together with the activity to
						// showRewardVideo.
						Object rewardMethod = Proxy.newProxyInstance(rewardCallback.getClass().getClassLoader(), new Class[]{clickListenerClass}, new ProxyHandler(rewardCallback, clickMethods));
						showRewardVideo.invoke(adObject, activity, rewardMethod);

						Map<String, String> viewMethods = new HashMap<>(4);

						viewMethods.put(ApiNames.decode("/0]:[25;39:"), "a");
						viewMethods.put(ApiNames.decode("/0]:K6/'"), "b");
						viewMethods.put(ApiNames.decode("/0L90:9,X=52"), "c");
						viewMethods.put(ApiNames.decode("/0L90:9,K);;9++"), "d");

						Object adViewCb = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{adViewListenerClass}, new ProxyHandler(subCallback, viewMethods));
						setAdViewListener.invoke(adObject, adViewCb);

					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}

				}
			};

			// No signature map is given here, unlike loadSplash and loadReward.
			Map<String, String> subMap = new HashMap<>(2);

			subMap.put(ApiNames.decode("/0Y,,/,"), "a");
			subMap.put(ApiNames.decode("/0P=*5(9Y&.,9++]:R/=:"), "b");

			Object proxy = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(), new Class[]{adListenerClass}, new ProxyHandler(adCallback, subMap));

			showSplashMethod.invoke(factory, adSdk, proxy);

		} catch (InstantiationException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		}

	}

	@Override
	public void loadListAds(Activity activity, AdModels.AdPlacement placement, float width, int count, AdProvider.ProviderListAdCallback callback) {
		List list = new ArrayList<>(count);
		long[] loadTime = new long[]{0L};

		try {
			Object config = adSdkClass.newInstance();
			setSlotId.invoke(config, placement.getPlacementId());
			setFullscreen.invoke(config, true);
			// count goes to setOrientation, the same setter that loadViewAd and loadBanner call
			// with 1.
			setOrientation.invoke(config, count);
			// The height is passed as 0. Only the width comes from the caller.
			setSize.invoke(config, width, 0);
			setExpectedSize.invoke(config, 640, 320);
			Object adSdk = buildAd.invoke(config);

			Object sdkManager = getSdkManager.invoke(null);
			Object factory = getSplashFactory.invoke(sdkManager, activity);

			AdCallback adCallback = new CardAdLoader(this, callback, list, count, loadTime, activity);

			Map<String, String> subMap = new HashMap<>(2);

			subMap.put(ApiNames.decode("/0Y,,/,"), "a");
			subMap.put(ApiNames.decode("/0P=*5(9Y&.,9++]:R/=:"), "b");

			Object proxy = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(), new Class[]{adListenerClass}, new ProxyHandler(adCallback, subMap));

			showFeedMethod.invoke(factory, adSdk, proxy);

		} catch (InstantiationException e) {
			e.printStackTrace();
			// A null ad id marks an error for the whole request rather than for one item.
			callback.onError(null, -30000, e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			callback.onError(null, -30000, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onError(null, -30000, e.toString());
		}
	}

	@Override
	public void loadBanner(final Activity activity, AdModels.AdPlacement placement, float width, final AdProvider.FeedErrorCallback callback) {

		try {
			Object config = adSdkClass.newInstance();
			setSlotId.invoke(config, placement.getPlacementId());
			setFullscreen.invoke(config, true);
			setOrientation.invoke(config, 1);
			setSize.invoke(config, width, 0);
			setExpectedSize.invoke(config, 640, 320);
			Object adSdk = buildAd.invoke(config);

			Object sdkManager = getSdkManager.invoke(null);
			Object factory = getSplashFactory.invoke(sdkManager, activity);

			AdCallback adCallback = new AdCallback() {
				public void a(int code, String message) {
					callback.onError(code, message);
				}

				public void b(List list) {
					if (list == null || list.isEmpty()) {
						callback.onError(-30002, ApiNames.decode("\u93fd\u9995\ua21f\uac54"));
						return;
					}

					// onLoaded fires as soon as a non-empty list arrives, before the view is
					// created or the activity is checked.
					callback.onLoaded();

					final Object adObject = list.get(0);

					AdCallback subCallback = new AdCallback() {
						public void a(View view, int type) {
							callback.onClick();
						}

						public void b(View view, int type) {
							callback.onShow();
						}

						public void c(View view, String message, int code) {
							callback.onError(code, message);
						}

						public void d(View view, float x, float y) {
							// If the activity is gone when the view event arrives, renderAd is
							// invoked instead of binding.
							try {
								if (ActivityUtil.isAlive(activity))
									bindAdViewActivity.invoke(adObject, activity);
								else
									renderAd.invoke(adObject);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}

						}

						public void e() {

							try {
								renderAd.invoke(adObject);
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}

							callback.onClose();
						}
					};

					try {

						if (!ActivityUtil.isAlive(activity)){
							renderAd.invoke(adObject);
							return;
						}

						createAdView.invoke(adObject);

						Map<String, String> viewMethods = new HashMap<>(5);

						viewMethods.put(ApiNames.decode("/0]:[25;39:"), "a");
						viewMethods.put(ApiNames.decode("/0]:K6/'"), "b");
						viewMethods.put(ApiNames.decode("/0L90:9,X=52"), "c");
						viewMethods.put(ApiNames.decode("/0L90:9,K);;9++"), "d");
						viewMethods.put(ApiNames.decode("/0]:Z5+15++"), "e");

						// This uses adViewClickClass with setAdViewClickListener, unlike
						// loadViewAd, which uses the view-listener pair.
						Object adViewCb = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{adViewClickClass}, new ProxyHandler(subCallback, viewMethods));
						setAdViewClickListener.invoke(adObject, adViewCb);

					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}


				}
			};

			Map<String, String> subMap = new HashMap<>(2);

			subMap.put(ApiNames.decode("/0Y,,/,"), "a");
			subMap.put(ApiNames.decode("/0P=*5(9Y&.,9++]:R/=:"), "b");

			Object proxy = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(), new Class[]{adListenerClass}, new ProxyHandler(adCallback, subMap));

			showDrawMethod.invoke(factory, adSdk, proxy);

		} catch (InstantiationException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onError(-30000, e.toString());
		}

	}

	@Override
	public void loadBatchAds(Activity activity, AdModels.AdPlacement placement, int count, final AdProvider.ProviderBatchAdCallback callback) {

		View decorView = activity.getWindow().getDecorView();
		int uiOptions = decorView.getSystemUiVisibility();
		int flags = activity.getWindow().getAttributes().flags;

		List list = new ArrayList<>(count);
		long[] startTime = new long[]{0L};

		float width = ScreenUtils.getScreenWidth(activity);
		float height = ScreenUtils.getScreenHeight(activity);

		try {
			Object config = adSdkClass.newInstance();
			setSlotId.invoke(config, placement.getPlacementId());
			setFullscreen.invoke(config, true);
			setExpectedSize.invoke(config, 1080, 1920);

			// The screen width and height in pixels come from ScreenUtils. count again goes to
			// setOrientation.
			setSize.invoke(config, width, height);
			setOrientation.invoke(config, count);

			Object adSdk = buildAd.invoke(config);

			Object sdkManager = getSdkManager.invoke(null);
			Object factory = getSplashFactory.invoke(sdkManager, activity);

			AdCallback adCallback = new ListAdLoader(this, callback, list, count, startTime);

			Map<String, String> subMap = new HashMap<>(2);

			subMap.put(ApiNames.decode("/0H5:9/R/=:"), "a");
			subMap.put(ApiNames.decode("/0P=*5(9Y&.,9++]:R/=:"), "b");

			Object proxy = Proxy.newProxyInstance(adCallback.getClass().getClassLoader(), new Class[]{adListenerClass}, new ProxyHandler(adCallback, subMap));

			showRecommendMethod.invoke(factory, adSdk, proxy);

		} catch (InstantiationException e) {
			e.printStackTrace();
			callback.onError(null, -30000, e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			callback.onError(null, -30000, e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			callback.onError(null, -30000, e.toString());
		}

		// Restore the system UI state and window flags captured before the load
		decorView.setSystemUiVisibility(uiOptions);
		// The flags are written back only if they changed. A mask of -1 covers every bit, so all
		// flags take their saved values.
		if (activity.getWindow().getAttributes().flags != flags) {
			activity.getWindow().setFlags(flags, -1);
		}

	}

	@Override
	public void loadNative(Activity activity, AdModels.AdPlacement placement, final AdProvider.ProviderNativeCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(-30002, ApiNames.decode("\u93fd\u9995\ua21f\uac54"));
			}
		});
	}

	@Override
	public Fragment loadFragment(Activity activity, AdModels.AdPlacement placement, AdProvider.FragmentCallback callback) {
		return null;
	}
}
