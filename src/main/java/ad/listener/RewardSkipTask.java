package ad.listener;

/**
 * Posted by RewardCallback.onSkip; it calls onSkip on the listener on the UI thread with the
 * request id.
 */
public class RewardSkipTask implements Runnable
{
    public final RewardCallback outer;

    public RewardSkipTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onSkip(outer.requestId);
    }
}
