/*
 * Reports a reward ad's close to the listener, then sets closeReported; a throwing onClose leaves
 * it false.
 */
package ad.listener;

public class RewardCloseTask implements Runnable
{
    public final RewardCallback outer;

    public RewardCloseTask(RewardCallback outer)
    {
        this.outer = outer;
    }

    @Override
    public void run()
    {
        outer.listener.onClose(outer.requestId);
        outer.closeReported = true;
    }
}
