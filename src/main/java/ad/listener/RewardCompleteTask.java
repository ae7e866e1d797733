package ad.listener;

/**
 * Posted by RewardCallback.onVideoComplete; it calls onVideoComplete on the listener on the UI
 * thread with the request id.
 */
public class RewardCompleteTask implements Runnable
{
    public final RewardCallback outer;

    public RewardCompleteTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onVideoComplete(outer.requestId);
    }
}
