package ad.lifecycle;

import android.content.Context;

public interface LifecycleListener {

    /** An activity of the app went through a lifecycle step; the context is the activity. */
    void onEvent(Context context, LifecycleEvent event);

    /** The app's last activity was destroyed. */
    void onCleared(Context context);
}
