package ad.listener;

/**
 * Runs on the UI thread and hands the ShowCallback to the listener, which then decides when to
 * show or destroy the ad.
 */
public class VideoLoadedTask implements Runnable
{
    public final VideoCallback outer;

    public final AdManager.ShowCallback show;

    public VideoLoadedTask(VideoCallback outer, AdManager.ShowCallback show)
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
