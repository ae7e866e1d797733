package ad.listener;

/**
 * Posted by VideoCallback.onShow; it calls onShow on the listener with the request id.
 */
public class VideoShowTask implements Runnable
{
    public final VideoCallback outer;

    public VideoShowTask(VideoCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
