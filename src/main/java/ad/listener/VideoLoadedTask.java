package ad.listener;

public class VideoLoadedTask implements Runnable
{
    public final VideoCallback outer;

    public VideoLoadedTask(VideoCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
