/*
 * Handles the close-style events for one card item. a detaches the item's layout view from
 * whatever parent holds it, then reports onClose with the card id. b and c are ignored. If
 * reflection fails, the failure is printed and onClose is not reported.
 */
package ad.sdk;

import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdCallback;

import java.lang.reflect.InvocationTargetException;

public class CardCloseListener extends AdCallback {

    public final CardAdLoader loader;

    public final Object adObject;
    public final String adId;

    public CardCloseListener(CardAdLoader loader, Object adObject, String adId) {
        this.loader = loader;
        this.adObject = adObject;
        this.adId = adId;
    }

    public void a(int error, String message) {
        try {
            View view = (View) loader.bridge.getAdViewLayout.invoke(adObject);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            loader.callback.onClose(adId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void b() {

    }

    public void c() {

    }
}
