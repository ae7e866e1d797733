package ad.listener;

/** An ad request that cannot be served, with its error code. */
public class AdError extends Exception
{
    public final int code;

    public AdError(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
