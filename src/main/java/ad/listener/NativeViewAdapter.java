package ad.listener;

import android.view.ViewGroup;

/**
 * Wraps the provider's view: getRequestId returns the id of the native request, and render passes
 * the container straight to the provider's view.
 */
public class NativeViewAdapter implements AdManager.NativeAdView
{
    public final NativeLoadedTask task;

    public NativeViewAdapter(NativeLoadedTask task)
    {
        this.task = task;
    }

    @Override
    public String getRequestId()
    {
        return task.outer.requestId;
    }

    @Override
    public void render(ViewGroup container)
    {
        task.nativeAd.render(container);
    }
}
