/*
 * Receives video events for one batch item, through the proxy that ItemAd.render passes to
 * bindViewMethod, and forwards them to the host with that item's id. The methods a, b, c, d, j and
 * k have empty bodies and report nothing.
 */
package ad.sdk;

import android.view.View;
import android.widget.ImageView;

import ad.listener.AdCallback;

import java.lang.reflect.InvocationTargetException;

public class ItemImageCallback extends AdCallback {
    public final ItemAd itemAd;
    public final ImageView imageView;

    public ItemImageCallback(ItemAd itemAd, ImageView imageView) {
        this.itemAd = itemAd;
        this.imageView = imageView;
    }

    public void e() {
        // INVISIBLE hides the icon but keeps its space, so the layout does not shift when the
        // video starts.
        imageView.setVisibility(View.INVISIBLE);
        itemAd.listener.callback.onVideoStart(itemAd.id);
    }

    public void f() {
        itemAd.listener.callback.onVideoPause(itemAd.id);
    }

    public void g() {
        itemAd.listener.callback.onVideoResume(itemAd.id);
    }

    public void h() {
        itemAd.listener.callback.onVideoComplete(itemAd.id);
        try {
            // Makes the same call as ItemAd.destroy, after the host has already been told of
            // completion.
            NativeAdLoader.getGetPositionMethod(itemAd.listener.loader).invoke(itemAd.item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void i(Object adRequest) {
        try {
            int errorCode = (Integer) NativeAdLoader.getCreateRequestMethod(itemAd.listener.loader).invoke(adRequest);
            String errorMessage = (String) NativeAdLoader.getGetRequestMethod(itemAd.listener.loader).invoke(adRequest);
            // This error carries the item id, unlike a load error from ItemListener.a, which
            // reports a null id.
            itemAd.listener.callback.onError(itemAd.id, errorCode, errorMessage);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void a() {

    }

    public void b() {

    }

    public void c() {

    }

    public void d(int progress) {

    }

    public void j() {

    }

    public void k() {

    }
}
