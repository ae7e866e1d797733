/*
 * Runnable that tells a reward callback's listener of a click, passing the callback's request id.
 */
package ad.listener;

public class RewardClickTask implements Runnable
{
    public final RewardCallback outer;

    public RewardClickTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId);
    }
}
