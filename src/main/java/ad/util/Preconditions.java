/*
 * Argument and state checks that throw NullPointerException or IllegalStateException with the
 * given message; checkNotNull returns its value so it can be used inline.
 */
package ad.util;

public class Preconditions {

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
