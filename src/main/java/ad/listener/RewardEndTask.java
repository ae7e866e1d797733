package ad.listener;

public class RewardEndTask implements Runnable
{
    public final RewardCallback outer;

    public RewardEndTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClose(outer.requestId);
        outer.verified = true;
    }
}
