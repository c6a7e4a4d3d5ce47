package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two ad services the project talks to, which can't be had here: the splash
 * banner API (www.banner-api.example) and the Exchanger ad server (api.sdkvendor.example), both
 * on https and http. Both names point at 127.0.0.1 through the JVM's hosts file
 * (stubs/hosts); the https side uses the keystore named by the standin.keystore property.
 *
 * It answers from its own small data below and from each request, and records every request
 * ("METHOD path?query body") in requests(), where a run can read it. Its state lives in the
 * system properties, in JDK types only, so that every class loader of a run (Robolectric's
 * sandboxes included) sees the same server.
 */
public final class StandInServer {

    /** Banners by "app_id/position_id": id and whether it offers a download. */
    private static final Map<String, String[]> BANNERS = new LinkedHashMap<String, String[]>();
    /** Ad server apps: app_id, package name, kind (ad, fullscreen or petit cross promotion). */
    private static final String[][] APPS = {
            {"101", "com.example.puzzle", "ads"},
            {"102", "com.example.racing", "ads"},
            {"201", "com.example.recipes", "fullscreen"},
            {"301", "com.example.weather", "petit"},
    };
    /** The environment checklist the bootstrap hands out. */
    public static final String BLOCKED_PACKAGE = "com.example.blocked";
    public static final String BLOCKED_FILE = new File(System.getProperty("java.io.tmpdir"), "standin-blocked").getPath();

    static {
        BANNERS.put("16/1", new String[] {"1", "download"});
        BANNERS.put("16/2", new String[] {"2", ""});
    }

    private static final String KEY = "standin.state";

    private StandInServer() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> state() {
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(KEY);
        if (state == null) {
            state = new ConcurrentHashMap<String, Object>();
            state.put("requests", new CopyOnWriteArrayList<String>());
            state.put("failing", ConcurrentHashMap.newKeySet());
            state.put("inFlight", new AtomicInteger());
            state.put("maxInFlight", new AtomicInteger());
            System.getProperties().put(KEY, state);
        }
        return state;
    }

