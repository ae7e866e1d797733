/*
 * Turns a provider's reward-video events for one attempt into RewardVideoListener calls posted on
 * the UI thread. Most events end the attempt's pending state: they clear retryable, reset
 * AdManager.requesting and remove the 10 s timeout. A reward is either delivered at once or, when
 * verification is on, only after RewardVerifyHandler hears the server accept it. Because the close
 * may then have to wait for that answer, the completed, dismissed and verifyAnswered flags decide
 * whether this callback or the handler sends onClose. An early error can start a second attempt
 * through retryRewardAd; the last error resets the manager's throttle.
 */
package ad.listener;

import android.app.Activity;

import ad.codec.JsonEncoder;
import ad.log.Logger;
import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.type.AdType;
import ad.util.ActivityUtil;
import ad.util.ApiNames;
import ad.util.IdGenerator;
import ad.util.NetworkClient;

public class RewardCallback implements AdProvider.ProviderRewardCallback
{
    public final AdManager outer;
    /**
     * Shared with retryRewardAd. Clearing it on any event ensures an attempt starts at most one
     * retry.
     */
    public final boolean[] retryable;
    /**
     * The 10 s timeout posted by retryRewardAd; every event removes it from the manager's handler.
     */
    public final Runnable timeoutTask;
    public final String requestId;
    public final String adUnitId;
    public final AdModels.AdPlacement placement;
    public final AdManager.RewardVideoListener listener;
    public final Activity activity;
    public final int[] clickCount;
    /**
     * Attempts left, including this one. A retry is only possible while this is above 1.
     */
    public final int maxRetries;
    /**
     * Absolute time after which no retry starts; it comes from requestRewardAd as the request time
     * plus 1000 ms.
     */
    public final long retryDeadline;
    public final boolean toast;

    /**
     * Set by onReward. With verification on, it holds back onClose until the server has answered.
     */
    public boolean completed;
    /**
     * Set by RewardVerifyHandler after any answer or failure from the verification request.
     */
    public boolean verifyAnswered;
    /**
     * Set by onSkip. A close that comes after a skip but without a reward is reported to the store
     * as error -9999.
     */
    public boolean skipRequested;
    /**
     * Set by onClose so that RewardVerifyHandler knows the ad is already gone when its answer
     * arrives.
     */
    public boolean dismissed;
    /**
     * RewardVerifyHandler delivers a close only while this is false.
     */
    public boolean closeReported;

    public RewardCallback(AdManager outer, boolean[] retryable, Runnable timeoutTask, String requestId, String adUnitId, AdModels.AdPlacement placement, AdManager.RewardVideoListener listener, Activity activity, int[] clickCount, int maxRetries, long retryDeadline, boolean toast)
    {
        this.outer = outer;
        this.retryable = retryable;
        this.timeoutTask = timeoutTask;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.listener = listener;
        this.activity = activity;
        this.clickCount = clickCount;
        this.maxRetries = maxRetries;
        this.retryDeadline = retryDeadline;
        this.toast = toast;

        completed = false;
        verifyAnswered = false;
        skipRequested = false;
        dismissed = false;
        closeReported = false;
    }

