package com.n.newssdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.n.newssdk.utils.ContextHolder;

/**
 * Entry point of the news SDK: its settings, the news server's address and the reading reward.
 *
 * The reading reward: when an article opens the SDK calls
 * {@link ReadingCountdownListener#onReadingStart}; the app may then start a countdown through the
 * handler it is given. The countdown runs while the reader scrolls and, at zero, the SDK calls
 * {@link ReadingCountdownListener#onReward}; the app reports the outcome through the reward
 * handler, and the SDK shows it on the countdown view.
 */
public class NewsSdk {

    private static final String VERSION_NAME = "1.6.0";
    /** Manifest meta-data holding the news server's address, and its test environment's. */
    static final String SERVER_URL_KEY = "news_server_url";
    static final String TEST_SERVER_URL_KEY = "news_server_test_url";

    private static final NewsSdk INSTANCE = new NewsSdk();

    private NewsConfig config;
    private String userId;
    private Class<? extends View> countdownViewClass;
    private FrameLayout.LayoutParams countdownLayoutParams;
    private ReadingCountdownListener countdownListener;

    public static NewsSdk getInstance() {
        return INSTANCE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * @param extra not used by this version
     */
    public void init(Context context, NewsConfig config, Object extra) {
        ContextHolder.setContext(context);
        this.config = config;
        this.userId = config.getUserId();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return config == null ? null : config.getAppId();
    }

    public boolean isDebug() {
        return config != null && config.isDebug();
    }

    /** The news server's address from the app's manifest, ending with a slash. */
    public String getServerUrl() {
        Context context = ContextHolder.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.getString(config != null && config.isTest() ? TEST_SERVER_URL_KEY : SERVER_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets up the reading reward's countdown.
     *
     * @param viewClass the countdown view, a TextView with a (Context) constructor; null for the
     *                  SDK's own
     * @param params    where the view sits over the article; null for the SDK's own place
     */
    public void configReadingCountdown(Class<? extends View> viewClass, FrameLayout.LayoutParams params,
                                       ReadingCountdownListener listener) {
        countdownViewClass = viewClass;
        countdownLayoutParams = params;
        countdownListener = listener;
    }

    Class<? extends View> getCountdownViewClass() {
        return countdownViewClass;
    }

    FrameLayout.LayoutParams getCountdownLayoutParams() {
        return countdownLayoutParams;
    }

    ReadingCountdownListener getCountdownListener() {
        return countdownListener;
    }

    public interface ReadingCountdownListener {
        void onReadingStart(ReadingCountdownHandler handler, String newsTitle, String newsUrl, int newsType);

        void onReadingPause(String newsTitle, String newsUrl, int newsType);

        void onReadingEnd(String newsTitle, String newsUrl, int newsType);

        void onReadingResume(ReadingCountdownHandler handler, String newsTitle, String newsUrl, int newsType);

        void onReward(ReadingRewardHandler handler, String newsTitle, String newsUrl, int newsType, Object rewardObject);
    }

    public interface ReadingCountdownHandler {
        /**
         * Shows the countdown on the article. It counts down only while the reader scrolls: each
         * scroll keeps it running for scrollEffectSeconds.
         */
        void startCountdown(int seconds, int scrollEffectSeconds, Object rewardData);
    }

    public interface ReadingRewardHandler {
        /** Shows the reward's outcome on the countdown view. */
        void setRewardResult(boolean success, Object rewardData);
    }
}
