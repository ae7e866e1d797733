package ad.sdk;

import android.view.View;

import ad.listener.AdCallback;

/**
 * Forwards view events tagged with the card's id. b is reported as shown, and d is ignored.
 */
public class CardClickListener extends AdCallback {

    public final CardAdLoader loader;

    public final String adId;

    public CardClickListener(CardAdLoader loader, String adId) {
        this.loader = loader;
        this.adId = adId;
    }

    public void a(View view, int type) {
        loader.callback.onClick(adId);
    }

    public void b(View view, int type) {
        loader.callback.onShow(adId);
    }

    public void c(View view, String message, int code) {
        loader.callback.onError(adId, code, message);
    }

    public void d(View view, float x, float y) {

    }
}
