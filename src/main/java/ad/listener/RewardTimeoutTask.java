package ad.listener;

import ad.util.ActivityUtil;

public class RewardTimeoutTask implements Runnable
{
    public final RewardCallback outer;

    public RewardTimeoutTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        if (null != outer.listener && ActivityUtil.isAlive(outer.activity))
        {
            outer.activity.runOnUiThread(new RewardTimeoutNotifyTask(this));
        }
    }
}
