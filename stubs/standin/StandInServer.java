/*
 * Stand-in for the project's servers: the news server (channels, news lists by page, articles, ad
 * exposure reports) and the ad server (an app's ad config, event and error reports, reward
 * verification). A small HTTP server on this machine's loopback address that computes its
 * answers from the data files beside it (data/) and from the request.
 *
 * Run it with: mvn -q compile exec:java@server
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int PORT = 8765;
    /** Articles on a news list page; the first page also carries the channel's ads. */
    static final int PAGE_SIZE = 4;

    private final File dataDir;
    private final JSONObject news;
    private final JSONObject ads;
    /** Reports kept so that a run can read them back: news ad exposures, ad events and errors. */
    private final JSONArray exposures = new JSONArray();
    private final JSONArray events = new JSONArray();
    private final JSONArray errors = new JSONArray();

    StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.news = read("news.json");
        this.ads = read("ads.json");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        if (!start(port)) {
            System.out.println("a server already listens on port " + port);
            return;
        }
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts the server on the loopback address, with the data files under stubs/standin/data.
     * Returns false when something already listens on the port.
     */
    public static boolean start(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException alreadyRunning) {
            return false;
        }
        final StandInServer handler = new StandInServer(new File("stubs/standin/data"));
        // The news server's test environment is the same data under another prefix.
        for (final String prefix : new String[]{"/news/", "/test/news/"}) {
            server.createContext(prefix, exchange -> handler.serve(exchange, prefix));
        }
        server.createContext("/ad/", handler::serveAds);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return true;
    }

    private void serve(HttpExchange exchange, String prefix) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath().substring(prefix.length());
            Map<String, String> params = params(exchange);
            if (route.startsWith("images/")) {
                File image = new File(dataDir, route);
                if (!image.isFile()) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                }
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + prefix;
            Object answer;
            switch (route) {
                case "channels":
                    answer = new JSONObject().fluentPut("channels", news.getJSONArray("channels"));
                    break;
                case "list":
                    answer = list(params.get("channel"), parsePage(params.get("page")), base);
                    break;
                case "article":
                    answer = article(params.get("id"), base);
                    break;
                case "ad/exposure":
                    answer = exposure(params);
                    break;
                case "ad/exposures":
                    synchronized (exposures) {
                        answer = new JSONObject().fluentPut("exposures", exposures.clone());
                    }
                    break;
                default:
                    answer = null;
            }
            if (answer == null) {
                sendJson(exchange, 404, new JSONObject().fluentPut("error", "not found: " + route));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, new JSONObject().fluentPut("error", String.valueOf(e.getMessage())));
        }
    }

    /**
     * The ad server: GET config?appId=, POST events (a JSON event), POST errors, GET events and
     * GET errors (the reports kept so far), and POST to the root: reward verification.
     */
    private void serveAds(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring("/ad/".length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            if (route.isEmpty() && post) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                sendJson(exchange, 200, verifyReward(JSON.parse(body)));
            } else if (route.equals("config")) {
                JSONObject app = ads.getJSONObject("apps").getJSONObject(params(exchange).get("appId"));
                sendJson(exchange, app == null ? 404 : 200, app == null ? new JSONObject().fluentPut("error", "unknown app") : app);
            } else if ((route.equals("events") || route.equals("errors")) && post) {
                JSONArray kept = route.equals("events") ? events : errors;
                JSONObject report = route.equals("events")
                        ? JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                        : new JSONObject(new HashMap<String, Object>(params(exchange)));
                synchronized (kept) {
                    kept.add(report);
                }
                sendJson(exchange, 200, new JSONObject().fluentPut("code", 0));
            } else if (route.equals("events") || route.equals("errors")) {
                JSONArray kept = route.equals("events") ? events : errors;
                synchronized (kept) {
                    sendJson(exchange, 200, new JSONObject().fluentPut(route, kept.clone()));
                }
            } else {
                sendJson(exchange, 404, new JSONObject().fluentPut("error", "not found: " + route));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, new JSONObject().fluentPut("error", String.valueOf(e.getMessage())));
        }
    }

    /**
     * Verifies a reward claim: the user id, the request id (a UUID), "reward", the unit id, the
     * provider key, the placement id and the event (3), written one after another. It is accepted
     * when it names a reward unit and one of its placements that the server knows, a request id
     * and a user.
     */
    private JSONObject verifyReward(Object claim) {
        String text = String.valueOf(claim);
        for (Object app : ads.getJSONObject("apps").values()) {
            for (Map.Entry<String, Object> unit : ((JSONObject) app).getJSONObject("units").entrySet()) {
                JSONObject config = (JSONObject) unit.getValue();
                if (!"reward".equals(config.getString("type"))) {
                    continue;
                }
                for (Object o : config.getJSONArray("placements")) {
                    JSONObject placement = (JSONObject) o;
                    String tail = "reward" + unit.getKey() + placement.getString("providerKey") + placement.getString("placementId") + "3";
                    int requestIdStart = text.length() - tail.length() - 36;
                    if (text.endsWith(tail) && requestIdStart >= 0) {
                        String requestId = text.substring(requestIdStart, requestIdStart + 36);
                        String userId = text.substring(0, requestIdStart);
                        if (!requestId.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")) {
                            return new JSONObject().fluentPut("code", 2).fluentPut("message", "no request id");
                        }
                        if (userId.isEmpty()) {
                            return new JSONObject().fluentPut("code", 3).fluentPut("message", "no user");
                        }
                        return new JSONObject().fluentPut("code", 0).fluentPut("message", "verified")
                                .fluentPut("userId", userId).fluentPut("requestId", requestId).fluentPut("unitId", unit.getKey());
                    }
                }
            }
        }
        return new JSONObject().fluentPut("code", 1).fluentPut("message", "unknown reward unit or placement");
    }

    private static int parsePage(String page) {
        return page == null ? 1 : Math.max(1, Integer.parseInt(page));
    }

    /** One page of a channel's articles, newest first, with the channel's ads on the first page. */
    private JSONObject list(String channel, int page, String base) {
        if (findChannel(channel) == null) {
            return null;
        }
        JSONArray articles = new JSONArray();
        for (Object o : news.getJSONArray("articles")) {
            JSONObject article = (JSONObject) o;
            if (channel.equals(article.getString("channel"))) {
                articles.add(article);
            }
        }
        JSONArray items = new JSONArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, articles.size()); i++) {
            items.add(summary(articles.getJSONObject(i), base));
        }
        if (page == 1) {
            for (Object o : news.getJSONArray("ads")) {
                JSONObject ad = (JSONObject) o;
                if (channel.equals(ad.getString("channel"))) {
                    // Each ad goes after the page's first article.
                    items.add(Math.min(1, items.size()), new JSONObject().fluentPut("id", ad.getString("id")).fluentPut("ad", true)
                            .fluentPut("title", ad.getString("title"))
                            .fluentPut("image", base + "images/" + ad.getString("image")));
                }
            }
        }
        return new JSONObject().fluentPut("channel", channel).fluentPut("page", page)
                .fluentPut("hasMore", from + PAGE_SIZE < articles.size()).fluentPut("items", items);
    }

    private static JSONObject summary(JSONObject article, String base) {
        return new JSONObject().fluentPut("id", article.getString("id"))
                .fluentPut("title", article.getString("title"))
                .fluentPut("type", article.getIntValue("type"))
                .fluentPut("image", base + "images/" + article.getString("image"))
                .fluentPut("url", base + "article?id=" + article.getString("id"));
    }

    private JSONObject article(String id, String base) {
        for (Object o : news.getJSONArray("articles")) {
            JSONObject article = (JSONObject) o;
            if (article.getString("id").equals(id)) {
                JSONObject answer = summary(article, base).fluentPut("channel", article.getString("channel"))
                        .fluentPut("paragraphs", article.getJSONArray("paragraphs"));
                // The channel's ad, if it has one, goes under the article.
                for (Object ad : news.getJSONArray("ads")) {
                    if (article.getString("channel").equals(((JSONObject) ad).getString("channel"))) {
                        answer.put("ad", new JSONObject().fluentPut("id", ((JSONObject) ad).getString("id"))
                                .fluentPut("title", ((JSONObject) ad).getString("title")));
                    }
                }
                return answer;
            }
        }
        return null;
    }

    private JSONObject exposure(Map<String, String> params) {
        String id = params.get("id");
        boolean known = false;
        for (Object o : news.getJSONArray("ads")) {
            known |= ((JSONObject) o).getString("id").equals(id);
        }
        if (!known) {
            return null;
        }
        JSONObject report = new JSONObject().fluentPut("id", id).fluentPut("appId", params.get("appId"))
                .fluentPut("userId", params.get("userId"));
        synchronized (exposures) {
            exposures.add(report);
            return new JSONObject().fluentPut("count", exposures.size());
        }
    }

    private JSONObject findChannel(String id) {
        for (Object o : news.getJSONArray("channels")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject read(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** The query's parameters and, for a form post, the body's. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
