/*
 * Runs HTTP GET and POST calls on a shared thread pool and delivers each outcome to a
 * LooperHandler through its post method. Both get and post go through request. It builds the URL
 * with an encoded query and returns a RequestDescriptor at once. On a worker thread it then sends
 * the headers and body, reads the reply and, for a 2xx status, parses the body into the handler's
 * body type with fastjson. The cancel flag on the descriptor is checked only when the result is
 * delivered, so a cancel made before the handler runs replaces any result with a
 * CancellationException.
 */
package ad.util;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ad.net.LooperHandler;
import ad.net.RequestDescriptor;
import ad.net.Response;

/**
 * Asynchronous HTTP: requests run on a background thread and their answers are handed to the
 * given handler on its looper, the body parsed from JSON into the handler's type.
 */
public class NetworkClient {

    /**
     * One shared instance, so all requests share one executor.
     */
    private static final NetworkClient INSTANCE = new NetworkClient();

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * The tag is ignored, and a GET passes no body, so no Content-Type is ever set.
     */
    public <T> RequestDescriptor get(Object tag, String url, Map<String, String> headers, Map<String, String> params,
                                     LooperHandler<T> handler) {
        return request("GET", url, headers, params, null, null, handler);
    }

    /**
     * @param tag         not used by this client
     * @param contentType the body's type, or empty for none
     */
    public <T> RequestDescriptor post(Object tag, String url, Map<String, String> headers, Map<String, String> params,
                                      byte[] body, String contentType, LooperHandler<T> handler) {
        return request("POST", url, headers, params, body, contentType, handler);
    }

    private <T> RequestDescriptor request(final String method, String url, final Map<String, String> headers,
                                          Map<String, String> params, final byte[] body, final String contentType,
                                          final LooperHandler<T> handler) {
        // The query is built on the caller's thread, so an encoding failure throws to the caller
        // instead of reaching the handler.
        final String fullUrl = withQuery(url, params);
        final RequestDescriptor descriptor = new RequestDescriptor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
                    connection.setRequestMethod(method);
                    // Allows 5 s to connect and 10 s between reads; a timeout lands in the catch
                    // below and reaches the handler as a failure.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // Output is enabled only when there is a body; an empty array still opens the
                    // output stream and writes nothing.
                    if (body != null) {
                        connection.setDoOutput(true);
                        if (contentType != null && !contentType.isEmpty()) {
                            connection.setRequestProperty("Content-Type", contentType);
                        }
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    int status = connection.getResponseCode();
                    boolean ok = status >= 200 && status < 300;
                    // Non-2xx replies are read from the error stream, which may be null; read then
                    // returns empty text.
                    String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                    // A 2xx reply gets the parsed body and no error; any other reply gets no body
                    // and an error of status plus text. For example, status 404 with text
                    // "missing" gives "404 missing".
                    final Response<T> response = ok
                            ? new Response<T>(status, JSON.<T>parseObject(text, handler.getBodyType()), null)
                            : new Response<T>(status, null, status + " " + text);
                    post(handler, descriptor, response, null);
                } catch (Exception e) {
                    // Any exception lands here, including a 2xx body that fails to parse, and is
                    // delivered as a failure with no response.
                    post(handler, descriptor, null, e);
                }
            }
        });
        return descriptor;
    }

    /**
     * With no handler the result is dropped without notice.
     */
    private static <T> void post(final LooperHandler<T> handler, final RequestDescriptor descriptor,
                                 final Response<T> response, final Throwable error) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the handler's thread when the runnable runs, so a cancel wins over
                // both success and error.
                if (descriptor.isCanceled()) {
                    handler.onFailure(descriptor, new java.util.concurrent.CancellationException());
                } else if (error != null) {
                    handler.onFailure(descriptor, error);
                } else {
                    handler.onResponse(descriptor, response);
                }
            }
        });
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Joins with & if the URL already has a query, else starts one with ?.
        StringBuilder query = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append('&');
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Drops the trailing &, which is always there because the map is non-empty.
        return query.substring(0, query.length() - 1);
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4 KB chunks until read reports the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the server declared.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closed in finally, so the stream is released even when reading fails.
            in.close();
        }
    }
}
