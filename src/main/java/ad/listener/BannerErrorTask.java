package ad.listener;

/**
 * Posted by BannerCallback.onError; it carries the error code and the sanitized message to the
 * listener on the UI thread, with the request id.
 */
public class BannerErrorTask implements Runnable
{
    public final BannerCallback outer;

    public final int code;

    public final String message;

    public BannerErrorTask(BannerCallback outer, int code, String message)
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
