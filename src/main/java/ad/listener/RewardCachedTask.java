/*
 * Runnable that tells a reward callback's listener the video is cached, passing the request id.
 */
package ad.listener;

public class RewardCachedTask implements Runnable
{
    public final RewardCallback outer;

    public RewardCachedTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onVideoCached(outer.requestId);
    }
}
