package ad.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An app's ad config from the ad server: each provider's init parameters keyed by provider key,
 * the ad units with their type and weighted placements, and the settings.
 */
public class AdModels {

    public Map<String, AdInitParams> providers = new HashMap<String, AdInitParams>();
    public Map<String, RegistryConfig> units = new HashMap<String, RegistryConfig>();
    public Settings settings = new Settings();

    /** How an app is set up on one provider (an ad network account). */
    public static class AdInitParams {
        public String appId;
        public String appName;
        public String channel;
        public int weight;

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getChannel() {
            return channel;
        }

        public int getWeight() {
            return weight;
        }
    }

    /** An ad unit: its type and the placements that can fill it. */
    public static class RegistryConfig {
        public String type;
        public List<AdPlacement> placements = new ArrayList<AdPlacement>();

        public String getType() {
            return type;
        }
    }

    /** A slot on one provider that can fill an ad unit, drawn by its weight. */
    public static class AdPlacement {
        public String providerKey;
        public String placementId;
        public int weight;

        public String getProviderKey() {
            return providerKey;
        }

        public String getPlacementId() {
            return placementId;
        }

        @Override
        public String toString() {
            return providerKey + "/" + placementId;
        }
    }

    /** Click limits per ad and whether rewards are verified by the server. */
    public static class Settings {
        public int clickWarnLimit = Integer.MAX_VALUE;
        public int clickMaxLimit = Integer.MAX_VALUE;
        public boolean rewardVerify;

        public int getClickWarnLimit() {
            return clickWarnLimit;
        }

        public int getClickMaxLimit() {
            return clickMaxLimit;
        }

        public boolean isRewardVerifyEnabled() {
            return rewardVerify;
        }
    }
}
