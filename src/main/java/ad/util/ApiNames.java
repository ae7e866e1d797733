package ad.util;

/**
 * The ad SDK's hidden strings. Both methods return their argument unchanged.
 */
public class ApiNames {

    public static String decode(String value) {
        return value;
    }

    public static String get(String value) {
        return decode(value);
    }
}
