package ad.listener;

/**
 * The ad SDK's settings: the app's id on the ad server, the user, debug mode (and the value the
 * app asked for, which the manifest may override), and the flag handed to each provider's init.
 */
public class AdSdkConfig
{
    public final String appId;
    public final boolean defaultDebug;
    public final boolean channel;
    public String userId;
    public boolean debug;

    public AdSdkConfig(String appId, boolean debug, boolean channel)
    {
        this.appId = appId;
        this.defaultDebug = debug;
        this.debug = debug;
        this.channel = channel;
    }

    public String getAppId()
    {
        return appId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public boolean getDefaultDebug()
    {
        return defaultDebug;
    }

    public boolean getChannel()
    {
        return channel;
    }
}
