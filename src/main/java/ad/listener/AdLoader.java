package ad.listener;

import android.content.Context;
import android.os.Looper;

import ad.model.AdModels;
import ad.net.LooperHandler;
import ad.net.RequestDescriptor;
import ad.net.Response;
import ad.util.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ad config store: fetches the app's ad config from the ad server and answers from it which
 * unit is which and which placement serves the next request.
 */
public class AdLoader
{
    public interface AdLoadCallback
    {
        /** The config, or null when it could not be fetched. */
        void onLoaded(AdModels config);
    }

    public AdModels models = new AdModels();
    public final Random random = new Random();

    /**
     * Fetches the app's ad config; the answer comes on the main thread.
     *
     * @param version the config version the app already has, or empty
     */
    public void load(Context context, String appId, String version, final AdLoadCallback callback)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("version", version);
        NetworkClient.getInstance().get(null, SdkCore.getInstance().getServerUrl() + "config", null, params,
                new LooperHandler<AdModels>(Looper.getMainLooper())
                {
                    @Override
                    public void onResponse(RequestDescriptor descriptor, Response<AdModels> response)
                    {
                        if (response.isSuccessful() && response.getBody() != null)
                        {
                            models = response.getBody();
                        }
                        callback.onLoaded(response.isSuccessful() ? response.getBody() : null);
                    }

                    @Override
                    public void onFailure(RequestDescriptor descriptor, Throwable throwable)
                    {
                        callback.onLoaded(null);
                    }
                });
    }

    public AdModels.RegistryConfig findUnit(String adUnitId)
    {
        return models.units.get(adUnitId);
    }

    /**
     * Draws one of the unit's placements by weight, among those whose provider is still in
     * {@link #getInitParams()}; null when none is left.
     */
    public AdModels.AdPlacement selectPlacement(Context context, String type, String adUnitId)
    {
        AdModels.RegistryConfig unit = findUnit(adUnitId);
        List<AdModels.AdPlacement> candidates = new ArrayList<AdModels.AdPlacement>();
        int total = 0;
        for (AdModels.AdPlacement placement : unit.placements)
        {
            if (models.providers.containsKey(placement.getProviderKey()) && placement.weight > 0)
            {
                candidates.add(placement);
                total += placement.weight;
            }
        }
        if (total == 0)
        {
            return null;
        }
        int drawn = random.nextInt(total);
        for (AdModels.AdPlacement placement : candidates)
        {
            drawn -= placement.weight;
            if (drawn < 0)
            {
                return placement;
            }
        }
        return null;
    }

    /** Each provider's init parameters by provider key: the live map that AdManager prunes. */
    public Map<String, AdModels.AdInitParams> getInitParams()
    {
        return models.providers;
    }

    public AdModels.Settings getSettings()
    {
        return models.settings;
    }

    /** Reports a placement's load error to the ad server. */
    public void reportError(String type, AdModels.AdPlacement placement, String requestId, int errorCode)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("providerKey", placement.getProviderKey());
        params.put("placementId", placement.getPlacementId());
        params.put("requestId", requestId);
        params.put("code", String.valueOf(errorCode));
        NetworkClient.getInstance().post(null, SdkCore.getInstance().getServerUrl() + "errors", null, params,
                new byte[0], "", null);
    }
}
