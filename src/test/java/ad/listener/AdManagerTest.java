/*
 * Runs AdManager inside Robolectric against the server StandInServer starts, with a fresh manager
 * and activity for every test. Listener interfaces are implemented by Recorder proxies that log
 * each call as a string, so tests compare call sequences. Because answers come from real server
 * threads, tests alternate real sleeps with running the main looper through waitUntil and idle.
 * Views are found by their text and clicked, and the server's own event and error lists are read
 * back over HTTP to check what was reported.
 */
package ad.listener;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.type.AdType;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's jobs through AdManager as the plug-in calls it, with the stand-in server and network. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private AdManager manager;
    private FragmentActivity activity;
    private FrameLayout container;

    /** Records each listener call as "method arg arg...", the listener's values made readable. */
    static class Recorder implements InvocationHandler {
        /**
         * Every call in order, as "method arg arg..."; tests compare these lists.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only the most recent arguments for each method name, for tests that need the objects a
         * listener received.
         */
        final Map<String, Object[]> last = new HashMap<>();

        <T> T as(Class<T> type) {
            // One Recorder can back several proxies; their calls all land in the same lists.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            StringBuilder call = new StringBuilder(method.getName());
            // Starts at index 1, so the first argument is left out: onClick(ad, 1) is logged as
            // "onClick 1", and a list argument shows only its size, e.g. "list6".
            for (int i = 1; args != null && i < args.length; i++) {
                call.append(' ').append(args[i] instanceof List ? "list" + ((List<?>) args[i]).size() : args[i]);
            }
            calls.add(call.toString());
            last.put(method.getName(), args);
            // Returning null suits listener methods that return void or an object, not a
            // primitive.
            return null;
        }

        boolean has(String method) {
            return last.containsKey(method);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; each test then uses the same server.
        StandInServer.start(StandInServer.PORT);
    }

    @Before
    public void initialize() throws Exception {
        // FileProvider keeps each authority's folders for the process; each test has new folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Replaces the singleton so no state from an earlier test carries over.
        AdManager.InstanceHolder.instance = new AdManager();
        manager = AdManager.getInstance();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        final Recorder loaded = new Recorder();
        // Every test starts only after the manager reports onLoaded, so requests run with its
        // configuration in place.
        manager.initialize(activity, new AdSdkConfig("ad-demo", true, false), loaded.as(AdManager.LoadCallback.class));
        manager.setUserId("user-1");
        waitUntil(() -> loaded.has("onLoaded"));
    }

    /** Runs the main looper, and lets the server answer, until the condition holds (5 s at most). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of 20 ms sleep and 20 ms of looper time, about 5 s of each; the sleep
        // gives server threads time to answer, and idleFor runs the main-thread tasks that are
        // due.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop so a timeout fails with a message instead of going on
        // silently.
        assertTrue("timed out", condition.call());
    }

    static void idle(long millis) throws Exception {
        // Each step advances looper time by 50 ms but sleeps only 5 ms, so idle(3000) is 60 steps:
        // 3000 ms of scheduled time in about 300 ms of real time.
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static View find(View view, String text) {
        // Depth-first: a parent is checked before its children, and the first TextView whose text
        // contains the string wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        // A missing view fails here with the text that was sought, rather than with a null pointer
        // on the click.
        assertNotNull("nothing shows " + text, view);
        view.performClick();
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be open; its decor view is returned so find and tap can search
        // it.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    static String serverList(String route) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8765/ad/" + route).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void splashIsShownThenDismissed() throws Exception {
        final Recorder splash = new Recorder();
        manager.showSplashAd(activity, "+m", container, 3000, splash.as(AdManager.FullscreenListener.class));
        waitUntil(() -> splash.has("onShow"));

        tap(container, "Splash ad splash-main");
        tap(container, "Close");
        idle(100);

        // A tap on the ad and then on Close must give exactly show, click and dismiss, with the
        // splash views removed from the container.
        assertEquals(Arrays.asList("onShow", "onClick", "onDismiss"), splash.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void rewardIsGivenOnlyAfterTheServerVerifiedIt() throws Exception {
        final Recorder reward = new Recorder();
        manager.showRewardAd(activity, "reward-1", false, reward.as(AdManager.RewardVideoListener.class));
        waitUntil(() -> reward.has("onShow"));
        // These three calls come before playback starts.
        assertEquals(Arrays.asList("onLoaded", "onVideoCached", "onShow"), reward.calls);

        // 3000 ms of looper time lets the video reach its end.
        idle(3000);
        assertTrue(reward.calls.toString(), reward.has("onVideoComplete"));
        // The reward arrives after the server has answered, so the test waits for it rather than
        // expecting it at once.
        waitUntil(() -> reward.has("onReward"));
        tap(dialog(), "Close");
        idle(100);

        assertEquals(Arrays.asList("onLoaded", "onVideoCached", "onShow", "onVideoComplete", "onReward", "onClose"), reward.calls);
        String events = serverList("events");
        // The server's event list must hold an entry with "event":3 and the user id set in
        // initialize.
        assertTrue(events, events.contains("\"event\":3") && events.contains("\"userId\":\"user-1\""));
    }

    @Test
    public void rewardRefusedByTheServerIsNotGivenButTheAdCloses() throws Exception {
        // With no user id, the expected calls below end without onReward while the ad still
        // completes and closes.
        manager.setUserId(null);
        final Recorder reward = new Recorder();
        manager.showRewardAd(activity, "reward-1", false, reward.as(AdManager.RewardVideoListener.class));
        waitUntil(() -> reward.has("onShow"));
        idle(3000);
        tap(dialog(), "Close");
        waitUntil(() -> reward.has("onClose"));
        // Extra time so a late onReward would still show up before the check.
        idle(500);

        assertEquals(Arrays.asList("onLoaded", "onVideoCached", "onShow", "onVideoComplete", "onClose"), reward.calls);
    }

    @Test
    public void viewAdLoadsAShowCallbackThatShowsIt() throws Exception {
        final Recorder view = new Recorder();
        manager.showViewAd(activity, "view-1", container, 300, 100, view.as(AdManager.ViewAdListener.class));
        waitUntil(() -> view.has("onLoaded"));
        // The second argument of onLoaded is the callback that puts the ad on screen; nothing
        // shows until show is called.
        AdManager.ShowCallback show = (AdManager.ShowCallback) view.last.get("onLoaded")[1];

        show.show(30);
        tap(container, "Ad view-main");
        tap(container, "Close");
        idle(100);

        // onLoaded's entry ends with the callback's own text, because Recorder logs arguments from
        // index 1.
        assertEquals(Arrays.asList("onLoaded " + show, "onShow", "onClick", "onClose"), view.calls);
    }

    @Test
    public void bannerAdShowsOverThePageUntilClosed() throws Exception {
        final Recorder banner = new Recorder();
        manager.showBannerAd(activity, "popup-1", 300, banner.as(AdManager.BannerListener.class));
        waitUntil(() -> banner.has("onShow"));

        tap(dialog(), "Interstitial ad popup-main");
        tap(dialog(), "Close");
        idle(100);

        assertEquals(Arrays.asList("onLoaded", "onShow", "onClick", "onClose"), banner.calls);
        // After Close, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listAdsComeFromEveryDrawnPlacement() throws Exception {
        final Recorder list = new Recorder();
        manager.loadListAds(activity, "list-1", 300, 6, list.as(AdManager.ListAdListener.class));
        waitUntil(() -> list.has("onLoaded"));
        // The first argument of onLoaded is the list of ads, which Recorder logs only by size.
        @SuppressWarnings("unchecked")
        List<AdManager.ListAd> ads = (List<AdManager.ListAd>) list.last.get("onLoaded")[0];
        assertEquals(6, ads.size());

        ads.get(0).render(container);
        // The prefix matches whichever list ad was rendered.
        tap(container, "List ad list-");
        tap(container, "Close");
        idle(100);

        String id = ads.get(0).getId();
        // The ad's id is removed from later entries so only method names are compared.
        assertEquals(Arrays.asList("onLoaded", "onShow", "onClick", "onClose"), Arrays.asList(
                list.calls.get(0), list.calls.get(1).replace(" ", "").replace(id, ""), list.calls.get(2).replace(" " + id, ""), list.calls.get(3).replace(" " + id, "")));
    }

    @Test
    public void batchAdsPlayTheirVideo() throws Exception {
        final Recorder batch = new Recorder();
        manager.loadBatchAds(activity, "batch-1", 2, batch.as(AdManager.BatchAdListener.class));
        waitUntil(() -> batch.has("onLoaded"));
        @SuppressWarnings("unchecked")
        List<AdManager.BatchAd> ads = (List<AdManager.BatchAd>) batch.last.get("onLoaded")[0];
        // The second of the two ads is used.
        AdManager.BatchAd ad = ads.get(1);

        ad.render(container);
        ad.start();
        idle(1000);
        ad.pause();
        ad.resume();
        idle(3000);

        List<String> calls = new ArrayList<>();
        // subList(1) skips the onLoaded entry, and each remaining entry has the ad's id removed.
        for (String call : batch.calls.subList(1, batch.calls.size())) {
            calls.add(call.replace(" " + ad.getId(), ""));
        }
        assertEquals(2, ads.size());
        // start, pause and resume must each give one matching call, and the 3000 ms that follow
        // let the video finish.
        assertEquals(Arrays.asList("onShow", "onVideoStart", "onVideoPause", "onVideoResume", "onVideoComplete"), calls);
    }

    @Test
    public void nativeAdRendersAndCountsItsClicks() throws Exception {
        final Recorder nativeAd = new Recorder();
        manager.showNativeAd(activity, "native-1", nativeAd.as(AdManager.NativeAdListener.class));
        waitUntil(() -> nativeAd.has("onLoaded"));
        AdManager.NativeAdView view = (AdManager.NativeAdView) nativeAd.last.get("onLoaded")[1];

        view.render(container);
        tap(container, "Native ad native-main");

        // Waits for the click to be logged after onLoaded.
        waitUntil(() -> nativeAd.calls.size() == 2);
        // "1" is the argument the ad reports with its first click.
        assertEquals("onClick 1", nativeAd.calls.get(1));
        // The click must refer to the same object onLoaded handed over.
        assertEquals(nativeAd.last.get("onLoaded")[0], nativeAd.last.get("onClick")[0]);
    }

    @Test
    public void fragmentAdShowsItsContentOnceStarted() throws Exception {
        Fragment holder = manager.getFragmentAd(activity, "fragment-1", new Recorder().as(AdManager.FragmentListener.class));
        // The container needs an id so the fragment transaction can target it.
        container.setId(4242);
        // commitNow attaches the fragment synchronously, before the idle.
        activity.getSupportFragmentManager().beginTransaction().add(4242, holder).commitNow();
        idle(100);

        assertNotNull(find(container, "Content ad content-main"));
    }

    @Test
    public void requestsForUnknownWrongOrEmptyUnitsFail() throws Exception {
        Recorder errors = new Recorder();
        manager.showViewAd(activity, "no-such-unit", container, 1, 1, errors.as(AdManager.ViewAdListener.class));
        manager.showRewardAd(activity, "view-1", false, errors.as(AdManager.RewardVideoListener.class));
        manager.showBannerAd(activity, "bridged-only", 1, errors.as(AdManager.BannerListener.class));

        // The errors are read right after the calls without waiting, so each must be reported
        // during its own call; only the method name and the code, the first two fields, are
        // compared.
        assertEquals(Arrays.asList("onError -10011", "onError -10012", "onError -10013"),
                Arrays.asList(errors.calls.get(0).split(" ")[0] + " " + errors.calls.get(0).split(" ")[1],
                        errors.calls.get(1).split(" ")[0] + " " + errors.calls.get(1).split(" ")[1],
                        errors.calls.get(2).split(" ")[0] + " " + errors.calls.get(2).split(" ")[1]));
    }

    @Test
    public void requestsOffTheMainThreadOrWithoutConfigFail() throws Exception {
        final Recorder offThread = new Recorder();
        Thread thread = new Thread(() -> manager.showViewAd(activity, "view-1", container, 1, 1, offThread.as(AdManager.ViewAdListener.class)));
        thread.start();
        thread.join();
        // The listener is called on the other thread during its call, so after join its first
        // entry is already there.
        assertTrue(offThread.calls.toString(), offThread.calls.get(0).startsWith("onError -10007"));

        AdManager.InstanceHolder.instance = new AdManager();
        final Recorder noConfig = new Recorder();
        // A new manager initialised with an app id the server does not know.
        AdManager.getInstance().initialize(activity, new AdSdkConfig("unknown-app", false, false), null);
        AdManager.getInstance().showViewAd(activity, "view-1", container, 1, 1, noConfig.as(AdManager.ViewAdListener.class));
        // This error comes back later, so the test waits for it.
        waitUntil(() -> !noConfig.calls.isEmpty());
        assertTrue(noConfig.calls.toString(), noConfig.calls.get(0).startsWith("onError -10000"));
    }

    @Test
    public void rewardRequestsTooCloseTogetherFail() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.showRewardAd(activity, "reward-1", false, first.as(AdManager.RewardVideoListener.class));
        manager.showRewardAd(activity, "reward-1", false, second.as(AdManager.RewardVideoListener.class));

        // The second request, made at once after the first, fails during its call.
        assertTrue(second.calls.toString(), second.calls.get(0).startsWith("onError -10003"));
        // The first request may not have called back yet, but if it has, that must not be an
        // error.
        assertTrue(first.calls.isEmpty() || !first.calls.get(0).startsWith("onError"));
    }

    @Test
    public void clicksWarnFromTheWarningLimitAndStopAtTheMaximum() throws Exception {
        final Recorder view = new Recorder();
        manager.showViewAd(activity, "view-1", container, 300, 100, view.as(AdManager.ViewAdListener.class));
        waitUntil(() -> view.has("onLoaded"));
        ((AdManager.ShowCallback) view.last.get("onLoaded")[1]).show(0);

        // The ad was shown after show(0); the first click gives no toast.
        tap(container, "Ad view-main");
        assertEquals(0, ShadowToast.shownToastCount());
        tap(container, "Ad view-main");
        tap(container, "Ad view-main");
        // The second and third clicks each give one toast.
        assertEquals(2, ShadowToast.shownToastCount());
        try {
            tap(container, "Ad view-main");
            fail("the fourth click passed the maximum of 4");
        } catch (IllegalStateException expected) {
            idle(100);
            // The fourth click throws instead of being counted, so exactly three clicks reach the
            // listener.
            assertEquals(3, Collections.frequency(view.calls, "onClick"));
        }
    }

    /** A provider that records the calls made to it and hands them to another, or answers none. */
    private static AdProvider recording(final List<String> calls, final AdProvider target) {
        // Each call's method name is logged before it is forwarded by reflection.
        return (AdProvider) Proxy.newProxyInstance(AdProvider.class.getClassLoader(), new Class<?>[]{AdProvider.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    // With no target, every call returns null, so no answer comes back.
                    return target == null ? null : method.invoke(target, args);
                });
    }

    @Test
    public void splashRetriesOnceWithinItsWindowThenReportsTheError() throws Exception {
        List<String> calls = new ArrayList<>();
        // Wraps the "fourth" loader so the test can count the calls made to it.
        manager.loaders.put("fourth", recording(calls, manager.loaders.get("fourth")));
        final Recorder splash = new Recorder();

        manager.showSplashAd(activity, "splash-no-slot", container, 3000, splash.as(AdManager.FullscreenListener.class));
        waitUntil(() -> !splash.calls.isEmpty());
        // Runs well past the first callback to make sure no later call follows it.
        idle(4000);

        // Exactly two attempts: the first and one retry.
        assertEquals(Arrays.asList("loadSplash", "loadSplash"), calls);
        assertEquals(1, splash.calls.size());
        assertTrue(splash.calls.get(0), splash.calls.get(0).startsWith("onError -40001"));
    }

    @Test
    public void splashThatNeverAnswersTimesOut() throws Exception {
        // A loader that never answers, so only the timeout can end the request.
        manager.loaders.put("fourth", recording(new ArrayList<>(), null));
        final Recorder splash = new Recorder();

        manager.showSplashAd(activity, "+m", container, 1000, splash.as(AdManager.FullscreenListener.class));
        idle(1100);
        // After 1100 ms of looper time nothing has been reported yet.
        assertTrue(splash.calls.isEmpty());
        idle(200);

        // By 1300 ms one error has arrived, and nothing else.
        assertEquals(1, splash.calls.size());
        assertTrue(splash.calls.get(0), splash.calls.get(0).startsWith("onError -10005"));
    }

    @Test
    public void mergeAdsKeepsTheDrawnOrder() {
        AdModels.AdPlacement a = new AdModels.AdPlacement();
        AdModels.AdPlacement b = new AdModels.AdPlacement();
        Pair<String, AdModels.AdPlacement> first = Pair.create("fourth", a);
        Pair<String, AdModels.AdPlacement> second = Pair.create("fifth", b);
        Map<Pair<String, AdModels.AdPlacement>, List<String>> results = new HashMap<>();
        results.put(first, new ArrayList<>(Arrays.asList("a1", "a2")));
        results.put(second, new ArrayList<>(Collections.singletonList("b1")));

        // Draw order a, b, a, b with a holding a1, a2 and b holding b1 gives a1, then b1, then a2;
        // the fourth draw finds b empty and adds nothing.
        List<String> merged = manager.mergeAds(Arrays.asList(first, second, first, second), results);

        assertEquals(Arrays.asList("a1", "b1", "a2"), merged);
        // The map of results ends empty once they are merged.
        assertTrue(results.isEmpty());
    }

    @Test
    public void loadErrorsOfTheSecondNetworkAlsoReportTheCodeInTheirMessage() throws Exception {
        AdModels.AdPlacement second = new AdModels.AdPlacement();
        second.providerKey = "second";
        second.placementId = "2001";
        AdModels.AdPlacement fourth = new AdModels.AdPlacement();
        fourth.providerKey = "fourth";
        fourth.placementId = "reward-main";

        // Both errors carry the same message, with a code after a full-width colon.
        manager.reportLoadError(AdType.REWARD, second, "req-second", 6000, "no fill\uff1a4021");
        manager.reportLoadError(AdType.REWARD, fourth, "req-fourth", 6000, "no fill\uff1a4021");
        // Waits for the later report to appear, then idles so any report still in flight can
        // arrive.
        waitUntil(() -> serverList("errors").contains("req-fourth"));
        idle(200);

        List<String> reported = new ArrayList<>();
        for (Object error : JSON.parseObject(serverList("errors")).getJSONArray("errors")) {
            JSONObject report = (JSONObject) error;
            reported.add(report.getString("requestId") + " " + report.getString("code"));
        }
        // The "second" placement is reported twice, under 6000 and under the code taken from its
        // message, while "fourth" is reported only under 6000.
        assertTrue(reported.toString(), reported.containsAll(Arrays.asList("req-second 6000", "req-second 4021", "req-fourth 6000")));
        assertFalse(reported.toString(), reported.contains("req-fourth 4021"));
    }
}
