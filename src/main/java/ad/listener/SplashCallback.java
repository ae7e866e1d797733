/*
 * Turns a provider's splash events for one attempt into FullscreenListener calls posted on the UI
 * thread. timedOut and the timeout runnable come from retrySplashAd: once the timeout has fired,
 * later events are still reported but no longer forwarded. Before that, each forwarded event
 * removes the timeout. retryable makes sure an attempt retries at most once. An error may start a
 * new attempt through retrySplashAd with the same overall deadline and container and one try less,
 * as long as the retry window is still open; otherwise the error goes to the listener.
 */
package ad.listener;

import android.app.Activity;
import android.view.ViewGroup;

import ad.log.Logger;
import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.type.AdType;
import ad.util.ActivityUtil;
import ad.util.ApiNames;
import ad.util.IdGenerator;

public class SplashCallback implements AdProvider.LoadErrorCallback
{
    public final AdManager outer;
    /**
     * Shared with retrySplashAd. Show, click, dismiss and a started retry clear it, so later
     * errors do not retry again.
     */
    public final boolean[] retryable;
    public final String requestId;
    public final String adUnitId;
    public final AdModels.AdPlacement placement;
    /**
     * Set by the timeout runnable in retrySplashAd; from then on this callback forwards nothing.
     */
    public final boolean[] timedOut;
    public final Runnable timeoutTask;
    public final AdManager.FullscreenListener listener;
    public final Activity activity;
    public final int[] clickCount;
    /**
     * Attempts left, including this one. A retry needs this to be above 1.
     */
    public final int maxRetries;
    /**
     * Absolute time after which no retry starts: the moment the config was ready plus 1000 ms.
     */
    public final long retryDeadline;
    public final ViewGroup container;
    /**
     * Absolute end of the whole splash budget, passed on unchanged to retries so that each retry
     * gets less time.
     */
    public final long deadline;

    public SplashCallback(AdManager outer, boolean[] retryable, String requestId, String adUnitId, AdModels.AdPlacement placement, boolean[] timedOut, Runnable timeoutTask, AdManager.FullscreenListener listener, Activity activity, int[] clickCount, int maxRetries, long retryDeadline, ViewGroup container, long deadline)
    {
        this.outer = outer;
        this.retryable = retryable;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.timedOut = timedOut;
        this.timeoutTask = timeoutTask;
        this.listener = listener;
        this.activity = activity;
        this.clickCount = clickCount;
        this.maxRetries = maxRetries;
        this.retryDeadline = retryDeadline;
        this.container = container;
        this.deadline = deadline;
    }

    @Override
    public void onClick()
    {
        // The click is counted, checked against the limits and reported even after a timeout; only
        // forwarding stops.
        outer.checkAdLimit(activity, ++ clickCount[0]);

        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        retryable[0] = false;

        EventReporter.getInstance().report(requestId, AdType.SPLASH, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 2, 0, null);

        if (timedOut[0])
        {
            return;
        }

        outer.handler.removeCallbacks(timeoutTask);
        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new SplashClickTask(this));
            }
        }
    }

    @Override
    public void onShow()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        // A shown splash can no longer retry, even if an error follows.
        retryable[0] = false;

        EventReporter.getInstance().report(requestId, AdType.SPLASH, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 1, 0, null);

        if (timedOut[0])
        {
            return;
        }

        outer.handler.removeCallbacks(timeoutTask);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new SplashShowTask(this));
            }
        }
    }

    @Override
    public void onDismiss()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        // A dismissed splash can no longer retry.
        retryable[0] = false;

        if (timedOut[0])
        {
            return;
        }

        outer.handler.removeCallbacks(timeoutTask);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new SplashDismissTask(this));
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        // Errors are always reported to the store and EventReporter, even after a timeout, before
        // the timedOut check.
        String msg = outer.sanitizeMessage(errorMessage);
        Logger.debug(AdManager.TAG, ApiNames.decode("") + errorCode + ApiNames.decode("") + msg);
        outer.reportLoadError(AdType.SPLASH, placement, requestId, errorCode, errorMessage);

        EventReporter.getInstance().report(requestId, AdType.SPLASH, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 4, errorCode, errorMessage);

        if (timedOut[0])
        {
            return;
        }

        outer.handler.removeCallbacks(timeoutTask);

        // Example: showSplashAd starts with maxRetries 2. An error 600 ms after the config was
        // ready retries with maxRetries 1, and that attempt's timeLeft is whatever remains before
        // the deadline.
        if (retryable[0] && 1 < maxRetries && System.currentTimeMillis() < retryDeadline)
        {
            retryable[0] = false;
            outer.retrySplashAd(activity, IdGenerator.newId(), adUnitId, container, deadline, listener, maxRetries - 1, retryDeadline);
        }
        else if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new SplashErrorTask(this, errorCode, msg));
            }
        }
    }
}
