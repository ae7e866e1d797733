package ad.listener;

/**
 * Posted when a splash error is final; it passes the code and the sanitized message to the
 * listener on the UI thread.
 */
public class SplashErrorTask implements Runnable
{
    public final SplashCallback outer;

    public final int code;

    public final String message;

    public SplashErrorTask(SplashCallback outer, int code, String message)
    {
        this.outer = outer;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run()
    {
        outer.listener.onError(outer.requestId, code, message);
    }
}
