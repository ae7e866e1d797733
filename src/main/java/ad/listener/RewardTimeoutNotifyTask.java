package ad.listener;

public class RewardTimeoutNotifyTask implements Runnable
{
    public final RewardTimeoutTask outer;

    public RewardTimeoutNotifyTask(RewardTimeoutTask outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.outer.listener.onReward(outer.outer.requestId);
    }
}
