/*
 * Collects the items that the library delivers for loadBatchAds and wraps each one in a
 * ListViewBinder. The caller gets the list when count items have arrived, or when the 200 ms
 * timeout fires after a short first batch. For each item, b registers a ListAdListener proxy for
 * playback events and a ListClickListener proxy for view events, both tagged with a fresh
 * IdGenerator id, and turns autoplay on. items and loadTimes come from AdSdkBridge2.loadBatchAds
 * and are read by ListLoadTimeoutTask.
 */
package ad.sdk;

import ad.listener.AdCallback;
import ad.util.IdGenerator;
import ad.util.ApiNames;
import ad.util.ProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAdLoader extends AdCallback {

    public final AdSdkBridge2 bridge;
    public final AdProvider.ProviderBatchAdCallback callback;
    public final List items;
    public final int count;
    /**
     * A single-element array. Element 0 holds the arrival time of the first batch, and 0 means
     * none has arrived.
     */
    public final long[] loadTimes;
    // One timeout task per loader: Handler.removeCallbacks matches by instance, so a later batch
    // that reaches count removes the task that the first batch posted.
    public final Runnable timeoutTask = new ListLoadTimeoutTask(this);

    public ListAdLoader(AdSdkBridge2 bridge, AdProvider.ProviderBatchAdCallback callback, List items, int count, long[] loadTimes) {
        this.bridge = bridge;
        this.callback = callback;
        this.items = items;
        this.count = count;
        this.loadTimes = loadTimes;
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
            // The timeout is posted only when the first batch is short. Example: with count 4, a
            // first batch of 4 reports inside the loop and posts no task.
            if (list.size() < count) {
                bridge.mainHandler.postDelayed(timeoutTask, 200L);
            }
        } else if (System.currentTimeMillis() >= loadTimes[0] + 200L){
            return;
        }

        for (Object item : list) {

            String adId = IdGenerator.newId();

            AdCallback subCallback = new ListAdListener(this, adId);
            AdCallback viewCallback = new ListClickListener(this, adId);

            try {
                Map<String, String> adItemMethods = new HashMap<>(8);

                adItemMethods.put(ApiNames.decode("/0H5:9/R/=:"), "a");
                adItemMethods.put(ApiNames.decode("/0H5:9/Y,,/,"), "b");
                adItemMethods.put(ApiNames.decode("/0H5:9/]:K*=,*N2=%"), "c");
                adItemMethods.put(ApiNames.decode("/0H5:9/]:N=)+9:"), "d");
                adItemMethods.put(ApiNames.decode("/0H5:9/]:[/0*50)9N2=%"), "e");
                adItemMethods.put(ApiNames.decode("/0N,/7,9++I.:=*9"), "f");
                adItemMethods.put(ApiNames.decode("/0H5:9/]:[/1.29*9"), "g");
                adItemMethods.put(ApiNames.decode("/0[25;3L9*,%"), "h");

                Object adItemCb = Proxy.newProxyInstance(subCallback.getClass().getClassLoader(), new Class[]{bridge.adViewItemClass}, new ProxyHandler(subCallback, adItemMethods));
                bridge.setAdItemListener.invoke(item, adItemCb);
                // Autoplay is set after the item listener is registered. If an earlier invoke
                // throws, the whole block is skipped, but the item is still added.
                bridge.setAutoPlay.invoke(item, true);

                Map<String, String> viewMethods = new HashMap<>(4);

                viewMethods.put(ApiNames.decode("/0]:[25;39:"), "a");
                viewMethods.put(ApiNames.decode("/0]:K6/'"), "b");
                viewMethods.put(ApiNames.decode("/0L90:9,X=52"), "c");
                viewMethods.put(ApiNames.decode("/0L90:9,K);;9++"), "d");

                Object adViewCb = Proxy.newProxyInstance(viewCallback.getClass().getClassLoader(), new Class[]{bridge.adViewListenerClass}, new ProxyHandler(viewCallback, viewMethods));
                bridge.setAdViewListener.invoke(item, adViewCb);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            items.add(new ListViewBinder(this, adId, item));

            if (count == items.size()) {
                // Unlike CardAdLoader, onLoaded is reported before the timeout task is removed.
                callback.onLoaded(items);
                bridge.mainHandler.removeCallbacks(timeoutTask);
            }
        }
    }
}
