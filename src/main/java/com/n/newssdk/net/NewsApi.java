/*
 * Sends a GET or POST to the server address from NewsSdk plus a route, with the parameters as the
 * query string for GET or as a form body for POST. The address and encoded parameters are built on
 * the caller's thread, and the connection runs on a shared cached thread pool. Only an HTTP 200
 * whose body parses as JSON gives a result; any other code, exception or parse error gives null.
 * The result is posted to the main looper, and a null callback is allowed for requests whose
 * answer nobody reads.
 */
package com.n.newssdk.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.n.newssdk.NewsSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the news server, made on a background thread. The answer (a JSON object, or null
 * when the request failed) comes back on the main thread.
 */
public class NewsApi {

    private static final String TAG = "NewsApi";
    /**
     * A cached pool makes new threads as requests pile up and reuses idle ones, so slow requests
     * never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onResult(JSONObject result);
    }

    public static void get(String route, Map<String, String> params, Callback callback) {
        request("GET", route, params, callback);
    }

    public static void post(String route, Map<String, String> params, Callback callback) {
        request("POST", route, params, callback);
    }

    private static void request(final String method, String route, Map<String, String> params, final Callback callback) {
        final NewsSdk sdk = NewsSdk.getInstance();
        // Uri.Builder percent-encodes each key and value, e.g. channel=tech and page=2 give
        // "channel=tech&page=2" in map iteration order; an empty map gives a null query.
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.appendQueryParameter(param.getKey(), param.getValue());
        }
        final String encoded = query.build().getEncodedQuery();
        // The server address is expected to end with a slash, so the route is appended as is.
        final String url = sdk.getServerUrl() + route;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    boolean post = "POST".equals(method);
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            post || encoded == null ? url : url + "?" + encoded).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(5000);
                    // Connect up to 5 s and read up to 10 s; a timeout throws and ends in the
                    // catch below with a null result.
                    connection.setReadTimeout(10000);
                    if (post && encoded != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(encoded.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // A non-200 answer leaves result null even though the server replied.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = JSON.parseObject(read(connection.getInputStream()));
                    }
                    if (sdk.isDebug()) {
                        // getResponseCode returns the code already received, so this second call
                        // sends nothing new.
                        Log.d(TAG, method + " " + url + " -> " + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    Log.w(TAG, method + " " + url + " failed", e);
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final JSONObject answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Callers that do not need the answer pass null, as the ad exposure report
                        // does.
                        if (callback != null) {
                            callback.onResult(answer);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until the stream reports its end; bytes are collected first and decoded as
            // UTF-8 once, so a multi-byte character split across two 4096-byte reads stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed in finally so the stream is released even when a read throws.
            in.close();
        }
    }
}
