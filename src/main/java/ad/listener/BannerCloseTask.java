/*
 * Runnable that tells a banner callback's listener the ad closed, passing that callback's request
 * id.
 */
package ad.listener;

public class BannerCloseTask implements Runnable
{
    public final BannerCallback outer;

    public BannerCloseTask(BannerCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClose(outer.requestId);
    }
}
