/*
 * Turns a provider's banner events into BannerListener calls for one request. Each event is
 * logged, and all except close are reported to EventReporter with the request, unit and placement.
 * The event is then posted to the UI thread through a small task class, but only when a listener
 * exists and the activity is alive. Clicks go up in a counter and are checked against the click
 * limits first. Errors are also reported to the store via reportLoadError, and the listener gets
 * the sanitized message.
 */
package ad.listener;

import android.app.Activity;

import ad.log.Logger;
import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.type.AdType;
import ad.util.ActivityUtil;
import ad.util.ApiNames;

public class BannerCallback implements AdProvider.FeedErrorCallback
{
    public final AdManager outer;
    public final String requestId;
    public final String adUnitId;
    public final AdModels.AdPlacement placement;
    public final AdManager.BannerListener listener;
    public final Activity activity;
    /**
     * One-element array created by loadBannerAd, so the count survives across the click events of
     * this banner.
     */
    public final int[] clickCount;

    public BannerCallback(AdManager outer, String requestId, String adUnitId, AdModels.AdPlacement placement, AdManager.BannerListener listener, Activity activity, int[] clickCount)
    {
        this.outer = outer;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.listener = listener;
        this.activity = activity;
        this.clickCount = clickCount;
    }

    @Override
    public void onClick()
    {
        // Pre-increment means the first click checks 1. When the maximum is reached, checkAdLimit
        // fails before the click is reported or forwarded.
        outer.checkAdLimit(activity, ++ clickCount[0]);
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        EventReporter.getInstance().report(requestId, AdType.BANNER, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 2, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new BannerClickTask(this));
            }
        }
    }

    @Override
    public void onShow()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        EventReporter.getInstance().report(requestId, AdType.BANNER, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 1, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new BannerShowTask(this));
            }
        }
    }

    @Override
    public void onClose()
    {
        // Closes are logged and forwarded but not reported to EventReporter.
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new BannerCloseTask(this));
            }
        }
    }

    @Override
    public void onLoaded()
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        EventReporter.getInstance().report(requestId, AdType.BANNER, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 6, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new BannerLoadedTask(this));
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        // The sanitized text is what the listener gets; the store and the event report get the
        // provider's original message.
        String msg = outer.sanitizeMessage(errorMessage);
        Logger.debug(AdManager.TAG, ApiNames.decode("") + errorCode + ApiNames.decode("") + msg);
        outer.reportLoadError(AdType.BANNER, placement, requestId, errorCode, errorMessage);
        EventReporter.getInstance().report(requestId, AdType.BANNER, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 4, errorCode, errorMessage);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new BannerErrorTask(this, errorCode, msg));
            }
        }
    }
}
