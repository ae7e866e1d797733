/*
 * Runnable that tells a splash callback's listener of a click, passing the callback's request id.
 */
package ad.listener;

public class SplashClickTask implements Runnable
{
    public final SplashCallback outer;

    public SplashClickTask(SplashCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId);
    }
}
