/*
 * Runnable that tells a banner callback's listener the ad loaded, passing that callback's request
 * id.
 */
package ad.listener;

public class BannerLoadedTask implements Runnable
{
    public final BannerCallback outer;

    public BannerLoadedTask(BannerCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onLoaded(outer.requestId);
    }
}