    @Override
    public void onClose()
    {
        dismissed = true;
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        retryable[0] = false;
        outer.requesting = false;
        outer.handler.removeCallbacks(timeoutTask);

        // With verification on, a completed ad is closed only after the verification has answered
        if ((!completed || !outer.store.getSettings().isRewardVerifyEnabled() || verifyAnswered) && null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardCloseTask(this));
            }
        }

        // A close after a skip without a reward is reported to the store only, with code -9999;
        // the listener is not told.
        if (!completed && skipRequested)
        {
            outer.reportLoadError(AdType.REWARD, placement, requestId, -9999, null);
        }
    }

    @Override
    public void onLoaded()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        // A loaded ad ends the pending state, so a later error no longer retries.
        retryable[0] = false;
        outer.requesting = false;
        outer.handler.removeCallbacks(timeoutTask);

        EventReporter.getInstance().report(requestId, AdType.REWARD, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 6, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardLoadedTask(this));
            }
        }
    }

    @Override
    public void onVideoCached()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardCachedTask(this));
            }
        }
    }

    @Override
    public void onReward()
    {
        // completed is set before the verification request starts, so a close arriving meanwhile
        // waits for the answer.
        completed = true;
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        retryable[0] = false;
        outer.requesting = false;
        outer.handler.removeCallbacks(timeoutTask);
        EventReporter.getInstance().report(requestId, AdType.REWARD, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 3, 0, null);

        // Notifies the reward
        Runnable doCallback = new RewardNotifyTask(this);

        // If verification is enabled, the reward is notified after the server accepted it
        if (outer.store.getSettings().isRewardVerifyEnabled())
        {
            // The payload holds the user id (empty when none is set), the request id, the ad type,
            // the unit, the provider key, the placement id and event code 3.
            String json = JsonEncoder.encode(new StringBuilder().append(ApiNames.decode(""))
                    .append(outer.config.getUserId() == null ? "" : outer.config.getUserId()).append(ApiNames.decode("")).append(requestId)
                    .append(ApiNames.decode("")).append(AdType.REWARD).append(ApiNames.decode("")).append(adUnitId).append(ApiNames.decode(""))
                    .append(placement.getProviderKey()).append(ApiNames.decode("")).append(placement.getPlacementId()).append(ApiNames.decode("")).append(3).toString());

            // The handler is built with the activity's main looper, and the reward task runs only
            // if the server accepts.
            NetworkClient.getInstance().post(null, SdkCore.getInstance().getServerUrl() + ApiNames.decode(""), null, null, json.getBytes(), ApiNames.decode(""), new RewardVerifyHandler(this, activity.getMainLooper(), doCallback));
        }
        else
        {
            // Without verification the reward is delivered right away.
            doCallback.run();
        }
    }

    @Override
    public void onSkip()
    {
        skipRequested = true;
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        retryable[0] = false;
        outer.requesting = false;
        outer.handler.removeCallbacks(timeoutTask);

        EventReporter.getInstance().report(requestId, AdType.REWARD, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 5, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardSkipTask(this));
            }
        }
    }

    @Override
    public void onVideoComplete()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        retryable[0] = false;
        outer.requesting = false;

        outer.handler.removeCallbacks(timeoutTask);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardCompleteTask(this));
            }
        }
    }

    @Override
    public void onClick()
    {
        // The click limit is checked before the request state is cleared, so failing the check
        // leaves the timeout posted.
        outer.checkAdLimit(activity, ++ clickCount[0]);

        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        retryable[0] = false;
        outer.requesting = false;
        outer.handler.removeCallbacks(timeoutTask);
        EventReporter.getInstance().report(requestId, AdType.REWARD, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 2, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardClickTask(this));
            }
        }
    }

    @Override
    public void onShow()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        retryable[0] = false;
        outer.requesting = false;
        outer.handler.removeCallbacks(timeoutTask);

        EventReporter.getInstance().report(requestId, AdType.REWARD, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 1, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new RewardShowTask(this));
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        String msg = outer.sanitizeMessage(errorMessage);
        Logger.debug(AdManager.TAG, ApiNames.decode("") + errorCode + ApiNames.decode("") + msg);
        outer.reportLoadError(AdType.REWARD, placement, requestId, errorCode, errorMessage);
        outer.handler.removeCallbacks(timeoutTask);

        EventReporter.getInstance().report(requestId, AdType.REWARD, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 4, errorCode, errorMessage);

        // Example: a first attempt (maxRetries 2) failing within 1000 ms of the request retries
        // under a new request id with maxRetries 1. An error on that second attempt goes to the
        // listener.
        if (retryable[0] && 1 < maxRetries && System.currentTimeMillis() < retryDeadline)
        {
            retryable[0] = false;
            outer.retryRewardAd(activity, IdGenerator.newId(), adUnitId, toast, listener, maxRetries - 1, retryDeadline);
        }
        else
        {
            // A final error resets lastRequestTime to 0, so the next reward request is not held
            // back by the 5 s spacing.
            outer.lastRequestTime = 0L;
            outer.requesting = false;

            if (null != listener)
            {
                if (ActivityUtil.isAlive(activity))
                {
                    activity.runOnUiThread(new RewardErrorTask(this, errorCode, msg));
                }
            }
        }
    }
}
