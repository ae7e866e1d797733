/*
 * Runnable that tells a video callback's listener of a click, with the callback's request id.
 */
package ad.listener;

public class VideoClickTask implements Runnable
{
    public final VideoCallback outer;

    public VideoClickTask(VideoCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId);
    }
}
