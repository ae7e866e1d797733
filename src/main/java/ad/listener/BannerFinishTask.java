package ad.listener;

public class BannerFinishTask implements Runnable
{
    public final BannerCallback outer;

    public BannerFinishTask(BannerCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onLoaded(outer.requestId);
    }
}
