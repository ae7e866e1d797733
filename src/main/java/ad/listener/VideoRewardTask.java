package ad.listener;

public class VideoRewardTask implements Runnable
{
    public final VideoCallback outer;

    public VideoRewardTask(VideoCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId);
    }
}
