/*
 * Shows one article, fetched by id from the news API, with its ad underneath, and drives the
 * reading-reward countdown. onCreate reads the title, url and type from the intent, starts
 * watching scrolls, loads the article and calls the listener's onReadingStart with
 * countdownHandler. Every resume after the first, every pause and the destroy send resume, pause
 * and end. startCountdown adds the countdown view and posts tick every second on the main looper.
 * tick counts down only while the last scroll is within the scroll-effect window, and at zero
 * calls onReward with rewardHandler, whose result replaces the countdown text.
 */
package com.n.newssdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.n.newssdk.net.NewsApi;
import com.n.newssdk.widget.views.AdFrameLayout;
import com.n.newssdk.widget.views.Toolbar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;

import news.ad.AdLoaderCallback;
import news.report.AdReporter;

/**
 * The article screen, with the channel's ad under the article. Reading is reported to the reading
 * reward's listener: start when the article opens, pause and resume with the screen, end when it
 * closes. A countdown started through the handler runs only while the reader scrolls, each scroll
 * keeping it running for the given seconds; at zero the listener is asked for the reward, once.
 */
public class NewsDetailActivity extends Activity {

    /**
     * Intent keys for the article's id, title, url and type, read in onCreate.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_URL = "url";
    static final String EXTRA_TYPE = "type";

    /**
     * A main-looper handler, so tick and its view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String title;
    private String url;
    private int type;
    private boolean resumedBefore;

    private TextView countdownView;
    /**
     * Seconds left; drops by one per tick, but only while a recent scroll counts.
     */
    private int remainingSeconds;
    /**
     * How long after a scroll the countdown keeps counting.
     */
    private long scrollEffectMillis;
    /**
     * -1 means no scroll since the countdown started, so ticks change nothing until the reader
     * scrolls.
     */
    private long lastScrollTime = -1;
    private Object rewardData;
    /**
     * True from startCountdown until tick reaches zero; onResume uses it to repost the tick.
     */
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With a 3 s scroll effect, a scroll at time T lets every tick before T+3 s count
            // down; later ticks only reschedule.
            if (lastScrollTime >= 0 && SystemClock.uptimeMillis() - lastScrollTime < scrollEffectMillis) {
                remainingSeconds--;
                countdownView.setText(getString(R.string.newssdk_countdown, remainingSeconds));
            }
            // Checked even when no count happened, so the tick keeps polling each second until
            // zero. A countdown started at 0 or less rewards on its first tick.
            if (remainingSeconds > 0) {
                handler.postDelayed(this, 1000);
                return;
            }
            // Cleared before onReward so a later resume does not repost the tick; nothing else
            // reposts it, so the reward is asked for once per countdown.
            counting = false;
            NewsSdk.ReadingCountdownListener listener = NewsSdk.getInstance().getCountdownListener();
            if (listener != null) {
                listener.onReward(rewardHandler, title, url, type, rewardData);
            }
        }
    };

    private final NewsSdk.ReadingCountdownHandler countdownHandler = new NewsSdk.ReadingCountdownHandler() {
        @Override
        public void startCountdown(int seconds, int scrollEffectSeconds, Object data) {
            // Ignored once the screen is destroyed, so no view is added and no tick is posted to a
            // closed screen.
            if (isDestroyed()) {
                return;
            }
            showCountdownView();
            remainingSeconds = seconds;
            scrollEffectMillis = scrollEffectSeconds * 1000L;
            rewardData = data;
            // A new countdown ignores earlier scrolls and waits for the next one before counting.
            lastScrollTime = -1;
            countdownView.setText(getString(R.string.newssdk_countdown, remainingSeconds));
            counting = true;
            // Removing the pending tick first keeps a restart from running two ticks at once.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    };

    private final NewsSdk.ReadingRewardHandler rewardHandler = new NewsSdk.ReadingRewardHandler() {
        @Override
        public void setRewardResult(boolean success, Object data) {
            // The countdown view exists here when this comes through tick's onReward, because
            // startCountdown creates it before tick is posted.
            countdownView.setText(success ? R.string.newssdk_reward_success : R.string.newssdk_reward_failed);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        url = getIntent().getStringExtra(EXTRA_URL);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);

        Toolbar toolbar = findViewById(R.id.news_detail_toolbar);
        toolbar.setToolBarTxt(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.news_item_title)).setText(title);
        ViewTreeObserver scrollObserver = findViewById(R.id.news_detail_scroll).getViewTreeObserver();
        scrollObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Every scroll in the scroll view's tree stamps the time that tick compares
                // against.
                lastScrollTime = SystemClock.uptimeMillis();
            }
        });
        // Loaded asynchronously; the reading start below is reported without waiting for the
        // article.
        loadArticle(getIntent().getStringExtra(EXTRA_ID));

        NewsSdk.ReadingCountdownListener listener = NewsSdk.getInstance().getCountdownListener();
        if (listener != null) {
            listener.onReadingStart(countdownHandler, title, url, type);
        }
    }

    private void loadArticle(String id) {
        NewsApi.get("article", Collections.singletonMap("id", id), new NewsApi.Callback() {
            @Override
            public void onResult(JSONObject article) {
                // The reply can arrive after the screen has closed, so it is dropped then.
                if (isDestroyed()) {
                    return;
                }
                TextView text = findViewById(R.id.news_detail_text);
                // A null article means the load failed; the text shows the failure message and no
                // ad is shown.
                if (article == null) {
                    text.setText(R.string.newssdk_load_failed);
                    return;
                }
                // Paragraphs are joined with a blank line between them.
                text.setText(TextUtils.join("\n\n", article.getJSONArray("paragraphs")));
                ImageLoader.getInstance().displayImage(article.getString("image"),
                        (ImageView) findViewById(R.id.news_item_image));
                // The ad block appears only when the article carries an ad object.
                if (article.containsKey("ad")) {
                    showAd(article.getJSONObject("ad"));
                }
            }
        });
    }

    /** The ad under the article, which reports its exposure each time it comes on screen. */
    private void showAd(final JSONObject ad) {
        AdFrameLayout adFrame = findViewById(R.id.news_detail_ad);
        adFrame.setVisibility(View.VISIBLE);
        ((TextView) adFrame.findViewById(R.id.news_ad_title)).setText(
                getString(R.string.newssdk_ad_label) + " · " + ad.getString("title"));
        adFrame.setAdVisibilityCallBack(new AdFrameLayout.AdVisibilityCallBack() {
            @Override
            public void onVisible(View view) {
                // Reports the ad's id, read from its JSON, each time the frame becomes visible.
                AdReporter.report(new AdLoaderCallback() {
                    @Override
                    public String getAdId() {
                        return ad.getString("id");
                    }
                });
            }
        });
    }

    /** Adds the configured countdown view, or the SDK's own, over the article. */
    private void showCountdownView() {
        // Created once per screen; later countdowns reuse the same view.
        if (countdownView != null) {
            return;
        }
        NewsSdk sdk = NewsSdk.getInstance();
        FrameLayout.LayoutParams params = sdk.getCountdownLayoutParams();
        // A configured class must be a TextView with a public constructor taking a Context; if it
        // cannot be built, this throws.
        if (sdk.getCountdownViewClass() != null) {
            try {
                countdownView = (TextView) sdk.getCountdownViewClass().getConstructor(Context.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("countdown view " + sdk.getCountdownViewClass(), e);
            }
        } else {
            countdownView = (TextView) getLayoutInflater().inflate(R.layout.news_countdown, null);
        }
        // Without configured params, the view sits in the bottom-end corner with the SDK's margin
        // on every side.
        if (params == null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.newssdk_countdown_margin);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            params.setMargins(margin, margin, margin, margin);
        }
        ((FrameLayout) findViewById(R.id.news_detail_root)).addView(countdownView, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removed the tick, so a running countdown is reposted here, and the interrupted
        // second starts over.
        if (counting) {
            handler.postDelayed(tick, 1000);
        }
        NewsSdk.ReadingCountdownListener listener = NewsSdk.getInstance().getCountdownListener();
        // The first resume follows onCreate, which already reported the start, so only later
        // resumes send onReadingResume.
        if (resumedBefore && listener != null) {
            listener.onReadingResume(countdownHandler, title, url, type);
        }
        resumedBefore = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is hidden; counting stays true so onResume can
        // repost it.
        handler.removeCallbacks(tick);
        NewsSdk.ReadingCountdownListener listener = NewsSdk.getInstance().getCountdownListener();
        if (listener != null) {
            listener.onReadingPause(title, url, type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so it never runs on the destroyed screen.
        handler.removeCallbacks(tick);
        NewsSdk.ReadingCountdownListener listener = NewsSdk.getInstance().getCountdownListener();
        if (listener != null) {
            listener.onReadingEnd(title, url, type);
        }
    }
}
