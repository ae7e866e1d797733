package ad.listener;

/**
 * Posted by NativeCallback.onError; it passes the code and the sanitized message to the listener
 * on the UI thread with the request id.
 */
public class NativeErrorTask implements Runnable
{
    public final NativeCallback outer;

    public final int code;

    public final String message;

    public NativeErrorTask(NativeCallback outer, int code, String message)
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
