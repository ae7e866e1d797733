package ad.type;

/** The ad types of the ad units in the ad config. */
public class AdType {
    public static final String SPLASH = "splash";
    public static final String REWARD = "reward";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";
    public static final String LIST = "list";
    public static final String BATCH = "batch";
    public static final String FRAGMENT = "fragment";
}
