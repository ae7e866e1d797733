/*
 * Fire-and-forget POST to "ad/exposure" with the ad's id and the SDK's app and user ids; no answer
 * is read.
 */
package news.report;

import com.n.newssdk.NewsSdk;
import com.n.newssdk.net.NewsApi;

import java.util.HashMap;
import java.util.Map;

import news.ad.AdLoaderCallback;

/** Reports an ad's exposure to the news server. */
public class AdReporter {

    public static void report(AdLoaderCallback ad) {
        Map<String, String> params = new HashMap<>();
        params.put("id", ad.getAdId());
        // String.valueOf turns an unset app or user id into the text "null" instead of dropping
        // the parameter.
        params.put("appId", String.valueOf(NewsSdk.getInstance().getAppId()));
        params.put("userId", String.valueOf(NewsSdk.getInstance().getUserId()));
        // No callback, so the result, or a failure, is only logged by NewsApi.
        NewsApi.post("ad/exposure", params, null);
    }
}
