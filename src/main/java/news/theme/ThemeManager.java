package news.theme;

import com.n.newssdk.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the news SDK's theme: the id of an array resource whose items follow the order of the
 * NewsSDKTheme styleable. Listeners are held weakly, so registered views can still be collected.
 */
public class ThemeManager {

    private static final Set<ThemeListener> sListeners =
            Collections.newSetFromMap(new WeakHashMap<ThemeListener, Boolean>());

    public static void register(ThemeListener listener) {
        sListeners.add(listener);
    }

    public static int getTheme() {
        return R.array.newssdk_theme_default;
    }
}
