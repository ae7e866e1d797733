/*
 * Runnable that tells a reward callback's listener the ad loaded, passing the callback's request
 * id.
 */
package ad.listener;

public class RewardLoadedTask implements Runnable
{
    public final RewardCallback outer;

    public RewardLoadedTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onLoaded(outer.requestId);
    }
}
