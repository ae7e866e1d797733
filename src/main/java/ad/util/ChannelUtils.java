package ad.util;

import android.content.Context;
import android.os.Bundle;

public class ChannelUtils {

    /** Manifest meta-data naming the app's distribution channel. */
    static final String CHANNEL_KEY = "ad_channel";

    /** The app's distribution channel from its manifest, or null. */
    public static String getChannel(Context context) {
        Bundle metaData = BundleUtil.getMetaData(context);
        return metaData == null ? null : metaData.getString(CHANNEL_KEY);
    }
}
