package ad.listener;

import android.content.Context;
import android.os.Bundle;

import ad.util.BundleUtil;

/** The ad SDK's core: the ad server's address, from the app's manifest meta-data. */
public class SdkCore
{
    /** Manifest meta-data holding the ad server's address. */
    static final String SERVER_URL_KEY = "ad_server_url";

    private static final SdkCore INSTANCE = new SdkCore();

    public String serverUrl;

    public static SdkCore getInstance()
    {
        return INSTANCE;
    }

    public void init(Context context, AdSdkConfig config)
    {
        Bundle metaData = BundleUtil.getMetaData(context);
        serverUrl = metaData == null ? null : metaData.getString(SERVER_URL_KEY);
    }

    /** The ad server's address, ending with a slash. */
    public String getServerUrl()
    {
        return serverUrl;
    }
}
