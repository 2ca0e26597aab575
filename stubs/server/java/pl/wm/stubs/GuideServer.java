/*
 * Stand-in for the guide's server (api.example, updates.example and guide-files.example, over
 * http and https; the downloads in <files>/mobile over https only). It answers from its own data,
 * not canned replies:
 *   <data>/news.json       the news items (a JSON array, keys as the app reads them)
 *   <files>/mobile/        the downloadable files: db_<name>.db, the served guide DB (built from
 *                          the app's guide SQL plus <data>/update.sql; its version and events
 *                          answer the update check and event reads), and pic<name>.zip
 *   <data>/media/<name>    the pictures that the data names as /mobile/media/<folder>/<name>
 *                          (one placeholder a name, whatever the folder)
 *   <files>/server.p12     the https key for updates.example and guide-files.example (prepare.sh)
 * It listens on 127.0.0.1:80 and 127.0.0.1:443; the test JVM maps the three host names there
 * with jdk.net.hosts.file. Tests start it in their own JVM (GuideTestRunner calls ensureStarted),
 * so it stops with that JVM; main() runs it alone: java pl.wm.stubs.GuideServer <data> <files>
 */
package pl.wm.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

public class GuideServer {

    /** Password of server.p12 and of the test JVM's truststore.p12 (both made by prepare.sh). */
    private static final String STORE_PASSWORD = "changeit";
    private static final long BIND_WAIT_MS = 120_000;

    private static final Pattern CHECK = Pattern.compile("/applications/update/check/app/([^/]+)/time/([^/]+)/comm/([^/]+)");
    private static final Pattern NEWS = Pattern.compile("/applications/update/news/app/([^/]+)/last/([^/]+)/comm/([^/]+)");
    private static final Pattern EVENT_READ = Pattern.compile("/applications/update/event-read/app/YOUR_APP_ID/comm/42/item/([^/]+)");
    private static final Pattern NEWS_READ = Pattern.compile("/applications/update/news-read/app/YOUR_APP_ID/comm/42/item/([^/]+)");
    private static final Pattern FILE = Pattern.compile("/mobile/([^/]+)");
    private static final Pattern MEDIA = Pattern.compile("/mobile/media/[^/]+/([^/]+)");

    private static GuideServer started;
    private static IllegalStateException failed;

    private final File data, files;
    /** Push registrations: registrationId -> {application, active}. */
    private final Map<String, String[]> registrations = new ConcurrentHashMap<>();

    private GuideServer(File data, File files) {
        this.data = data;
        this.files = files;
    }

    /** Starts the server once per JVM from the guide.server.data / guide.server.files properties. */
    public static synchronized void ensureStarted() {
        if (started != null)
            return;
        if (failed != null)
            throw failed;
        String data = System.getProperty("guide.server.data"), files = System.getProperty("guide.server.files");
        if (data == null || files == null)
            throw new IllegalStateException("GuideServer: -Dguide.server.data and -Dguide.server.files are not set (see pom.xml)");
        try {
            started = new GuideServer(new File(data), new File(files));
            started.listen();
        } catch (Exception e) {
            started = null;
            throw failed = new IllegalStateException("GuideServer did not start: " + e, e);
        }
    }

