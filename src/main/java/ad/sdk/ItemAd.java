/*
 * Wraps one ad object delivered by a batch load and exposes it to the host through the
 * AdManager.BatchAd interface. Every lifecycle call and every render step reaches the ad only
 * through Method and Class handles stored on the NativeAdLoader that the shared ItemListener
 * carries, so NativeAdLoader.init must have run first. render inflates a layout found by resource
 * name and has NativeAdLoader.bindAdView fill it. It then swaps the layout into the container. For
 * ads whose type value is 2, it also installs proxy listeners built from ItemButtonCallback and
 * ItemImageCallback and binds the ad view with an options object. Reflection failures are printed
 * and otherwise ignored.
 */
package ad.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import ad.listener.AdManager;
import ad.util.ApiNames;
import ad.util.ProxyHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ItemAd implements AdManager.BatchAd {
    /**
     * Shared by every ItemAd from the same load. It supplies the loader, the activity used for
     * inflation and resource lookup, and the host callback that ItemButtonCallback and
     * ItemImageCallback report to.
     */
    public final ItemListener listener;
    /**
     * Generated by IdGenerator in ItemListener.b and passed to every host callback, so the host
     * can tell the items of one batch apart.
     */
    public final String id;
    /**
     * The SDK's own ad object from the delivered list. It is the receiver of every reflected call
     * on this item and is never replaced.
     */
    public final Object item;

    public ItemAd(ItemListener listener, String id, Object item) {
        this.listener = listener;
        this.id = id;
        this.item = item;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void stop() {
        try {
            // Invokes the handle stored in getActionMethod on the item with no arguments. The
            // return value is discarded and reflection failures are only printed, so stop never
            // throws them to the host.
            NativeAdLoader.getGetActionMethod(listener.loader).invoke(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            // start, pause, resume and destroy follow the same pattern, each invoking a different
            // stored no-argument method on the item.
            NativeAdLoader.getGetTitleMethod(listener.loader).invoke(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            // ItemImageCallback.h invokes the same handle after reporting video completion, so
            // destroy and that event make the same call on the item.
            NativeAdLoader.getGetPositionMethod(listener.loader).invoke(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            NativeAdLoader.getGetIconMethod(listener.loader).invoke(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            NativeAdLoader.getGetDescriptionMethod(listener.loader).invoke(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(ViewGroup container) {
        // The layout is looked up by name at runtime through Resources.getIdentifier, so the host
        // app must ship a layout with that name; a missing name resolves to 0.
        int resId = NativeAdLoader.resolveLayoutIdentifier(listener.loader, listener.activity, ApiNames.get(""));
        // Inflated with attachToRoot false, so the container supplies layout params but the view
        // is added only after binding, below.
        View itemView = LayoutInflater.from(listener.activity).inflate(resId, container, false);
        // Fills the fresh view before it replaces the container's contents. Because each render
        // inflates a new layout, bindAdView always starts from an empty cover frame.
        NativeAdLoader.bindAdView(listener.loader, listener.activity, itemView, item);

        // Drops whatever an earlier render left in the container, so it holds only this item's
        // view.
        container.removeAllViews();
        container.addView(itemView);

        // Stays 0 if the reflective read below fails, which skips the type-2 wiring.
        int adType = 0;
        try {
            // Reads the same value that bindAdView uses to choose its type-2 styling, so both
            // decisions agree for one item.
            adType = (Integer) NativeAdLoader.getGetAdDataMethod(listener.loader).invoke(item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Only type 2 gets the proxy listeners and the bindViewMethod call; other types rely on
        // the renderMethod call made inside bindAdView.
        if (2 == adType) {
            View adChoice = itemView.findViewById(NativeAdLoader.resolveIdentifier(listener.loader, listener.activity, ""));
            ImageView adIcon = itemView.findViewById(NativeAdLoader.resolveIdentifier(listener.loader, listener.activity, ApiNames.get("")));
            Button adCallToAction = itemView.findViewById(NativeAdLoader.resolveIdentifier(listener.loader, listener.activity, ApiNames.get("")));
            // Both callbacks hold this ItemAd, giving them the id, item and listener they report
            // through. The button callback also keeps the button so it can refresh its label
            // later.
            ItemButtonCallback buttonCallback = new ItemButtonCallback(this, adCallToAction);
            ItemImageCallback imageCallback = new ItemImageCallback(this, adIcon);
            try {
                Map<String, String> methodMapping = new HashMap<String, String>(4);
                methodMapping.put(ApiNames.get(""), "");
                methodMapping.put(ApiNames.get(""), "");
                methodMapping.put(ApiNames.get(""), "");
                methodMapping.put(ApiNames.get(""), "");

                Map<String, Class<?>[]> parameterMapping = new HashMap<String, Class<?>[]>(1);

                parameterMapping.put("", new Class<?>[]{Object.class});
                // The proxy implements itemListenerClass, the exact parameter type that
                // setItemDataMethod was looked up with in init.
                Object buttonClickListener = Proxy.newProxyInstance(buttonCallback.getClass().getClassLoader(),
                        new Class<?>[]{NativeAdLoader.getItemListenerClass(listener.loader)},
                        new ProxyHandler(buttonCallback, methodMapping, parameterMapping));

                NativeAdLoader.getSetItemDataMethod(listener.loader).invoke(item, buttonClickListener);

                // A fresh options object is made per render. All seven setters run on it before
                // resumeMethod turns it into the view-parameter object.
                Object adSize = NativeAdLoader.getNativeAdOptionsClass(listener.loader).newInstance();
                NativeAdLoader.getSetAspectMethod(listener.loader).invoke(adSize, 1);
                NativeAdLoader.getSetClickableMethod(listener.loader).invoke(adSize, false);
                NativeAdLoader.getSetVisibleMethod(listener.loader).invoke(adSize, false);
                NativeAdLoader.getActivateMethod(listener.loader).invoke(adSize, true);
                NativeAdLoader.getDeactivateMethod(listener.loader).invoke(adSize, false);
                NativeAdLoader.getSetEnabledMethod(listener.loader).invoke(adSize, false);
                NativeAdLoader.getPauseMethod(listener.loader).invoke(adSize, true);

                // The result must be an instance of viewParamClass, because bindViewMethod was
                // looked up with that class as its second parameter type.
                Object viewParams = NativeAdLoader.getResumeMethod(listener.loader).invoke(adSize);
                Map<String, String> methodMapping1 = new HashMap<String, String>(11);
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");
                methodMapping1.put(ApiNames.get(""), "");

                Map<String, Class<?>[]> parameterMapping1 = new HashMap<String, Class<?>[]>(1);

                parameterMapping1.put("", new Class<?>[]{Object.class});
                // Implements adFormatClass, the third parameter type of bindViewMethod, so this
                // proxy can be passed there.
                Object imageLoadedListener = Proxy.newProxyInstance(imageCallback.getClass().getClassLoader(),
                        new Class<?>[]{NativeAdLoader.getAdFormatClass(listener.loader)},
                        new ProxyHandler(imageCallback, methodMapping1, parameterMapping1));

                // adChoice goes where bindViewMethod expects an adBannerViewClass instance, so the
                // view found under that resource name must be of that SDK type.
                NativeAdLoader.getBindViewMethod(listener.loader).invoke(item, adChoice, viewParams, imageLoadedListener);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
