/*
 * Runnable that tells a video callback's listener the ad closed, with the callback's request id.
 */
package ad.listener;

public class VideoCloseTask implements Runnable
{
    public final VideoCallback outer;

    public VideoCloseTask(VideoCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClose(outer.requestId);
    }
}
