/*
 * Runs 200 ms after a short first batch and reports the collected items if there are still fewer
 * than count.
 */
package ad.sdk;

public class ListLoadTimeoutTask implements Runnable {

    public final ListAdLoader loader;

    public ListLoadTimeoutTask(ListAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.items.size() < loader.count) {
            loader.callback.onLoaded(loader.items);
        }
    }
}
