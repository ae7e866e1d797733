/*
 * Registers one set of activity lifecycle callbacks on the app's Application and passes each one
 * on to every listener in the static list, as the activity and a LifecycleEvent. It also counts
 * activities created and not yet destroyed, and when a destroy brings that count to zero it calls
 * onCleared on each listener with the application context. Listeners can be added at any time; the
 * copy-on-write list lets one be added while a dispatch loop is iterating.
 */
package ad.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the app's activity lifecycle steps to the listeners. */
public class LifecycleBridge {

    private static final List<LifecycleListener> LISTENERS = new CopyOnWriteArrayList<LifecycleListener>();
    private static Application registered;
    private static int alive;

    /** Watches the app's activities; again for another application only. */
    public static synchronized void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        // A second init with the same application returns here, so the callbacks are not
        // registered twice, which would double every event and the count.
        if (application == registered) {
            return;
        }
        registered = application;
        alive = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                alive++;
                dispatch(activity, LifecycleEvent.CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                dispatch(activity, LifecycleEvent.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                dispatch(activity, LifecycleEvent.RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                dispatch(activity, LifecycleEvent.PAUSED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                dispatch(activity, LifecycleEvent.STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                dispatch(activity, LifecycleEvent.SAVE_INSTANCE_STATE);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                dispatch(activity, LifecycleEvent.DESTROYED);
                // Decrementing before comparing means the last destroy, say the count going from 1
                // to 0, fires onCleared only after DESTROYED has been dispatched for that
                // activity.
                if (--alive == 0) {
                    for (LifecycleListener listener : LISTENERS) {
                        listener.onCleared(activity.getApplicationContext());
                    }
                }
            }
        });
    }

    public static void addListener(LifecycleListener listener) {
        LISTENERS.add(listener);
    }

    private static void dispatch(Activity activity, LifecycleEvent event) {
        for (LifecycleListener listener : LISTENERS) {
            listener.onEvent(activity, event);
        }
    }
}
