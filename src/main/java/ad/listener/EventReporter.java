/*
 * Holds ad event reports until start is called and posts each one as a UTF-8 JSON body to the
 * server URL plus "events". report builds the JSON from the config's app and user ids and the
 * event fields, then either sends it at once or adds it to the waiting list; start sets started
 * and flushes that list. All three public methods are synchronized on the single instance, so no
 * report can slip into the list after start has flushed it.
 */
package ad.listener;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import ad.util.NetworkClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends ad events to the ad server's events route. Events reported before {@link #start} wait
 * and go out then.
 */
public class EventReporter
{
    private static final EventReporter INSTANCE = new EventReporter();

    public AdSdkConfig config;
    public boolean started;
    public final List<JSONObject> waiting = new ArrayList<JSONObject>();

    public static EventReporter getInstance()
    {
        return INSTANCE;
    }

    public synchronized void setConfig(AdSdkConfig config)
    {
        this.config = config;
    }

    public synchronized void start(Context context)
    {
        started = true;
        // Waiting reports go out in the order they came; a second start finds the list empty.
        for (JSONObject event : waiting)
        {
            send(event);
        }
        waiting.clear();
    }

    /**
     * @param event 1 shown, 2 clicked, 3 rewarded, 4 error, 5 skipped, 6 loaded
     */
    public synchronized void report(String requestId, String type, String adUnitId, String providerKey,
                                    String placementId, int event, int code, String message)
    {
        // With no config set yet, appId and userId are sent as null rather than failing.
        JSONObject report = new JSONObject()
                .fluentPut("appId", config == null ? null : config.getAppId())
                .fluentPut("userId", config == null ? null : config.getUserId())
                .fluentPut("requestId", requestId).fluentPut("type", type).fluentPut("unitId", adUnitId)
                .fluentPut("providerKey", providerKey).fluentPut("placementId", placementId)
                .fluentPut("event", event).fluentPut("code", code).fluentPut("message", message);
        if (started)
        {
            send(report);
        }
        else
        {
            waiting.add(report);
        }
    }

    private void send(JSONObject event)
    {
        NetworkClient.getInstance().post(null, SdkCore.getInstance().getServerUrl() + "events", null, null,
                event.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json", null);
    }
}
