/*
 * Runnable that hands a native callback's listener a click, with its request id and the stored
 * count.
 */
package ad.listener;

public class NativeClickTask implements Runnable
{
    public final NativeCallback outer;

    public final int count;

    public NativeClickTask(NativeCallback outer, int count)
    {
        this.outer = outer;
        this.count = count;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId, count);
    }
}
