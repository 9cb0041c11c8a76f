/*
 * Stub of the app's servers, which can't be had here (README): the catalog server
 * (serv.moviecatalog.example, serv.moviefeed.example) and the ad server (ads.moviefeed.example).
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, one per test JVM; the host names reach it
 * through the hosts file that surefire's argLine names, and its certificate is the trust store.
 *
 * The catalog part does the real work from one data file (stubs/server/catalog.json): categories
 * and their items, the more-info row, episodes by series title, actors by id, search by title,
 * placeholder poster images, and media answered with their durations (X-Content-Duration, in
 * seconds). The ad part is a plain stand-in: the schedule of the data file, and VAST answers made
 * from the slot's media file (an empty VAST for a slot without one).
 *
 * Robolectric loads test classes in a class loader per sandbox, so the state lives in the copy
 * that the system class loader holds; the sandbox copies hand their calls on to it.
 */
package tordarel.westernmania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String DATA_FILE = "stubs/server/catalog.json";
    private static final String PASSWORD = "changeit";

    private static HttpServer http;
    private static HttpsServer https;
    private static JSONObject data;
    /** Every request seen, as host + path + query. */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** Answers set by a test for a path, in place of the data file's: status, then body. */
    private static final Map<String, String[]> ANSWERS = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** Starts the server once per JVM; safe to call from any Robolectric sandbox. */
    public static void start() throws Exception {
        if (!delegate("start")) {
            startHere();
        }
    }

    /** From now on, path is answered with status and body, whatever the data file says. */
    public static void answer(String path, int status, String body) throws Exception {
        if (!delegate("answer", path, status, body)) {
            ANSWERS.put(path, new String[]{String.valueOf(status), body});
        }
    }

    /** Drops the answers set by answer() and forgets the requests seen. */
    public static void reset() throws Exception {
        if (!delegate("reset")) {
            ANSWERS.clear();
            REQUESTS.clear();
        }
    }

    /** The requests seen so far, as host + path + query. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() throws Exception {
        Class<?> owner = owner();
        if (owner != StubServer.class) {
            return (List<String>) owner.getMethod("requests").invoke(null);
        }
        return new ArrayList<>(REQUESTS);
    }

    private static Class<?> owner() throws ClassNotFoundException {
        return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
    }

    /** Hands a call on to the system class loader's copy; false when this is that copy. */
    private static boolean delegate(String method, Object... args) throws Exception {
        Class<?> owner = owner();
        if (owner == StubServer.class) {
            return false;
        }
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : String.class;
        }
        try {
            owner.getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        return true;
    }

    private static synchronized void startHere() throws Exception {
        if (http != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));

        // The key store is the trust store that surefire's argLine names.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer plain = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer secure;
        try {
            secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        } catch (IOException e) {
            plain.stop(0);
            throw new IllegalStateException("stub: 127.0.0.1:443 is in use by another process", e);
        }
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpHandler handler = StubServer::handle;
        for (HttpServer server : new HttpServer[]{plain, secure}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        http = plain;
        https = secure;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            http.stop(0);
            https.stop(0);
        }));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        REQUESTS.add(exchange.getRequestHeaders().getFirst("Host") + path + (query == null ? "" : "?" + query));
        try {
            String[] answer = ANSWERS.get(path);
            if (answer != null) {
                send(exchange, Integer.parseInt(answer[0]), "application/json", answer[1].getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/api_classic.php")) {
                Map<String, String> params = params(query);
                String action = params.getOrDefault("action", "");
                if (action.equals("tvseries")) {
                    sendJson(exchange, episodes(params.get("title")));
                } else if (action.equals("movieactors")) {
                    sendJson(exchange, actors("actors", params.get("id")));
                } else if (action.equals("seriesactors")) {
                    sendJson(exchange, actors("seriesActors", params.get("series") + "/" + params.get("id")));
                } else {
                    sendJson(exchange, categories());
                }
            } else if (path.endsWith("/acfiredroid-moreinfo.php")) {
                sendJson(exchange, new JSONObject(data.getJSONObject("moreInfo").toString()).put("status", true));
            } else if (path.endsWith("/search_classic.php")) {
                sendJson(exchange, search(params(query).getOrDefault("search", "")));
            } else if (path.startsWith("/posters/")) {
                send(exchange, 200, "image/png", poster(path));
            } else if (path.startsWith("/media/") && data.getJSONObject("media").has(path)) {
                exchange.getResponseHeaders().set("X-Content-Duration", data.getJSONObject("media").getString(path));
                send(exchange, 200, "video/mp4", new byte[2048]);
            } else if (path.equals("/vast/schedule")) {
                sendJson(exchange, new JSONArray().put(data.getJSONObject("adSchedule")));
            } else if (path.equals("/vast/ad")) {
                String slot = params(query).getOrDefault("slot", "");
                send(exchange, 200, "application/xml", vast(slot, data.getJSONObject("adMedia").optString(slot, null)));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The categories answer: the titles, each naming the array of its items. */
    private static JSONObject categories() throws Exception {
        JSONObject result = new JSONObject().put("status", true);
        JSONArray titles = data.getJSONArray("categories");
        result.put("categories", titles);
        JSONObject items = data.getJSONObject("items");
        for (int i = 0; i < titles.length(); i++) {
            if (items.has(titles.getString(i))) {
                result.put(titles.getString(i), items.getJSONArray(titles.getString(i)));
            }
        }
        return result;
    }

    /** The episodes of a series, keyed by its title; status false for a title the data lacks. */
    private static JSONObject episodes(String title) throws Exception {
        JSONObject episodes = data.getJSONObject("episodes");
        if (title == null || !episodes.has(title)) {
            return new JSONObject().put("status", false);
        }
        return new JSONObject().put("status", true).put(title, episodes.getJSONArray(title));
    }

    /** The actors listed under key in table; status false for a key the data lacks. */
    private static JSONObject actors(String table, String key) throws Exception {
        JSONObject entries = data.getJSONObject(table);
        if (!entries.has(key)) {
            return new JSONObject().put("status", false);
        }
        return new JSONObject().put("status", true).put("actors", entries.getJSONArray(key));
    }

    /** The items with a ContentType whose title holds the query, ignoring case. */
    private static JSONObject search(String query) throws Exception {
        JSONArray results = new JSONArray();
        String needle = query.toLowerCase(Locale.ROOT);
        JSONObject items = data.getJSONObject("items");
        JSONArray categories = data.getJSONArray("categories");
        for (int c = 0; c < categories.length(); c++) {
            JSONArray row = items.optJSONArray(categories.getString(c));
            if (row == null) {
                continue;
            }
            for (int i = 0; i < row.length(); i++) {
                JSONObject item = row.getJSONObject(i);
                if (item.has("ContentType") && item.getString("title").toLowerCase(Locale.ROOT).contains(needle)) {
                    results.put(item);
                }
            }
        }
        if (needle.isEmpty() || results.length() == 0) {
            return new JSONObject().put("status", false);
        }
        return new JSONObject().put("status", true).put("Search Results", results);
    }

    /** A VAST answer with the slot's media file; without one, an empty VAST (no ad). */
    private static byte[] vast(String slot, String media) throws Exception {
        String xml;
        if (media == null) {
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"/>";
        } else {
            String mediaUrl = "https://ads.moviefeed.example" + media;
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<VAST version=\"3.0\">\n"
                    + "  <Ad id=\"" + slot + "\">\n"
                    + "    <InLine>\n"
                    + "      <AdSystem>stub ad server</AdSystem>\n"
                    + "      <AdTitle>" + slot + " roll</AdTitle>\n"
                    + "      <Impression><![CDATA[https://ads.moviefeed.example/vast/impression?slot=" + slot + "]]></Impression>\n"
                    + "      <Creatives>\n"
                    + "        <Creative sequence=\"1\">\n"
                    + "          <Linear>\n"
                    + "            <Duration>00:00:" + data.getJSONObject("media").getString(media) + "</Duration>\n"
                    + "            <MediaFiles>\n"
                    + "              <MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\">\n"
                    + "                <![CDATA[" + mediaUrl + "]]>\n"
                    + "              </MediaFile>\n"
                    + "            </MediaFiles>\n"
                    + "          </Linear>\n"
                    + "        </Creative>\n"
                    + "      </Creatives>\n"
                    + "    </InLine>\n"
                    + "  </Ad>\n"
                    + "</VAST>\n";
        }
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    /** A solid 160x90 placeholder whose colour comes from the poster's name. */
    private static byte[] poster(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0x7f7f7f;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
