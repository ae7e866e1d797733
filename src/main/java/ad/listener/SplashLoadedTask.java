package ad.listener;

public class SplashLoadedTask implements Runnable
{
    public final SplashCallback outer;

    public SplashLoadedTask(SplashCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
