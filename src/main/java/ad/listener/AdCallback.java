package ad.listener;

/**
 * A local object that answers, through {@link ad.util.ProxyHandler}, for an ad network's listener
 * interface: its methods are called by name.
 */
public abstract class AdCallback
{
}
