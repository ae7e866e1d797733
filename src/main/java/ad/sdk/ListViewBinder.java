/*
 * Exposes one batch item as an AdManager.BatchAd, identified by its generated id. render invokes
 * createAdView, then fetches the item's layout view, detaches it from any parent and makes it the
 * only child of container. destroy invokes renderAd. Reflection failures are printed and not
 * reported.
 */
package ad.sdk;

import android.view.View;
import android.view.ViewGroup;

import ad.listener.AdManager;

import java.lang.reflect.InvocationTargetException;

public class ListViewBinder implements AdManager.BatchAd {

    public final ListAdLoader loader;

    public final String adId;
    public final Object adObject;

    public ListViewBinder(ListAdLoader loader, String adId, Object adObject) {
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
            // createAdView runs before the view is fetched, whereas CardViewBinder invokes it
            // after attaching.
            loader.bridge.createAdView.invoke(adObject);
            View view = (View) loader.bridge.getAdViewLayout.invoke(adObject);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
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

    /**
     * Start, pause, resume and stop do nothing for these items.
     */
    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }

}
