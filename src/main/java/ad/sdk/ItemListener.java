/*
 * Receives the result of one batch load, turns each delivered SDK ad object into an ItemAd with a
 * fresh id, and hands them to the host in one onLoaded call. It also serves as the shared context
 * that every such ItemAd reads its loader, activity and callback from.
 */
package ad.sdk;

import android.app.Activity;

import ad.listener.AdCallback;
import ad.listener.AdManager;
import ad.util.ApiNames;
import ad.util.IdGenerator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ItemListener extends AdCallback {
    public final NativeAdLoader loader;
    public final AdProvider.ProviderBatchAdCallback callback;
    public final Activity activity;

    public ItemListener(NativeAdLoader loader, AdProvider.ProviderBatchAdCallback callback, Activity activity) {
        this.loader = loader;
        this.callback = callback;
        this.activity = activity;
    }

    public void a(Object adRequest) {
        try {
            int errorCode = (Integer) NativeAdLoader.getCreateRequestMethod(loader).invoke(adRequest);
            String errorMessage = (String) NativeAdLoader.getGetRequestMethod(loader).invoke(adRequest);
            // A failed load belongs to no item, so the id passed to the host is null.
            callback.onError(null, errorCode, errorMessage);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void b(List list) {
        // A null list and an empty list are both reported as error -20000 instead of an empty
        // onLoaded.
        if (list == null || list.isEmpty()) {
            callback.onError(null, -20000, ApiNames.get(""));
            return;
        }
        List<AdManager.BatchAd> batchAdList = new ArrayList<>(list.size());
        for (Object item : list) {
            // Example: a list of three objects yields three ItemAds with three different ids, all
            // sharing this listener, delivered in one onLoaded call.
            String adId = IdGenerator.newId();
            batchAdList.add(new ItemAd(this, adId, item));
        }
        callback.onLoaded(batchAdList);
    }
}
