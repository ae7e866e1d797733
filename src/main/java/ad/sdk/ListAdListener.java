/*
 * A per-item playback listener for batch ads that forwards events, tagged with the item's id, to
 * the batch callback. e records the start time, and c reports onSkip only if more than 200 ms have
 * passed since then. If e never ran, startTime is still 0, so any c reports a skip. b appends
 * extra to a fixed message.
 */
package ad.sdk;

import ad.listener.AdCallback;
import ad.util.ApiNames;

public class ListAdListener extends AdCallback {

    public final ListAdLoader loader;

    public final String adId;

    public long startTime = 0L;

    public ListAdListener(ListAdLoader loader, String adId) {
        this.loader = loader;
        this.adId = adId;
    }

    public void e() {
        loader.callback.onVideoStart(adId);
        startTime = System.currentTimeMillis();
    }

    public void f(long total, long current) {

    }

    public void b(int code, int extra) {
        loader.callback.onError(adId, code, ApiNames.decode("\u76d8\u680d\u6b85\u74af\u0184") + extra);
    }

    public void a() {

    }

    public void c() {
        if (System.currentTimeMillis() - startTime > 200L) {
            loader.callback.onSkip(adId);
        }
    }

    public void h() {

    }

    public void d() {
        loader.callback.onVideoComplete(adId);
    }

    public void g() {
        loader.callback.onVideoPause(adId);
    }
}
