package ad.listener;

/**
 * Posted to the UI thread by BannerCallback.onClick; it calls onClick on the listener with the
 * banner's request id.
 */
public class BannerClickTask implements Runnable
{
    public final BannerCallback outer;

    public BannerClickTask(BannerCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId);
    }
}