    /** Starts the servers on ports 80 and 443 of 127.0.0.1, once per JVM. */
    public static synchronized void start() throws Exception {
        Map<String, Object> state = state();
        if (state.containsKey("started")) {
            return;
        }
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(System.getProperty("standin.keystore"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        state.put("started", Boolean.TRUE);
    }

    /** Every request so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        return (List<String>) state().get("requests");
    }

    /** Requests whose path starts with the prefix. */
    public static List<String> requests(String pathPrefix) {
        List<String> found = new ArrayList<String>();
        for (String request : requests()) {
            if (request.substring(request.indexOf(' ') + 1).startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Answers 500 to the paths starting with the prefix until reset. */
    @SuppressWarnings("unchecked")
    public static void fail(String pathPrefix) {
        ((Set<String>) state().get("failing")).add(pathPrefix);
    }

    /** The most requests served at the same time since the last reset. */
    public static int maxInFlight() {
        return ((AtomicInteger) state().get("maxInFlight")).get();
    }

    /** Forgets the recorded requests, failures and settings. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        requests().clear();
        ((Set<String>) state().get("failing")).clear();
        ((AtomicInteger) state().get("maxInFlight")).set(0);
        state().remove("latestVersion");
    }

    /** The SDK version the bootstrap announces as the latest (1.0.6 unless set). */
    public static void setLatestVersion(String version) {
        state().put("latestVersion", version);
    }

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange exchange) throws IOException {
        AtomicInteger inFlight = (AtomicInteger) state().get("inFlight");
        AtomicInteger max = (AtomicInteger) state().get("maxInFlight");
        int now = inFlight.incrementAndGet();
        max.accumulateAndGet(now, Math::max);
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            requests().add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.length() > 0 ? " " + body : ""));
            Map<String, String> params = parse(query);
            params.putAll(parse(body));
            if (params.containsKey("delay")) {
                Thread.sleep(Long.parseLong(params.get("delay")));
            }
            for (String prefix : (Set<String>) state().get("failing")) {
                if (path.startsWith(prefix)) {
                    send(exchange, 500, "text/plain", "failing".getBytes("UTF-8"));
                    return;
                }
            }
            boolean secure = exchange instanceof com.sun.net.httpserver.HttpsExchange;
            String base = (secure ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
            route(exchange, base, path, params, exchange.getRequestMethod(), body);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private static void route(HttpExchange exchange, String base, String path, Map<String, String> params,
            String method, String body) throws Exception {
        String[] parts = path.split("/");
        if (path.startsWith("/banners/api_getbanner2/") && parts.length == 5) {
            String[] banner = BANNERS.get(parts[3] + "/" + parts[4]);
            if (banner == null) {
                send(exchange, 404, "text/plain", "no banner".getBytes("UTF-8"));
                return;
            }
            String b = base + "/banners/";
            json(exchange, "{\"id\":\"" + banner[0] + "\",\"image_path\":\"" + b + "image/" + banner[0] + ".png\","
                    + "\"url\":\"" + b + "page/" + banner[0] + "\",\"stat\":\"" + b + "stat/" + banner[0] + "\","
                    + "\"download_url\":\"" + (banner[1].isEmpty() ? "" : b + "download/" + banner[0] + "/app.apk") + "\","
                    + "\"download_stat\":\"" + b + "download_stat/" + banner[0] + "\"}");
        } else if (path.endsWith(".png")) {
            send(exchange, 200, "image/png", png(path));
        } else if (path.startsWith("/banners/download/")) {
            String file = System.getProperty("standin.download", "");
            if (!new File(file).isFile()) {
                send(exchange, 404, "text/plain", "nothing to download".getBytes("UTF-8"));
                return;
            }
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(file).toPath()));
        } else if (path.startsWith("/banners/")) {
            send(exchange, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes("UTF-8"));
        } else if (path.equals("/empty")) {
            send(exchange, 204, "text/plain", new byte[0]);
        } else if (path.equals("/echo")) {
            send(exchange, 200, "text/plain", (method + " " + body).getBytes("UTF-8"));
        } else if (path.equals("/bootstrap")) {
            bootstrap(exchange, base);
        } else if (path.equals("/features")) {
            features(exchange, params.get("prev_app_id"));
        } else if (path.equals("/view")) {
            view(exchange, base, params);
        } else if (path.equals("/impression") || path.equals("/tap") || path.equals("/install")) {
            json(exchange, "{\"status\":\"ok\",\"received\":" + quote(body) + "}");
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private static void bootstrap(HttpExchange exchange, String base) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expire = format.format(new Date(System.currentTimeMillis() + 3600000L));
        Object latest = state().get("latestVersion");
        json(exchange, "{\"expire\":\"" + expire + "\",\"urls\":{"
                + "\"features\":\"" + base + "/features\",\"view\":\"" + base + "/view\","
                + "\"impression\":\"" + base + "/impression\",\"tap\":\"" + base + "/tap\",\"install\":\"" + base + "/install\"},"
                + "\"settings\":{\"check_loop_interval\":\"1000\",\"prelude_refresh_timing\":\"2000\",\"features_max_retry\":\"2\",\"animation_time_out\":\"1000\"},"
                + "\"checklist\":{\"processes\":[\"^com\\\\.example\\\\.cheat\"],\"executables\":[\"standin-blocked-tool\"],"
                + "\"files\":[" + quote(BLOCKED_FILE) + "],\"packageNames\":[\"" + BLOCKED_PACKAGE + "\"]},"
                + "\"latestVersion\":\"" + (latest == null ? "1.0.6" : latest) + "\"}");
    }

    /** All apps but the one shown last, by kind. */
    private static void features(HttpExchange exchange, String prevAppId) throws IOException {
        StringBuilder ads = new StringBuilder();
        StringBuilder fullscreen = new StringBuilder();
        StringBuilder petit = new StringBuilder();
        for (String[] app : APPS) {
            if (app[0].equals(prevAppId)) {
                continue;
            }
            StringBuilder list = app[2].equals("ads") ? ads : app[2].equals("fullscreen") ? fullscreen : petit;
            list.append(list.length() > 0 ? "," : "").append("{\"app_id\":\"").append(app[0])
                    .append("\",\"package_name\":\"").append(app[1]).append("\"}");
        }
        json(exchange, "{\"ads\":[" + ads + "],\"cross_promotions\":{\"fullscreen\":[" + fullscreen
                + "],\"petit\":[" + petit + "]}}");
    }

    /** A fullscreen impression for the ad and fullscreen ids asked, a petit one for the petit ids. */
    private static void view(HttpExchange exchange, String base, Map<String, String> params) throws IOException {
        List<String[]> full = appsFor(params.get("ad_ids") + "," + params.get("fullscreen_cross_promotion_ids"));
        List<String[]> petit = appsFor(params.get("petit_cross_promotion_ids"));
        long n = System.nanoTime();
        StringBuilder prelude = new StringBuilder();
        for (String[] app : full) {
            prelude.append(prelude.length() > 0 ? "," : "").append("{\"app_id\":\"").append(app[0])
                    .append("\",\"campaign_id\":\"c").append(app[0]).append("\",\"package_name\":\"").append(app[1])
                    .append("\",\"purpose\":1,\"icon_image_url\":\"").append(base).append("/img/icon-").append(app[0]).append(".png\"}");
        }
        json(exchange, "{\"fullscreen\":" + (full.isEmpty() ? "{}" : "{\"html\":" + quote(html(full))
                + ",\"impression_id\":\"full-" + n + "\",\"impression\":{\"apps\":\"" + ids(full) + "\"},"
                + "\"close_button_url\":\"" + base + "/img/close.png\",\"back_button_url\":\"" + base + "/img/back.png\","
                + "\"finish_button_url\":\"" + base + "/img/finish.png\","
                + "\"prelude\":{\"impression_id\":\"prelude-" + n + "\",\"impression\":{\"apps\":\"" + ids(full) + "\"},"
                + "\"apps\":[" + prelude + "]}}")
                + ",\"petit\":" + (petit.isEmpty() ? "{}" : "{\"html\":" + quote(html(petit))
                + ",\"impression_id\":\"petit-" + n + "\",\"impression\":{\"apps\":\"" + ids(petit) + "\"},"
                + "\"width\":{\"vertical\":50,\"horizontal\":80}}") + "}");
    }

    private static List<String[]> appsFor(String ids) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] app : APPS) {
            if (ids != null && ("," + ids + ",").contains("," + app[0] + ",")) {
                found.add(app);
            }
        }
        return found;
    }

    private static String ids(List<String[]> apps) {
        StringBuilder ids = new StringBuilder();
        for (String[] app : apps) {
            ids.append(ids.length() > 0 ? "," : "").append(app[0]);
        }
        return ids.toString();
    }

    private static String html(List<String[]> apps) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (String[] app : apps) {
            html.append("<a onclick=\"ExchangerJS.tapAppProcess('").append(app[0]).append("','c").append(app[0])
                    .append("','").append(app[1]).append("','',1,1,'')\">").append(app[1]).append("</a>");
        }
        return html.append("</body></html>").toString();
    }

    /** A small solid image whose colour follows its name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
