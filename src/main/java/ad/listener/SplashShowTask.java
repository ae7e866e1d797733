package ad.listener;

/**
 * Posted by SplashCallback.onShow; it calls onShow on the listener on the UI thread with the
 * attempt's request id.
 */
public class SplashShowTask implements Runnable
{
    public final SplashCallback outer;

    public SplashShowTask(SplashCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
