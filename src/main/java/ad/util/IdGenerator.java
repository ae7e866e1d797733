package ad.util;

import java.util.UUID;

public class IdGenerator {

    /** A new unique id for an ad request or a loaded ad. */
    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
