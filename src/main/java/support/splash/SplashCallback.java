package support.splash;

import com.ads.uniplugin.SplashActivity;

import adsdk.api.AdSdk;

/**
 * The splash screen's listener: it ends the screen with the unit id, code and message (0 when the
 * ad was dismissed, the error's code otherwise), and once the ad shows it keeps the unit id, which
 * the screen returns if it closes on coming back from a pause.
 */
public class SplashCallback implements AdSdk.SplashAdListener {

    private final SplashActivity activity;

    public SplashCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShown(String sid) {
        activity.pendingMessage = sid;
    }

    /** The click leaves for the ad's page; the screen closes when the user comes back. */
    @Override
    public void onAdClicked(String sid) {
    }

    @Override
    public void onAdDismissed(String sid) {
        SplashActivity.forwardResult(activity, sid, 0, null);
    }

    @Override
    public void onAdError(String sid, int errorCode, String errorMessage) {
        SplashActivity.forwardResult(activity, sid, errorCode, errorMessage);
    }
}
