/*
 * Posts a RewardRewardedTask to the activity's UI thread, only while a listener is set and the
 * activity is neither finishing nor destroyed.
 */
package ad.listener;

import ad.util.ActivityUtil;

public class RewardNotifyTask implements Runnable
{
    public final RewardCallback outer;

    public RewardNotifyTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        if (null != outer.listener && ActivityUtil.isAlive(outer.activity))
        {
            outer.activity.runOnUiThread(new RewardRewardedTask(this));
        }
    }
}
