package ad.listener;

/**
 * Posted by RewardCallback.onShow; it calls onShow on the listener on the UI thread with the
 * request id.
 */
public class RewardShowTask implements Runnable
{
    public final RewardCallback outer;

    public RewardShowTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onShow(outer.requestId);
    }
}
