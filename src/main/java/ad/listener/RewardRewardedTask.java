package ad.listener;

public class RewardRewardedTask implements Runnable
{
    public final RewardCallback outer;

    public RewardRewardedTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId);
    }
}
