package ad.listener;

public class RewardDismissTask implements Runnable
{
    public final RewardCallback outer;

    public RewardDismissTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onLoaded(outer.requestId);
    }
}