    public static void main(String[] args) throws Exception {
        new GuideServer(new File(args[0]), new File(args[1])).listen();
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = bind(() -> HttpServer.create(new InetSocketAddress(loopback, 80), 50));
        HttpsServer https;
        try {
            https = bind(() -> HttpsServer.create(new InetSocketAddress(loopback, 443), 50));
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "GuideServer");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            http.stop(0);
            https.stop(0);
        }));
        System.out.println("GuideServer: listening on 127.0.0.1:80 and :443, data " + data + ", files " + files);
    }

    interface Binder<T> {
        T bind() throws IOException;
    }

    /** Another run's server may still hold the port: wait for it to stop, then give up clearly. */
    private static <T> T bind(Binder<T> binder) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + BIND_WAIT_MS;
        for (int tries = 0; ; tries++) {
            try {
                return binder.bind();
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline)
                    throw new BindException("GuideServer: 127.0.0.1:80/443 still in use after "
                            + BIND_WAIT_MS / 1000 + " s (another run's server?): " + e.getMessage());
                if (tries % 20 == 0)
                    System.out.println("GuideServer: port in use, waiting (" + e.getMessage() + ")");
                Thread.sleep(500);
            }
        }
    }

    private SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(files, "server.p12").toPath())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status;
        try {
            status = route(ex, method, path);
        } catch (NumberFormatException e) {
            status = send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
        System.out.println("GuideServer: " + method + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + status);
    }

    private int route(HttpExchange ex, String method, String path) throws Exception {
        boolean get = method.equals("GET"), post = method.equals("POST");
        Matcher m;
        if ((m = CHECK.matcher(path)).matches() && (get || post)) {
            if (!md5Part(m.group(3)).equals(m.group(1)))
                return json(ex, 403, check(false));
            long version = Long.parseLong(m.group(2));
            return json(ex, 200, check(servedVersion() > version));
        }
        if ((m = NEWS.matcher(path)).matches() && get) {
            if (!md5Part(m.group(3)).equals(m.group(1)))
                return json(ex, 403, new JsonArray());
            long last = Long.parseLong(m.group(2));
            JsonArray newer = new JsonArray();
            for (JsonElement item : news())
                if (item.getAsJsonObject().get("update_date").getAsLong() > last)
                    newer.add(item);
            return json(ex, 200, newer);
        }
        if ((m = NEWS_READ.matcher(path)).matches() && get) {
            for (JsonElement item : news())
                if (item.getAsJsonObject().get("id").getAsString().equals(m.group(1))) {
                    JsonObject one = item.getAsJsonObject();
                    one.addProperty("visible", true);
                    return json(ex, 200, one);
                }
            return send(ex, 404, "text/plain", new byte[0]);
        }
        if ((m = EVENT_READ.matcher(path)).matches() && get) {
            JsonObject event = event(m.group(1));
            return event != null ? json(ex, 200, event) : send(ex, 404, "text/plain", new byte[0]);
        }
        if (path.equals("/api/push/register") && post) {
            Map<String, String> form = form(ex);
            String id = form.get("registrationId");
            if (id == null)
                return send(ex, 400, "text/plain", new byte[0]);
            registrations.put(id, new String[] {form.get("application"), form.get("active")});
            JsonObject reply = new JsonObject();
            reply.addProperty("registered", true);
            return json(ex, 200, reply);
        }
        // the downloads (the guide DB and its pictures) are served over https only
        if ((m = FILE.matcher(path)).matches() && get && ex instanceof HttpsExchange)
            return file(ex, new File(new File(files, "mobile"), m.group(1)));
        if ((m = MEDIA.matcher(path)).matches() && get)
            return file(ex, new File(new File(data, "media"), m.group(1)));
        return send(ex, 404, "text/plain", new byte[0]);
    }

    private static int file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile())
            return send(ex, 404, "text/plain", new byte[0]);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
        return 200;
    }

    /** Characters 5 to 14 of md5(id_comm), lowercase hex padded to 32 characters. */
    private static String md5Part(String idComm) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(idComm.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest)).substring(5, 15);
    }

    private static JsonObject check(boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("check", value);
        return o;
    }

    private JsonArray news() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                Files.newInputStream(new File(data, "news.json").toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonArray();
        }
    }

    /** The one served guide DB: the single db_*.db in <files>/mobile. */
    private File servedDb() {
        File[] dbs = new File(files, "mobile").listFiles((dir, name) -> name.startsWith("db_") && name.endsWith(".db"));
        if (dbs == null || dbs.length != 1)
            throw new IllegalStateException("GuideServer: expected one db_*.db in " + files + "/mobile");
        return dbs[0];
    }

    private Connection db() throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        SQLiteDataSource ds = new SQLiteDataSource(config);
        ds.setUrl("jdbc:sqlite:" + servedDb().getPath());
        return ds.getConnection();
    }

    /** The served DB's version: what the app's getVersion() will read once it has downloaded it. */
    private long servedVersion() throws SQLException {
        try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT MAX(number_version) FROM version")) {
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    /** One row of the served DB's events table, every column as a string (EventModel's fields). */
    private JsonObject event(String id) throws SQLException {
        try (Connection c = db(); PreparedStatement st = c.prepareStatement("SELECT * FROM events WHERE id = ?")) {
            st.setString(1, id);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next())
                    return null;
                ResultSetMetaData meta = rs.getMetaData();
                JsonObject event = new JsonObject();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                    event.addProperty(meta.getColumnLabel(i), rs.getString(i));
                return event;
            }
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static int json(HttpExchange ex, int status, JsonElement body) throws IOException {
        return send(ex, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        return status;
    }
}
