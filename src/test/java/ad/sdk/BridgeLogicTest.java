/*
 * Tests the bridge's card and list loaders and the list item listener on their own. The setup
 * fills an AdSdkBridge2 with reflected methods of FakeItem and with FakeListener as every listener
 * type. Each test feeds batches of fake items to a loader through b, then runs the Robolectric
 * main looper forward so the loader's timers fire. Callbacks are dynamic proxies that append to
 * the events list, so each assertion compares a recorded sequence. Timing rests on two clocks: the
 * looper clock, moved by advance, and the real clock, moved by Thread.sleep.
 */
package ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.listener.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridges' own logic, which does not rest on the networks' hidden names: called directly,
 * with fake network SDK objects in the bridge's public fields.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeLogicTest {

    /** A fake network's listener type. */
    public interface FakeListener {
        void onEvent();
    }

    /** A fake network's ad item; the bridge reaches it by the methods in its fields. */
    public static class FakeItem {
        /**
         * Each fake holds its own View, so a test can check by identity which item's view was
         * rendered.
         */
        public final View view;
        public Object listener;

        public FakeItem(View view) {
            this.view = view;
        }

        public void setListener(Object listener) {
            this.listener = listener;
        }

        public void show(Activity activity, Object listener) {
        }

        public void setFlag(boolean flag) {
        }

        public View getView() {
            return view;
        }

        public void touch() {
        }
    }

    /**
     * Only recorder's proxies write here, in call order; each test instance starts with it empty.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private AdSdkBridge2 bridge;

    @Before
    public void fakeNetwork() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new AdSdkBridge2();
        // The bridge posts its timers to this handler, so they run only when advance idles the
        // main looper.
        bridge.mainHandler = new Handler(Looper.getMainLooper());
        bridge.clickListenerClass = FakeListener.class;
        bridge.adViewListenerClass = FakeListener.class;
        bridge.adViewItemClass = FakeListener.class;
        bridge.showRewardVideo = FakeItem.class.getMethod("show", Activity.class, Object.class);
        // Several bridge fields share one fake method: both listener setters store into the same
        // field, and createAdView and renderAd both call the empty touch.
        bridge.setAdViewListener = FakeItem.class.getMethod("setListener", Object.class);
        bridge.setAdItemListener = FakeItem.class.getMethod("setListener", Object.class);
        bridge.setAutoPlay = FakeItem.class.getMethod("setFlag", boolean.class);
        bridge.getAdViewLayout = FakeItem.class.getMethod("getView");
        bridge.createAdView = FakeItem.class.getMethod("touch");
        bridge.renderAd = FakeItem.class.getMethod("touch");
    }

    /** A callback of the given type that records "method size-or-id". */
    private <T> T recorder(Class<T> type) {
        // Records the method name plus the first argument, or that argument's size when it is a
        // List, so onLoaded with three items is written as "onLoaded 3"; returning null suits void
        // callbacks only.
        InvocationHandler handler = (proxy, method, args) -> {
            Object first = args == null ? null : args[0];
            events.add(method.getName() + " " + (first instanceof List ? ((List<?>) first).size() : first));
            return null;
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private List<FakeItem> batch(int size) {
        List<FakeItem> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(new FakeItem(new View(activity)));
        }
        return items;
    }

    /**
     * Moves the looper clock by the given milliseconds and runs each task that falls due in that
     * span; the real clock does not move.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void cardLoaderDeliversAShortFirstBatchWhenItsWindowEndsAndIgnoresLateOnes() throws Exception {
        CardAdLoader loader = new CardAdLoader(bridge, recorder(AdProvider.ProviderListAdCallback.class),
                new ArrayList(), 3, new long[1], activity);

        // A count of 3 with a batch of 2 is not yet full: nothing is sent at 199 ms, and the short
        // batch of 2 goes out exactly at 200 ms.
        loader.b(batch(2));
        advance(199);
        assertEquals(new ArrayList<String>(), events);
        advance(1);
        assertEquals(Arrays.asList("onLoaded 2"), events);

        // Sleeping moves the real clock past the window as well; the batch that arrives afterwards
        // is not added, so items stays at 2.
        Thread.sleep(210);
        loader.b(batch(2));
        advance(500);
        assertEquals(2, loader.items.size());
    }

    @Test
    public void cardLoaderDeliversOnceTheCountIsReachedWithinTheWindow() throws Exception {
        CardAdLoader loader = new CardAdLoader(bridge, recorder(AdProvider.ProviderListAdCallback.class),
                new ArrayList(), 3, new long[1], activity);
        List<FakeItem> first = batch(2);

        // Batches of 2 and 2 make 4 items against a count of 3: the callback receives 3, while
        // items keeps all 4.
        loader.b(first);
        loader.b(batch(2));
        advance(500);

        assertEquals(Arrays.asList("onLoaded 3"), events);
        assertEquals(4, loader.items.size());
        AdManager.ListAd ad = (AdManager.ListAd) loader.items.get(0);
        FrameLayout container = new FrameLayout(activity);
        // Rendering reaches the view through getAdViewLayout, which here is getView, so the first
        // item's own View must become the container's child.
        ad.render(container);
        assertSame(first.get(0).view, container.getChildAt(0));
    }

    @Test
    public void listLoaderDeliversAFullFirstBatchAtOnce() {
        ListAdLoader loader = new ListAdLoader(bridge, recorder(AdProvider.ProviderBatchAdCallback.class),
                new ArrayList(), 2, new long[1]);

        // A batch that meets the count of 2 is sent at once, without running the looper; the later
        // advance checks that no timer sends it a second time.
        loader.b(batch(2));
        assertEquals(Arrays.asList("onLoaded 2"), events);
        advance(300);

        assertEquals(Arrays.asList("onLoaded 2"), events);
        assertEquals(2, loader.items.size());
    }

    @Test
    public void listLoaderCancelsTheFirstBatchsTimerWhenALaterBatchReachesTheCount() {
        ListAdLoader loader = new ListAdLoader(bridge, recorder(AdProvider.ProviderBatchAdCallback.class),
                new ArrayList(), 2, new long[1]);

        // Two single items reach the count of 2 together; a next-task time of zero means the first
        // batch's timer was taken off the looper.
        loader.b(batch(1));
        loader.b(batch(1));

        assertEquals(Arrays.asList("onLoaded 2"), events);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void listItemReportsACloseOnlyMoreThan200MsAfterItStarted() throws Exception {
        ListAdLoader loader = new ListAdLoader(bridge, recorder(AdProvider.ProviderBatchAdCallback.class),
                new ArrayList(), 1, new long[1]);
        ListAdListener item = new ListAdListener(loader, "ad-1");

        // The listener times the close with the wall clock.
        item.e();
        Thread.sleep(100);
        // A close 100 ms after the start is dropped; the close at 250 ms, past the 200 ms limit,
        // is reported as onSkip with the item's id.
        item.c();
        Thread.sleep(150);
        item.c();

        assertEquals(Arrays.asList("onVideoStart ad-1", "onSkip ad-1"), events);
    }
}
