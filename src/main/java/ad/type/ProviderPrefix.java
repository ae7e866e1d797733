package ad.type;

/** The prefixes of the provider keys in the ad config, one per ad network. */
public class ProviderPrefix {
    public static final String FIRST = "first";
    public static final String SECOND = "second";
    public static final String THIRD = "third";
    public static final String FOURTH = "fourth";
    public static final String FIFTH = "fifth";
    public static final String SIXTH = "sixth";
}
