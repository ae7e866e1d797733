/*
 * Turns a provider's native-ad events into NativeAdListener calls for one request. Load, click and
 * error are logged and reported to EventReporter, and each is then posted to the UI thread as a
 * task, but only while the activity is alive and a listener exists. No click limit is checked
 * here. The error path reports only to EventReporter and not to the store, and the listener gets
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

public class NativeCallback implements AdProvider.ProviderNativeCallback
{
    public final AdManager outer;
    public final String requestId;
    public final String adUnitId;
    public final AdModels.AdPlacement placement;
    public final Activity activity;
    public final AdManager.NativeAdListener listener;

    public NativeCallback(AdManager outer, String requestId, String adUnitId, AdModels.AdPlacement placement, Activity activity, AdManager.NativeAdListener listener)
    {
        this.outer = outer;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onLoaded(AdManager.NativeAdView view)
    {
        Logger.debug(AdManager.TAG, ApiNames.decode(""));

        EventReporter.getInstance().report(requestId, AdType.NATIVE, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 6, 0, null);

        // The load is reported even when no one can receive the view; the view is then not
        // delivered.
        if (!ActivityUtil.isAlive(activity) || null == listener)
        {
            return;
        }

        activity.runOnUiThread(new NativeLoadedTask(this, view));
    }

    @Override
    public void onClick(int count)
    {
        // The count comes from the provider and is passed on to the listener unchanged.
        Logger.debug(AdManager.TAG, ApiNames.decode("") + count);

        EventReporter.getInstance().report(requestId, AdType.NATIVE, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 2, 0, null);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new NativeClickTask(this, count));
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        // Only the event report gets the original message; the listener gets the sanitized one.
        String msg = outer.sanitizeMessage(errorMessage);
        Logger.debug(AdManager.TAG, ApiNames.decode("") + errorCode + ApiNames.decode("") + msg);

        EventReporter.getInstance().report(requestId, AdType.NATIVE, adUnitId, placement.getProviderKey(), placement.getPlacementId(), 4, errorCode, errorMessage);

        if (null != listener)
        {
            if (ActivityUtil.isAlive(activity))
            {
                activity.runOnUiThread(new NativeErrorTask(this, errorCode, msg));
            }
        }
    }
}
