/*
 * Collects the feed objects that the library delivers for loadListAds and wraps each one in a
 * CardViewBinder. The caller gets the list when count items have arrived, or when the 200 ms
 * timeout fires after a short first batch. For each item, b registers two proxies under a fresh
 * IdGenerator id: one routes close-style events to CardCloseListener, and one routes view events
 * to CardClickListener. items and loadTimes come from AdSdkBridge2.loadListAds, and
 * CardLoadTimeoutTask reads them too.
 */
package ad.sdk;

import android.app.Activity;

import ad.listener.AdCallback;
import ad.util.IdGenerator;
import ad.util.ApiNames;
import ad.util.ProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdLoader extends AdCallback {

    public final AdSdkBridge2 bridge;
    public final AdProvider.ProviderListAdCallback callback;
    public final List items;
    public final int count;
    /**
     * A single-element array. Element 0 holds the arrival time of the first batch, and 0 means
     * none has arrived.
     */
    public final long[] loadTimes;
    public final Activity activity;
    // One timeout task per loader: Handler.removeCallbacks matches by instance, so a later batch
    // that reaches count removes the task that the first batch posted.
    public final Runnable timeoutTask = new CardLoadTimeoutTask(this);

    public CardAdLoader(AdSdkBridge2 bridge, AdProvider.ProviderListAdCallback callback, List items, int count, long[] loadTimes, Activity activity) {
        this.bridge = bridge;
        this.callback = callback;
        this.items = items;
        this.count = count;
        this.loadTimes = loadTimes;
        this.activity = activity;
    }

    public void a(int code, String message) {
        callback.onError(null, code, message);
    }

    public void b(List list) {
        if (list == null || list.isEmpty()) {
            callback.onError(null, -30002, ApiNames.decode("\u93fd\u9995\ua21f\uac54"));
            return;
        }

        // The first batch starts a 200 ms window; later batches after it are ignored
        if (0 == loadTimes[0]) {
            loadTimes[0] = System.currentTimeMillis();
            // The timeout is posted only when the first batch is short. Example: with count 3, a
            // first batch of 2 posts the timeout; a batch of 1 within 200 ms makes the size 3,
            // which cancels the timeout and reports onLoaded. A first batch of 3 reports inside
            // the loop and posts nothing.
            if (list.size() < count) {
                bridge.mainHandler.postDelayed(timeoutTask, 200L);
            }
        } else if (System.currentTimeMillis() >= loadTimes[0] + 200L){
            return;
        }

        for (Object item : list) {

            String adId = IdGenerator.newId();

            CardCloseListener subCallback = new CardCloseListener(this, item, adId);

            try {
                Map<String, String> clickMethods = new HashMap<>(3);

                clickMethods.put(ApiNames.decode("/0K929;*9:"), "a");
                clickMethods.put(ApiNames.decode("/0[=0;92"), "b");
                clickMethods.put(ApiNames.decode("/0L98)+9"), "c");

                // A reflection failure here is only printed, and the item is still wrapped and
                // added below.
                Object rewardMethod = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{bridge.clickListenerClass}, new ProxyHandler(subCallback, clickMethods));
                bridge.showRewardVideo.invoke(item, activity, rewardMethod);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            AdCallback viewCallback = new CardClickListener(this, adId);

            try {
                Map<String, String> viewMethods = new HashMap<>(4);

                viewMethods.put(ApiNames.decode("/0]:[25;39:"), "a");
                viewMethods.put(ApiNames.decode("/0]:K6/'"), "b");
                viewMethods.put(ApiNames.decode("/0L90:9,X=52"), "c");
                viewMethods.put(ApiNames.decode("/0L90:9,K);;9++"), "d");

                Object adViewCb = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{bridge.adViewListenerClass}, new ProxyHandler(viewCallback, viewMethods));
                bridge.setAdViewListener.invoke(item, adViewCb);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            items.add(new CardViewBinder(this, adId, item));

            // onLoaded is reported from inside the loop at the moment the size reaches count
            // exactly.
            if (count == items.size()) {
                bridge.mainHandler.removeCallbacks(timeoutTask);
                callback.onLoaded(items);
            }
        }
    }
}
