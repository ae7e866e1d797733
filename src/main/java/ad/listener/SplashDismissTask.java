package ad.listener;

/**
 * Posted by SplashCallback.onDismiss; it calls onDismiss on the listener on the UI thread with the
 * attempt's request id.
 */
public class SplashDismissTask implements Runnable
{
    public final SplashCallback outer;

    public SplashDismissTask(SplashCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onDismiss(outer.requestId);
    }
}
