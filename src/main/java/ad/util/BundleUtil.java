package ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BundleUtil {

    /** The app's manifest meta-data, or null when it has none. */
    public static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
