/*
 * Turns a provider's interstitial events for one request into ViewAdListener calls posted on the
 * UI thread. On load the listener receives a ShowCallback; if no live listener can take it, it is
 * destroyed so the loaded ad does not linger. Show, click and error are reported to EventReporter;
 * close is only forwarded. Clicks are checked against the limits, and the count starts again at 0
 * on every show. Errors are also reported to the store, and the listener gets the sanitized
 * message.
 */
package ad.listener;

import android.app.Activity;

import ad.log.Logger;
import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.type.AdType;
import ad.util.ActivityUtil;
import ad.util.ApiNames;

public class VideoCallback implements AdProvider.ProviderVideoCallback
{
    public final AdManager outer;
    public final String requestId;
    public final String adUnitId;
    public final AdModels.AdPlacement placement;
    public final Activity activity;
    public final AdManager.ViewAdListener listener;
    public final int[] clickCount;

    public VideoCallback(AdManager outer, String requestId, String adUnitId, AdModels.AdPlacement placement, Activity activity, AdManager.ViewAdListener listener, int[] clickCount)
    {
        this.outer = outer;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.activity = activity;
        this.listener = listener;
        this.clickCount = clickCount;
    }

    @Override
    public void onLoaded(AdManager.ShowCallback callback)
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        EventReporter.getInstance().report(requestId, AdType.INTERSTITIAL, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 6, 0, null);

        // Without a live activity or a listener the ShowCallback is destroyed, because nothing
        // else holds it.
        if (ActivityUtil.isAlive(activity))
        {
            if (null != listener)
            {
                activity.runOnUiThread(new VideoLoadedTask(this, callback));
            }
            else
            {
                callback.destroy();
            }
        }
        else
        {
            callback.destroy();
        }
    }

    @Override
    public void onShow()
    {
        // Starting the count again means the click limits apply to each showing and not to the
        // whole request.
        clickCount[0] = 0;
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        EventReporter.getInstance().report(requestId, AdType.INTERSTITIAL, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 1, 0, null);
        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new VideoShowTask(this));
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
                activity.runOnUiThread(new VideoCloseTask(this));
            }
        }
    }

    @Override
    public void onClick()
    {
        // Pre-increment means the first click after a show checks 1. When the maximum is reached,
        // checkAdLimit fails before reporting.
        outer.checkAdLimit(activity, ++ clickCount[0]);
        Logger.debug(AdManager.TAG, ApiNames.decode(""));
        EventReporter.getInstance().report(requestId, AdType.INTERSTITIAL, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 2, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new VideoClickTask(this));
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        // The listener gets the sanitized message; the store and EventReporter get the original.
        String msg = outer.sanitizeMessage(errorMessage);
        Logger.debug(AdManager.TAG, ApiNames.decode("") + errorCode + ApiNames.decode("") + msg);
        outer.reportLoadError(AdType.INTERSTITIAL, placement, requestId, errorCode, errorMessage);
        EventReporter.getInstance().report(requestId, AdType.INTERSTITIAL, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 4, errorCode, errorMessage);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new VideoErrorTask(this, errorCode, msg));
            }
        }
    }
}
