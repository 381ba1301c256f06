/*
 * Shares one daemon pool among a loopback HTTP server, a loopback HTTPS server and a socket that
 * accepts CONNECT tunnels and pipes their bytes to the HTTPS server. start() sets the JVM's http
 * and https proxy properties and its default socket factory. stop() clears those properties and
 * puts back the factory saved at construction. Each request is logged first. It then gets a 500
 * when its path and query contain the failing text, and is otherwise dispatched on its path. A
 * missing or non-numeric argument gives 400, any other runtime exception gives 500, and the
 * exchange is closed either way.
 */
package com.sydavio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the app's own server (the http:// and https://*.example URLs), which cannot be reached
 * in tests. A JDK HTTP server on 127.0.0.1 set as the HTTP proxy, and a JDK HTTPS server behind a
 * CONNECT tunnel set as the HTTPS proxy, with the self-signed certificate of data/standin.p12 (for
 * api.example and jobs.example) that the JVM is made to trust: it routes on path and query only, serves the sample content of stubs/server/data/, filters, counts
 * and pages data/jobs.json, and keeps sent selections, alerts and push tokens in memory.
 */
public class StandInServer {
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8",
            HTML = "text/html; charset=utf-8", BIN = "application/octet-stream";
    private static final int PAGE_SIZE = 10;
    private static final Pattern VIDEO = Pattern.compile("/m/app/video/(\\d+)\\.mp4");
    private static final Gson GSON = new Gson();

    /** Path and raw query of every request, in arrival order, prefixed with "https:" when it came over TLS. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** One "email|id1,id2" entry per selection sent. */
    public final List<String> sentSelections = Collections.synchronizedList(new ArrayList<String>());
    /** Alerts per e-mail, each as the criteria sent: param id -> value ids. */
    public final Map<String, List<Map<String, List<String>>>> alerts = new ConcurrentHashMap<>();
    /** Registered push tokens. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Served by check.php; tests may edit it (e.g. bump ad.version). */
    public JsonObject version;

    private final Path dir = dataDir();
    private final JsonObject data = read("content.json").getAsJsonObject();
    private final JsonArray jobs = read("jobs.json").getAsJsonArray();
    private final Set<String> paramIds = new HashSet<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final SSLContext tls = tls();
    private final SSLSocketFactory defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final ExecutorService pool;
    private volatile String failing;

