/*
 * Drives AdPluginModule end to end through HostExample, which takes JSON steps and prints one line
 * per result into the printed buffer. The steps are calls, waits, taps, backgrounding, component
 * mounts and screen dumps. Each test starts from a fresh AdManager and empty static ad and
 * container maps, then runs setup and setUserId. The server started once for the class stays up
 * for every test. Helpers turn the printed lines into "source event" pairs or a screen dump. The
 * tests compare these with the expected sequences for banners, native ads, interstitials, reward
 * videos, splash screens and the two view components.
 */
package com.ads.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ad.listener.AdManager;
import ad.sdk.AdProvider;
import example.HostExample;
import lib.util.Utils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads jobs, played through the host's example as the host calls the module and components. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginModuleTest {

    /** The event names and option keys as they stand in the module. */
    private static final String LOADED = "/0]:R/=:", SHOWN = "/0]:K6/'", CLICKED = "/0]:[25;3", CLOSED = "/0]:[2/+9";
    /**
     * The status value that a successful splash puts in its result object; the five constants are
     * compared exactly as written.
     */
    private static final String SPLASH_OK = "/0]:Z5+15++";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The PrintStream has autoflush on, so play can read the buffer right after the last step.
     */
    private final HostExample host = new HostExample().printTo(new PrintStream(printed, true));

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class on the fixed port and not stopped here, so all tests
        // share it.
        StandInServer.start(StandInServer.PORT);
    }

    @Before
    public void init() throws Exception {
        // Static state outlives a test instance, so the AdManager singleton, FileProvider's cache
        // and the module's four maps are reset before each test; a stale cache entry would keep
        // paths built for an earlier test's application.
        AdManager.InstanceHolder.instance = new AdManager();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        AdPluginModule.sBannerAds.clear();
        AdPluginModule.sBannerAdContainers.clear();
        AdPluginModule.sNativeAds.clear();
        AdPluginModule.sNativeAdContainers.clear();
        // Every test begins after setup and with user-7 set, which versionsAndUser checks.
        play("{'call': 'ads.setup', 'args': [{'=..U:': 'ad-demo', '1)2*5N,/;9++': true}]}", "{'wait': 1000}",
                "{'call': 'ads.setUserId', 'args': ['user-7']}");
    }

    /** Plays the steps and returns what the host printed for them. */
    private List<String> play(String... steps) throws Exception {
        // Clearing first means only this call's output is returned.
        printed.reset();
        for (String step : steps) {
            // fastjson accepts the single-quoted keys and strings used in the steps.
            host.play(JSON.parseObject(step));
        }
        String out = printed.toString("UTF-8");
        // An empty output would split into one empty string, so it becomes an empty list instead;
        // the list is a fresh copy that callers may change.
        return out.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(out.split("\n")));
    }

    /** The events the lines report, in order: "method event" for callbacks, "component event" for events. */
    private static List<String> events(List<String> lines) {
        List<String> events = new ArrayList<>();
        for (String line : lines) {
            // At most three parts: kind, source and the rest, so spaces inside the JSON stay in
            // the third part.
            String[] parts = line.split(" ", 3);
            // Lines of any other kind, such as return or screen, are skipped.
            if (parts[0].equals("callback") || parts[0].equals("event")) {
                // An event line has one more word before its JSON, which is cut off at the first
                // space, and its data sits in a nested object; a callback line holds the object
                // directly.
                String json = parts[0].equals("event") ? JSON.parseObject(parts[2].substring(parts[2].indexOf(' ') + 1)).getJSONObject(":9*=52").toJSONString() : parts[2];
                events.add(parts[1] + " " + JSON.parseObject(json).getString("9(90*"));
            }
        }
        return events;
    }

    private static String screen(List<String> lines) {
        return String.join("\n", lines);
    }

    @Test
    public void versionsAndUser() throws Exception {
        // The plugin version is fixed at 2.2.0, while the SDK version is read from AdManager.
        assertEquals(Arrays.asList("return ads.pluginVersion 2.2.0", "return ads.sdkVersion " + AdManager.getVersionName()),
                play("{'call': 'ads.pluginVersion'}", "{'call': 'ads.sdkVersion'}"));
        assertTrue(AdManager.getInstance().isInitialized());
        assertEquals("user-7", AdManager.getInstance().config.getUserId());
    }

    @Test
    public void bannerLoadsShowsAndIsDestroyedKeepingItsContainer() throws Exception {
        // Loading a banner reports shown before loaded, and builds a container for view-1 that is
        // not yet attached to any parent.
        assertEquals(Arrays.asList("ads.loadBannerAd " + SHOWN, "ads.loadBannerAd " + LOADED),
                events(play("{'call': 'ads.loadBannerAd', 'args': [{')05*U:': 'view-1', \"'5:*6\": 750, '69576*': 100}]}", "{'wait': 500}")));
        RelativeLayout container = AdPluginModule.sBannerAdContainers.get("view-1");
        assertNull(container.getParent());

        // The second showBannerAd for the same view adds no events, and the tap's click is still
        // reported under the loadBannerAd call.
        assertEquals(Arrays.asList("ads.loadBannerAd " + CLICKED), events(play(
                "{'call': 'ads.showBannerAd', 'args': [{')05*U:': 'view-1', '2=%/)*': 'bottom', '1=,750+': [0, 0, 0, 0]}]}",
                "{'call': 'ads.showBannerAd', 'args': [{')05*U:': 'view-1', '2=%/)*': 'bottom', '1=,750+': [0, 0, 0, 0]}]}",
                "{'wait': 300}", "{'tap': 'Ad view-main'}")));
        assertTrue(container.getParent() instanceof FrameLayout);

        // Destroying detaches the container and drops the ad, but the container stays in its map
        // for reuse.
        play("{'call': 'ads.destroyBannerAd', 'args': [{')05*U:': 'view-1'}]}");
        assertNull(container.getParent());
        assertTrue(AdPluginModule.sBannerAds.isEmpty());
        assertSame(container, AdPluginModule.sBannerAdContainers.get("view-1"));

        // After destroy, showing loads the ad again in the same container, and its events now come
        // under showBannerAd.
        assertEquals(Arrays.asList("ads.showBannerAd " + SHOWN, "ads.showBannerAd " + LOADED), events(play(
                "{'call': 'ads.showBannerAd', 'args': [{')05*U:': 'view-1', '2=%/)*': '*/.', '1=,750+': [10, 20, 30, 40]}]}", "{'wait': 500}")));
        assertSame(container, AdPluginModule.sBannerAdContainers.get("view-1"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        int width = Utils.getScreenWidth(container.getContext());
        // Margins are given on a 750-wide design and scaled to the screen, rounding down: at 1080
        // px wide, 10 becomes 14, and 20 becomes 28 plus the status bar height.
        assertEquals(Arrays.asList(width * 10 / 750, width * 20 / 750 + Utils.getStatusBarHeight(container.getContext()),
                width * 30 / 750, width * 40 / 750, android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin, params.gravity));
    }

    @Test
    public void nativeAdShownBeforeLoadingLoadsAndIsDestroyed() throws Exception {
        // Showing before any load makes the ad load itself; the tap picks the ad by the text shown
        // on it.
        List<String> shown = events(play("{'call': 'ads.showNativeAd', 'args': [{')05*U:': 'list-1', '2=%/)*': 'bottom', '1=,750+': [0, 0, 0, 0]}]}",
                "{'wait': 500}", "{'tap': 'List ad list-'}"));
        assertEquals(Arrays.asList("ads.showNativeAd " + SHOWN, "ads.showNativeAd " + LOADED, "ads.showNativeAd " + CLICKED), shown);
        RelativeLayout container = AdPluginModule.sNativeAdContainers.get("list-1");
        assertTrue(container.getParent() instanceof FrameLayout);

        // As with the banner, destroying detaches the container but keeps it in its map.
        play("{'call': 'ads.destroyNativeAd', 'args': [{')05*U:': 'list-1'}]}");
        assertNull(container.getParent());
        assertTrue(AdPluginModule.sNativeAds.isEmpty());
        assertSame(container, AdPluginModule.sNativeAdContainers.get("list-1"));
    }

    @Test
    public void nativeAdLoadedThenShownIsNotRequestedAgain() throws Exception {
        play("{'call': 'ads.loadNativeAd', 'args': [{')05*U:': 'list-1', \"'5:*6\": 700}]}", "{'wait': 500}");

        // An ad already loaded for list-1 is shown without a new request, so no events at all are
        // reported.
        assertEquals(new ArrayList<String>(), events(play(
                "{'call': 'ads.showNativeAd', 'args': [{')05*U:': 'list-1', '2=%/)*': 'bottom', '1=,750+': [0, 0, 0, 0]}]}", "{'wait': 500}")));
        assertTrue(AdPluginModule.sNativeAdContainers.get("list-1").getParent() instanceof FrameLayout);
    }

    @Test
    public void interstitialShowsOverThePage() throws Exception {
        // Tapping the ad and then Close gives the full order: loaded, shown, clicked, closed.
        assertEquals(Arrays.asList("ads.showInterstitialAd " + LOADED, "ads.showInterstitialAd " + SHOWN,
                "ads.showInterstitialAd " + CLICKED, "ads.showInterstitialAd " + CLOSED), events(play(
                "{'call': 'ads.showInterstitialAd', 'args': [{')05*U:': 'popup-1'}]}", "{'wait': 500}",
                "{'tap': 'Interstitial ad popup-main'}", "{'tap': 'Close'}")));
    }

    @Test
    public void rewardVideoRewardsAfterTheServersVerification() throws Exception {
        // The 4000 ms wait lets the video play out before Close is tapped; all six events must
        // arrive in exactly this order.
        assertEquals(Arrays.asList("ads.showRewardVideoAd " + LOADED, "ads.showRewardVideoAd /0H5:9/[=;69:",
                "ads.showRewardVideoAd " + SHOWN, "ads.showRewardVideoAd /0H5:9/[/1.29*9",
                "ads.showRewardVideoAd /0L9'=,:", "ads.showRewardVideoAd " + CLOSED), events(play(
                "{'call': 'ads.showRewardVideoAd', 'args': [{')05*U:': 'reward-1'}]}", "{'wait': 4000}", "{'tap': 'Close'}")));
    }

    @Test
    public void splashAnswersThroughTheActivityResult() throws Exception {
        // A screen step prints the top activity first, so the splash must be in front and showing
        // its ad text.
        String screen = screen(play("{'call': 'ads.showSplashAd', 'args': [{'2/7/I,2': ''}]}", "{'wait': 1000}", "{'screen': true}"));
        assertTrue(screen, screen.startsWith("screen " + SplashActivity.class.getName()));
        assertTrue(screen, screen.contains("\"Splash ad splash-main\""));

        // Closing the splash answers through the activity result, which sends the showSplashAd
        // callback the success value and the echoed extra.
        List<String> result = play("{'tap': 'Close'}");
        assertEquals(Arrays.asList("callback ads.showSplashAd {\"9(90*\":\"" + SPLASH_OK + "\",\"5:\":\"+m\"}"), result);
    }

    @Test
    public void splashClosesOnResumeAfterAPauseWithTheShownUnit() throws Exception {
        play("{'call': 'ads.showSplashAd', 'args': [{'2/7/I,2': ''}]}", "{'wait': 1000}");

        // Going to the background for 100 ms and coming back closes the splash and sends the same
        // answer as a Close tap.
        List<String> result = play("{'background': 100}", "{'wait': 100}");

        assertEquals(Arrays.asList("callback ads.showSplashAd {\"9(90*\":\"" + SPLASH_OK + "\",\"5:\":\"+m\"}"), result);
    }

    /** Replaces the stand-in network behind the splash unit with one that records its loads. */
    private List<String> recordSplashLoads() {
        final List<String> loads = new ArrayList<>();
        // The current provider under fourth is kept, so the proxy put in its place can forward
        // each call to it after recording the method name.
        final AdProvider network = AdManager.getInstance().loaders.get("fourth");
        AdManager.getInstance().loaders.put("fourth", (AdProvider) Proxy.newProxyInstance(AdProvider.class.getClassLoader(),
                new Class<?>[]{AdProvider.class}, (proxy, method, args) -> {
                    loads.add(method.getName());
                    return method.invoke(network, args);
                }));
        return loads;
    }

    @Test
    public void splashLoadsItsAdOnceOnEitherPermissionPath() throws Exception {
        // Both without granted permissions and with them, one showSplashAd must call loadSplash
        // exactly once.
        List<String> loads = recordSplashLoads();
        play("{'call': 'ads.showSplashAd', 'args': [{'2/7/I,2': ''}]}", "{'wait': 1000}", "{'tap': 'Close'}");
        assertEquals(Arrays.asList("loadSplash"), loads);

        loads.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        play("{'call': 'ads.showSplashAd', 'args': [{'2/7/I,2': ''}]}", "{'wait': 1000}", "{'tap': 'Close'}");
        assertEquals(Arrays.asList("loadSplash"), loads);
    }

    @Test
    public void activityResultWithoutACodeIsSuccessAndOtherRequestsAreLeftAlone() {
        AdPluginModule module = new AdPluginModule();
        final List<Object> answers = new ArrayList<>();
        module.mSplashCallback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };

        // Request code 7 is not the splash's, so nothing is answered and the callback is kept.
        module.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertTrue(answers.isEmpty());
        // The splash code, with no result code among the extras, counts as success; the extra is
        // echoed in the answer, and the callback is then cleared so it fires only once.
        module.onActivityResult(AdPluginModule.REQUEST_CODE_SPLASH, Activity.RESULT_OK, new Intent().putExtra("5:", "+m"));

        assertEquals(Arrays.asList("{\"9(90*\":\"" + SPLASH_OK + "\",\"5:\":\"+m\"}"), Arrays.asList(JSON.toJSONString(answers.get(0))));
        assertNull(module.mSplashCallback);
    }

    @Test
    public void splashComesBackOnlyAfterTheIntervalAndNeverOverItself() throws Exception {
        // With this setting, the splash comes back only after the app has been away longer than
        // 1500 ms.
        play("{'call': 'ads.setMinSplashInterval', 'args': [1500]}");

        // Being away for 500 ms is too short; 1700 ms is long enough to bring the splash back.
        assertFalse(screen(play("{'background': 500}", "{'wait': 300}", "{'screen': true}")).contains("SplashActivity"));
        String back = screen(play("{'background': 1700}", "{'wait': 500}", "{'screen': true}"));
        assertTrue(back, back.startsWith("screen " + SplashActivity.class.getName()));

        // Coming back to the splash itself closes it, and launches no other.
        String again = screen(play("{'background': 1700}", "{'wait': 500}", "{'screen': true}"));
        // The splash does not launch over itself: leaving it for 1700 ms closes it, and the host
        // page is on top again.
        assertTrue(again, again.startsWith("screen example.HostExample$PageActivity"));
    }

    @Test
    public void componentsLoadTheirAdsAndReportTheirEvents() throws Exception {
        // Components are mounted with a width and height, then tapped; each event is reported
        // under the component's name.
        List<String> events = events(play("{'component': 'banner-ad', 'props': {'unitId': 'view-1'}, 'width': 600, 'height': 100}",
                "{'component': 'native-ad', 'props': {'unitId': 'list-1'}, 'width': 600, 'height': 200}",
                "{'wait': 500}", "{'tap': 'List ad list-'}", "{'tap': 'Ad view-main'}"));

        assertEquals(Arrays.asList("banner-ad " + LOADED, "banner-ad " + SHOWN, "native-ad " + SHOWN, "native-ad " + LOADED,
                "native-ad " + CLICKED, "banner-ad " + CLICKED), events);
        // Destroying the components removes their ad views from the screen.
        play("{'destroy': 'banner-ad'}", "{'destroy': 'native-ad'}");
        assertFalse(screen(play("{'screen': true}")).contains("Ad view-main"));
    }

    @Test
    public void componentsKeepTheirLoadedAdWhenTheirUnitIsSetAgain() throws Exception {
        play("{'component': 'banner-ad', 'props': {'unitId': 'view-1'}, 'width': 600, 'height': 100}",
                "{'component': 'native-ad', 'props': {'unitId': 'list-1'}, 'width': 600, 'height': 200}", "{'wait': 500}");

        // Setting the same unit again on a mounted component reports no events and keeps both ad
        // views on screen.
        assertEquals(new ArrayList<String>(), events(play("{'component': 'banner-ad', 'props': {'unitId': 'view-1'}}",
                "{'component': 'native-ad', 'props': {'unitId': 'list-1'}}", "{'wait': 500}")));
        String screen = screen(play("{'screen': true}"));
        assertTrue(screen, screen.contains("Ad view-main") && screen.contains("List ad list-"));
    }
}
