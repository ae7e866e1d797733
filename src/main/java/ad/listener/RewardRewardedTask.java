package ad.listener;

/**
 * Calls onReward on the listener reached through the wrapped RewardNotifyTask, using that
 * request's id.
 */
public class RewardRewardedTask implements Runnable
{
    public final RewardNotifyTask outer;

    public RewardRewardedTask(RewardNotifyTask outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.outer.listener.onReward(outer.outer.requestId);
    }
}