    private StandInServer() throws IOException {
        version = data.getAsJsonObject("version");
        for (JsonElement p : data.getAsJsonArray("param")) paramIds.add(str(p, "id"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on a free port and makes it the JVM's HTTP proxy. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.http.start();
        s.https.start();
        s.pool.execute(s::acceptTunnels);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]"); // every *.example host goes through us
        HttpsURLConnection.setDefaultSSLSocketFactory(s.tls.getSocketFactory());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    /** Number of received requests whose path+query contains pathPart. */
    public int count(String pathPart) {
        synchronized (requests) {
            int n = 0;
            for (String r : requests) if (r.contains(pathPart)) n++;
            return n;
        }
    }

    /** Answers HTTP 500 to requests whose path+query contains pathPart; null stops it. */
    public void fail(String pathPart) {
        failing = pathPart;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI(); // absolute (proxy request): only path and query matter
        String path = uri.getRawPath(), line = uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
        requests.add(ex instanceof HttpsExchange ? "https:" + line : line);
        try {
            String f = failing;
            if (f != null && line.contains(f)) send(ex, 500, TEXT, "stand-in failure");
            else route(ex, path, parse(uri.getRawQuery()));
        } catch (BadRequest e) {
            send(ex, 400, TEXT, e.getMessage());
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, e.toString());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        switch (path) {
            case "/mobile/stats.php": send(ex, 200, TEXT, "OK"); return;
            case "/m/app/conf/check.php": send(ex, 200, JSON, version.toString()); return;
            case "/m/app/conf/menu.php": send(ex, 200, JSON, data.get("menu").toString()); return;
            case "/m/app/carousel/list.php": send(ex, 200, JSON, data.get("carousel").toString()); return;
            case "/m/app/search/param.php": send(ex, 200, JSON, data.get("param").toString()); return;
            case "/m/app/search/value.php": send(ex, 200, JSON, data.get("value").toString()); return;
            case "/m/app/search/search.php": send(ex, 200, JSON, data.get("conf").toString()); return;
            case "/m/app/news/list.php": send(ex, 200, JSON, data.get("news").toString()); return;
            case "/m/jobs/event/list.php": send(ex, 200, JSON, data.get("event").toString()); return;
            case "/m/recruit/advice/list.php": send(ex, 200, JSON, data.get("advice").toString()); return;
            case "/m/app/notification/list.php": send(ex, 200, JSON, data.get("notification").toString()); return;
            case "/m/app/video/list.php": send(ex, 200, JSON, data.get("video").toString()); return;
            case "/m/app/about/content.php": send(ex, 200, HTML, pages().get("about").getAsString()); return;
            case "/m/jobs/follow/content.php": send(ex, 200, HTML, pages().get("follow").getAsString()); return;
            case "/m/jobs/image/carousel.php": image(ex, hasId(data.getAsJsonArray("carousel"), q), "carousel.png"); return;
            case "/m/app/image/news.php": image(ex, hasId(data.getAsJsonArray("news"), q), "news.png"); return;
            case "/m/app/image/video.php": image(ex, hasId(videos(), q), "video.png"); return;
            case "/m/app/image/accueil.php": image(ex, version.get("ad") instanceof JsonObject, "ad.png"); return;
            case "/m/app/image/society.php": send(ex, 200, "application/zip", logoZip()); return;
            case "/m/ralratia/notification/count": {
                long ts = number(need(q, "ts"));
                int n = 0;
                for (JsonElement a : data.getAsJsonArray("notification")) if (a.getAsJsonObject().get("ts").getAsLong() > ts) n++;
                send(ex, 200, TEXT, String.valueOf(n));
                return;
            }
            case "/m/app/job/count_total.php": send(ex, 200, TEXT, String.valueOf(filter(criteria(q)).size())); return;
            case "/m/app/job/count_value.php": send(ex, 200, JSON, countPerValue(need(q, "param"), criteria(q)).toString()); return;
            case "/m/jobboard/job/search.php": send(ex, 200, JSON, search((int) number(need(q, "page")), criteria(q)).toString()); return;
            case "/m/app/selection/send.php": {
                List<String> ids = q.containsKey("job") ? q.get("job") : Collections.<String>emptyList();
                sentSelections.add(need(q, "email") + "|" + String.join(",", ids));
                send(ex, 200, TEXT, "OK");
                return;
            }
            case "/m/app/abonnement/add.php":
                alerts.computeIfAbsent(need(q, "email"), k -> Collections.synchronizedList(new ArrayList<>())).add(criteria(q));
                send(ex, 200, TEXT, "OK");
                return;
            case "/m/app/abonnement/list.php": {
                JsonArray list = new JsonArray();
                List<Map<String, List<String>>> stored = alerts.getOrDefault(need(q, "email"), Collections.emptyList());
                synchronized (stored) {
                    for (Map<String, List<String>> c : stored) {
                        JsonObject a = new JsonObject();
                        a.add("param", GSON.toJsonTree(c));
                        list.add(a);
                    }
                }
                send(ex, 200, JSON, list.toString());
                return;
            }
            case "/m/app/notification/register.php": tokens.add(need(q, "token")); send(ex, 200, TEXT, "registered"); return;
            case "/m/app/notification/unregister.php": tokens.remove(need(q, "token")); send(ex, 200, TEXT, "unregistered"); return;
            default:
        }
        Matcher video = VIDEO.matcher(path);
        if (video.matches() && hasId(videos(), video.group(1))) {
            video(ex, bytes("video.mp4"));
        } else if (path.startsWith("/m/app/edays/")) { // <edays><event>/<service>/<info>
            String[] s = path.substring(13).split("/", -1);
            JsonElement page = s.length == 3 && s[0].equals(edaysEvent()) ? pages().getAsJsonObject("eday").get(s[1]) : null;
            if (page == null) send(ex, 404, TEXT, "no such page");
            else send(ex, 200, HTML, page.getAsString().replace("{info}", decode(s[2]).replace("&", "&amp;").replace("<", "&lt;")));
        } else {
            send(ex, 404, TEXT, "not found");
        }
    }

    /** The HTTPS proxy: answers each CONNECT, then pipes the tunnel's bytes to and from the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) { // the CONNECT request ends at its blank line
                int b = in.read();
                if (b < 0) return;
                last = last << 8 | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> pipe(server, c));
            pipe(c, server);
        } catch (IOException e) {
            // the client or the server closed the tunnel
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the tunnel closed
        }
    }

    /** TLS with the key and certificate of data/standin.p12, from the first provider that has it. */
    private SSLContext tls() throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = Files.newInputStream(dir.resolve("standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, password);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Criteria of a query: the arguments named after a search param (param id -> value ids). */
    private Map<String, List<String>> criteria(Map<String, List<String>> q) {
        Map<String, List<String>> c = new LinkedHashMap<>(q);
        c.keySet().retainAll(paramIds);
        return c;
    }

    /** Jobs matching the criteria: values of one param OR-ed, params AND-ed. */
    private List<JsonObject> filter(Map<String, List<String>> criteria) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : jobs) {
            boolean ok = true;
            for (Map.Entry<String, List<String>> c : criteria.entrySet()) ok &= c.getValue().contains(criterion(e, c.getKey()));
            if (ok) found.add(e.getAsJsonObject());
        }
        return found;
    }

    private JsonObject countPerValue(String param, Map<String, List<String>> criteria) {
        criteria.remove(param);
        List<JsonObject> found = filter(criteria);
        JsonObject counts = new JsonObject();
        for (JsonElement v : data.getAsJsonArray("value")) {
            if (!param.equals(str(v, "param"))) continue;
            int n = 0;
            for (JsonObject j : found) if (str(v, "id").equals(criterion(j, param))) n++;
            counts.addProperty(str(v, "id"), String.valueOf(n));
        }
        return counts;
    }

    private JsonObject search(int page, Map<String, List<String>> criteria) {
        List<JsonObject> found = filter(criteria);
        int places = 0;
        JsonArray array = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            String number = str(found.get(i), "number");
            places += number == null ? 1 : Integer.parseInt(number);
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                JsonObject job = found.get(i).deepCopy();
                job.remove("criteria");
                array.add(job);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("countJobs", found.size());
        r.addProperty("countPlaces", places);
        r.addProperty("countPages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        r.add("arrayJobs", array);
        return r;
    }

    /** Flat zip of logo_<Job.logo> entries, one per distinct logo of the jobs. */
    private byte[] logoZip() throws IOException {
        byte[] png = bytes("logo.png");
        Set<String> done = new HashSet<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (JsonElement j : jobs) {
                String logo = str(j, "logo");
                if (logo == null || !done.add(logo)) continue;
                zip.putNextEntry(new ZipEntry("logo_" + logo));
                zip.write(png);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private void image(HttpExchange ex, boolean exists, String file) throws IOException {
        if (exists) send(ex, 200, BIN, bytes(file));
        else send(ex, 404, TEXT, "no such image");
    }

    /** Video bytes, honouring a single "Range: bytes=a-[b]" as MediaPlayer sends. */
    private static void video(HttpExchange ex, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.matches()) {
            send(ex, 200, "video/mp4", b);
            return;
        }
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(m.group(2)));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, "video/mp4", new byte[0]);
        } else {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            send(ex, 206, "video/mp4", Arrays.copyOfRange(b, from, to + 1));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private JsonObject pages() {
        return data.getAsJsonObject("pages");
    }

    private JsonArray videos() {
        JsonArray all = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("video")) all.addAll(p.getAsJsonObject().getAsJsonArray("video"));
        return all;
    }

    /** The edays event id: info of the menu entry of type eday. */
    private String edaysEvent() {
        for (JsonElement m : data.getAsJsonArray("menu")) if ("eday".equals(str(m, "type"))) return str(m, "info");
        return null;
    }

    private static boolean hasId(JsonArray items, Map<String, List<String>> q) {
        return hasId(items, need(q, "id"));
    }

    private static boolean hasId(JsonArray items, String id) {
        for (JsonElement e : items) if (id.equals(str(e, "id"))) return true;
        return false;
    }

    private static String criterion(JsonElement job, String param) {
        return str(job.getAsJsonObject().get("criteria"), param);
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e instanceof JsonObject ? ((JsonObject) e).get(key) : null;
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** Query arguments by name, URL-decoded, with a trailing "[]" dropped from names. */
    private static Map<String, List<String>> parse(String rawQuery) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (name.endsWith("[]")) name = name.substring(0, name.length() - 2);
            q.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String need(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        if (v == null || v.get(0).isEmpty()) throw new BadRequest("missing " + name);
        return v.get(0);
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + s);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(String file) throws IOException {
        return Files.readAllBytes(dir.resolve(file));
    }

    private JsonElement read(String file) {
        try {
            return JsonParser.parseString(new String(bytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: " + dir.resolve(file), e);
        }
    }

    /** stubs/server/data under the working directory (Maven's basedir), else beside target/test-classes. */
    private static Path dataDir() {
        Path d = Paths.get("stubs/server/data");
        if (Files.isDirectory(d)) return d;
        try {
            return Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .resolve("../../stubs/server/data").normalize();
        } catch (Exception e) {
            return d;
        }
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
