package ad.listener;

import ad.sdk.AdProvider;
import ad.sdk.AdSdkBridge;
import ad.sdk.AdSdkBridge2;
import ad.sdk.NativeAdLoader;
import ad.type.ProviderPrefix;
import standin.StandInAdNetwork;

/** Makes the provider for a provider prefix. */
public class ProviderFactory
{
    public static AdProvider create(String prefix)
    {
        if (ProviderPrefix.FIRST.equals(prefix))
        {
            return new AdSdkBridge();
        }
        if (ProviderPrefix.SECOND.equals(prefix))
        {
            return new AdSdkBridge2();
        }
        if (ProviderPrefix.THIRD.equals(prefix))
        {
            return new NativeAdLoader();
        }
        // The networks with no bridge in this project: the stand-in network (stubs/).
        return new StandInAdNetwork(prefix);
    }
}
