package ad.listener;

public class BannerLoadTask implements Runnable
{
    public final BannerCallback outer;

    public BannerLoadTask(BannerCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
