package ad.listener;

/**
 * Posted to the UI thread by BannerCallback.onShow; it calls onShow on the listener with the
 * banner's request id.
 */
public class BannerShowTask implements Runnable
{
    public final BannerCallback outer;

    public BannerShowTask(BannerCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
