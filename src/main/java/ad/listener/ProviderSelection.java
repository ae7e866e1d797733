package ad.listener;

import ad.model.AdModels;

import java.util.HashMap;
import java.util.Map;

/** The init parameters drawn by weight for each weighted provider prefix. */
public class ProviderSelection
{
    private static final Map<String, AdModels.AdInitParams> SELECTED = new HashMap<String, AdModels.AdInitParams>();

    public static synchronized void select(String prefix, AdModels.AdInitParams params)
    {
        SELECTED.put(prefix, params);
    }
}
