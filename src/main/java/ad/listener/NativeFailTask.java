package ad.listener;

public class NativeFailTask implements Runnable
{
    public final NativeCallback outer;

    public final int code;

    public NativeFailTask(NativeCallback outer, int code)
    {
        this.outer = outer;
        this.code = code;
    }

    @Override
    public void run()
    {
        outer.listener.onClick(outer.requestId, code);
    }
}
