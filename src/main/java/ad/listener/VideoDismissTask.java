package ad.listener;

public class VideoDismissTask implements Runnable
{
    public final VideoCallback outer;

    public VideoDismissTask(VideoCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClose(outer.requestId);
    }
}
