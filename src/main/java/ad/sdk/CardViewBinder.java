/*
 * Exposes one card item to the caller as an AdManager.ListAd, identified by its generated id.
 * render moves the item's layout view out of any previous parent and makes it the only child of
 * container. destroy invokes renderAd. Reflection failures in either method are printed and not
 * reported.
 */
package ad.sdk;

import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdManager;

import java.lang.reflect.InvocationTargetException;

public class CardViewBinder implements AdManager.ListAd {

    public final CardAdLoader loader;

    public final String adId;
    public final Object adObject;

    public CardViewBinder(CardAdLoader loader, String adId, Object adObject) {
        this.loader = loader;
        this.adId = adId;
        this.adObject = adObject;
    }

    @Override
    public String getId() {
        return adId;
    }

    @Override
    public void render(ViewGroup container) {
        try {
            View view = (View) loader.bridge.getAdViewLayout.invoke(adObject);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);

            // createAdView runs after the view is attached, which is the reverse of the order in
            // ListViewBinder.render.
            loader.bridge.createAdView.invoke(adObject);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            loader.bridge.renderAd.invoke(adObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
