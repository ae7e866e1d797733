/*
 * End-to-end tests of the news plugin, driven through a HostExample whose output goes to an
 * in-memory buffer instead of standard output. Steps are single-quoted JSON, which fastjson
 * accepts, and the tests assert on the printed lines: returns, callbacks and screen dumps. A local
 * news server is started once for the class, and news.init runs before every test. Some checks
 * also read the SDK singletons directly, or ask the server how many ad exposures it has recorded.
 */
package com.n.uniplugin;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.n.newssdk.NewsSdk;
import com.n.newssdk.R;
import com.n.uniplugin.widget.CountdownView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import example.HostExample;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The news jobs, played through the host's example as the host calls the module and component. */
@RunWith(RobolectricTestRunner.class)
public class NewsModuleTest {

    /**
     * The article opened by tapping the soldering kits headline in the tech channel; the reading
     * callbacks report it as newsUrl.
     */
    private static final String ARTICLE = "http://127.0.0.1:8765/news/article?id=t1";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * JUnit builds a new test object for each test, so every test gets a fresh host, page and
     * modules. The print stream autoflushes into printed.
     */
    private final HostExample host = new HostExample().printTo(new PrintStream(printed, true));

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(StandInServer.PORT);
    }

    @Before
    public void init() throws Exception {
        play("{'call': 'news.init', 'args': [{'appId': 'news-test', 'userId': 'u-1'}]}");
    }

    /** Plays the steps and returns what the host printed for them. */
    private List<String> play(String... steps) throws Exception {
        // Clearing the buffer first means only the lines printed by these steps are returned. The
        // host itself settles 100 ms after each step.
        printed.reset();
        for (String step : steps) {
            host.play(JSON.parseObject(step));
        }
        // If nothing was printed, split yields one empty string, so the list holds a single empty
        // element rather than none.
        return new ArrayList<>(Arrays.asList(printed.toString("UTF-8").split("\n")));
    }

    /**
     * The joined screen serves both for contains checks and as the assertion message, so a failure
     * shows the whole dump.
     */
    private static String screen(List<String> lines) {
        return String.join("\n", lines);
    }

    @Test
    public void versions() throws Exception {
        List<String> lines = play("{'call': 'news.pluginVersion'}", "{'call': 'news.sdkVersion'}");

        // Each non-void JS method prints exactly one return line, in call order.
        assertEquals(Arrays.asList("return news.pluginVersion 2.1.0", "return news.sdkVersion " + NewsSdk.getVersionName()), lines);
    }

    @Test
    public void setupWithTestUsesTheTestServerAndTheImageLoader() throws Exception {
        play("{'call': 'news.setup', 'args': [{'appId': 'news-test', 'test': true}]}");

        assertTrue(NewsSdk.getInstance().getServerUrl().endsWith("/test/news/"));
        assertTrue(ImageLoader.getInstance().isInited());
        // The one-second wait lets the portal load its channels from the server before the dump;
        // with the test flag, the Technology tab must still appear.
        String screen = screen(play("{'call': 'news.startNews', 'args': [{'title': 'T'}]}", "{'wait': 1000}", "{'screen': true}"));
        assertTrue(screen, screen.contains("\"Technology\""));
    }

    @Test
    public void startNewsOpensThePortalOnTheChannel() throws Exception {
        String screen = screen(play("{'call': 'news.startNews', 'args': [{'title': 'Town news', 'channel': 'sports'}]}",
                "{'wait': 1000}", "{'screen': true}"));

        // The dump's first line names the foreground activity, so this checks that startNews
        // brought the portal to the front.
        assertTrue(screen, screen.startsWith("screen " + NewsPortalActivity.class.getName()));
        assertTrue(screen, screen.contains("toolbar_text \"Town news\""));
        assertTrue(screen, screen.contains("\"River rowing club opens to beginners\""));
        // Soldering kits is a tech headline, so its absence shows that only the sports channel's
        // list was loaded.
        assertFalse(screen, screen.contains("soldering kits"));
    }

    @Test
    public void listAndArticleAdsReportTheirExposureWithTheUserId() throws Exception {
        play("{'call': 'news.setUserId', 'args': ['u-exposure']}",
                "{'call': 'news.startNews', 'args': [{'title': 'T', 'channel': 'tech'}]}", "{'wait': 1000}",
                "{'scroll': 10}", "{'wait': 500}");
        // A 10-pixel scroll of the tech list is expected to make the server record one exposure of
        // its ad for u-exposure.
        assertEquals(1, exposures());

        // Opening the article and scrolling it 1000 pixels should report the article's ad as a
        // second exposure under the same user.
        play("{'tap': 'soldering kits'}", "{'wait': 1000}", "{'scroll': 1000}", "{'wait': 500}");
        assertEquals(2, exposures());
    }

    /** How many exposures of the tech channel's ad the news server has from user u-exposure. */
    private static int exposures() throws Exception {
        String exposures;
        try (InputStream in = new URL("http://127.0.0.1:8765/news/ad/exposures").openStream()) {
            exposures = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Counts occurrences of the exact JSON record by splitting on it. The -1 limit keeps
        // trailing empty pieces, so a match at the very end still counts; for example, splitting
        // "XaX" on X gives three pieces, meaning two matches.
        return exposures.split("\\{\"appId\":\"news-test\",\"id\":\"news-ad-tech\",\"userId\":\"u-exposure\"}", -1).length - 1;
    }

    @Test
    public void showNewsOverlaysTheChannelAndHideNewsHidesIt() throws Exception {
        // hideNews with nothing shown must not fail, and the text checked at the end is absent at
        // the start.
        assertFalse(screen(play("{'call': 'news.hideNews'}", "{'screen': true}")).contains("59244"));

        String shown = screen(play("{'call': 'news.showNews', 'args': [{'channel': 'culture', 'margins': [0, 0, 0, 0]}]}",
                "{'wait': 1000}", "{'screen': true}"));
        assertTrue(shown, shown.contains("\"Choir sings in the old railway tunnel\""));
        // The overlay shows a single channel's list without the tab strip.
        assertFalse(shown, shown.contains("news_tabs"));

        String hidden = screen(play("{'call': 'news.hideNews'}", "{'screen': true}"));
        assertFalse(hidden, hidden.contains("Choir"));

        // Showing again with a different channel is expected to bring back the first overlay:
        // culture content, no Technology tab, and the text from the start present at most once, so
        // no second overlay is stacked.
        String again = screen(play("{'call': 'news.showNews', 'args': [{'channel': 'tech', 'margins': [0, 0, 0, 0]}]}",
                "{'wait': 1000}", "{'screen': true}"));
        assertTrue(again, again.contains("Choir"));
        assertFalse(again, again.contains("Technology"));
        assertEquals(again, again.indexOf("59244"), again.lastIndexOf("59244"));
    }

    @Test
    public void newsComponentShowsThePortalInThePage() throws Exception {
        String screen = screen(play("{'component': 'news', 'width': 600, 'height': 800}", "{'wait': 1000}", "{'screen': true}"));

        // The component lives in the host's page, so the page activity stays in front and the
        // portal with its tech content renders inside it.
        assertTrue(screen, screen.startsWith("screen example.HostExample$PageActivity"));
        assertTrue(screen, screen.contains("\"Technology\""));
        assertTrue(screen, screen.contains("\"Town library lends out soldering kits\""));
    }

    @Test
    public void readingCountdownRunsWhileScrollingAndRewardsOnce() throws Exception {
        play("{'call': 'news.configReadingCountdown', 'args': [{'color': '#FFFFFF', 'bgColor': '#000000', 'layout': 'top', 'margins': [0, 0, 0, 0]}]}",
                "{'call': 'news.startNews', 'args': [{'title': 'T', 'channel': 'tech'}]}", "{'wait': 1000}");
        // Opening the article makes exactly one callback, onReadingStart, on the JSCallback given
        // to configReadingCountdown; the host prints every later invocation under that same call
        // name.
        List<String> opened = play("{'tap': 'soldering kits'}", "{'wait': 500}");
        assertEquals(Arrays.asList("callback news.configReadingCountdown {\"newsUrl\":\"" + ARTICLE
                + "\",\"event\":\"onReadingStart\",\"newsType\":0}"), opened);

        String other = screen(play("{'call': 'news.startCountdown', 'args': [{'newsUrl': 'http://127.0.0.1:8765/news/article?id=t2'}]}",
                "{'screen': true}"));
        // A startCountdown for an article other than the open one shows no countdown view.
        assertFalse(other, other.contains("CountdownView"));

        // With no scrolling for three seconds, the countdown stays at 2 s: it advances only while
        // the page scrolls.
        String still = screen(play("{'call': 'news.startCountdown', 'args': [{'newsUrl': '" + ARTICLE + "', 'countdownSeconds': 2, 'scrollEffectSeconds': 1, 'rewardData': 7}]}",
                "{'wait': 3000}", "{'screen': true}"));
        // The two spaces after the class name come from printViews putting the view's empty id
        // between them.
        assertTrue(still, still.contains("CountdownView  \"Reward in 2 s\""));

        // Two scrolls a second apart, with scrollEffectSeconds 1, are expected to carry the two
        // seconds down to zero. onReward must come once and carry rewardData 7 back.
        List<String> rewarded = play("{'scroll': 20}", "{'wait': 1000}", "{'scroll': 20}", "{'wait': 3000}");
        assertEquals(Arrays.asList("callback news.configReadingCountdown {\"newsUrl\":\"" + ARTICLE
                + "\",\"event\":\"onReward\",\"newsType\":0,\"rewardData\":7}"), rewarded);

        // A reward result for another URL is ignored, so the view still reads zero.
        String ignored = screen(play("{'call': 'news.setRewardResult', 'args': [{'newsUrl': 'elsewhere', 'success': true}]}", "{'screen': true}"));
        assertTrue(ignored, ignored.contains("\"Reward in 0 s\""));
        String result = screen(play("{'call': 'news.setRewardResult', 'args': [{'newsUrl': '" + ARTICLE + "', 'success': true}]}", "{'screen': true}"));
        assertTrue(result, result.contains("CountdownView  \"Reward received\""));
        // Going back from the article reports onReadingEnd as the first printed line.
        assertTrue(play("{'back': true}").get(0).contains("\"event\":\"onReadingEnd\""));
    }

    @Test
    public void emptyCountdownOptionsUseTheDefaultView() throws Exception {
        // Empty options mean all defaults. No waits are needed between the tap and startCountdown,
        // because the host settles after every step.
        play("{'call': 'news.configReadingCountdown', 'args': [{}]}",
                "{'call': 'news.startNews', 'args': [{'title': 'T', 'channel': 'tech'}]}", "{'wait': 1000}",
                "{'tap': 'soldering kits'}", "{'call': 'news.startCountdown', 'args': [{'newsUrl': '" + ARTICLE + "'}]}");

        String screen = screen(play("{'screen': true}"));
        // The default countdown is a plain TextView starting at 10 seconds, not a CountdownView.
        assertTrue(screen, screen.contains("TextView  \"Reward in 10 s\""));
        assertFalse(screen, screen.contains("CountdownView"));
    }

    @Test
    public void countdownAndRewardCallsWithoutHandlersDoNothing() throws Exception {
        // Built directly, the module has no WXSDKInstance and no reading callback from
        // configReadingCountdown. Both calls must return quietly and leave mNewsUrl unset.
        NewsModule module = new NewsModule();

        module.startCountdown(JSON.parseObject("{'newsUrl': '" + ARTICLE + "'}"));
        module.setRewardResult(JSON.parseObject("{'newsUrl': '" + ARTICLE + "', 'success': true}"));

        assertNull(module.mNewsUrl);
    }
}
