/*
 * Receives call-to-action events for one batch item, through the proxy that ItemAd.render installs
 * with setItemDataMethod, and forwards them to the host with that item's id.
 */
package ad.sdk;

import android.widget.Button;

import ad.listener.AdCallback;

import java.lang.reflect.InvocationTargetException;

public class ItemButtonCallback extends AdCallback {
    public final ItemAd itemAd;
    public final Button button;

    public ItemButtonCallback(ItemAd itemAd, Button button) {
        this.itemAd = itemAd;
        this.button = button;
    }

    public void a() {
        itemAd.listener.callback.onShow(itemAd.id);
    }

    public void b() {
        itemAd.listener.callback.onClick(itemAd.id);
    }

    public void c(Object adRequest) {
        try {
            // Code and message are read from the SDK error object with the two handles that every
            // error callback here uses.
            int errorCode = (Integer) NativeAdLoader.getCreateRequestMethod(itemAd.listener.loader).invoke(adRequest);
            String errorMessage = (String) NativeAdLoader.getGetRequestMethod(itemAd.listener.loader).invoke(adRequest);
            itemAd.listener.callback.onError(itemAd.id, errorCode, errorMessage);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void d() {
        // Refreshes the label through bindButtonText, which reads the item's readiness and type
        // again.
        NativeAdLoader.bindButtonText(itemAd.listener.loader, button, itemAd.item);
    }
}
