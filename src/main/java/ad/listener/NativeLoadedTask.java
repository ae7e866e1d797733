package ad.listener;

/**
 * Runs on the UI thread and wraps the provider's view in NativeViewAdapter, so the listener sees
 * this request's id on it.
 */
public class NativeLoadedTask implements Runnable
{
    public final NativeCallback outer;
    public final AdManager.NativeAdView nativeAd;

    public NativeLoadedTask(NativeCallback outer, AdManager.NativeAdView nativeAd)
    {
        this.outer = outer;
        this.nativeAd = nativeAd;
    }

    @Override
    public void run()
    {
        outer.listener.onLoaded(outer.requestId, new NativeViewAdapter(this));
    }
}
