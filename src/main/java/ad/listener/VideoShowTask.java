package ad.listener;

public class VideoShowTask implements Runnable
{
    public final VideoCallback outer;

    public final AdManager.ShowCallback show;

    public VideoShowTask(VideoCallback outer, AdManager.ShowCallback show)
    {
        this.outer = outer;
        this.show = show;
    }

    @Override
    public void run()
    {
        outer.listener.onLoaded(outer.requestId, show);
    }
}
