package ad.listener;

/**
 * Posted after the final reward error; it passes the code and the sanitized message to the
 * listener on the UI thread.
 */
public class RewardErrorTask implements Runnable
{
    public final RewardCallback outer;

    public final int code;

    public final String message;

    public RewardErrorTask(RewardCallback outer, int code, String message)
    {
        this.outer = outer;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run()
    {
        outer.listener.onError(outer.requestId, code, message);
    }
}
