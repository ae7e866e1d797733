package ad.listener;

/**
 * Posted by VideoCallback.onError; it passes the code and the sanitized message to the listener on
 * the UI thread with the request id.
 */
public class VideoErrorTask implements Runnable
{
    public final VideoCallback outer;

    public final int code;

    public final String message;

    public VideoErrorTask(VideoCallback outer, int code, String message)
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
