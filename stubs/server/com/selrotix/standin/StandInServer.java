package com.selrotix.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.codehaus.jackson.JsonProcessingException;

/**
 * Stand-in for the servers the app talks to, which are gone: the REST API and avatars
 * (alpha-api.app.net), sign-in (alpha.app.net), push registration (push.example), top hashtags
 * (tags-service.example), top mentions (push-service.example) and the image proxy
 * (img-proxy.example). One HTTPS server on 127.0.0.1:443 picks the service by the Host header; its
 * state lives in {@link Store}, loaded from stubs/seed.json. The certificate for all those names is
 * made with keytool into target/standin.jks (password changeit) when missing; the app's JVM reaches
 * it with -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/standin.jks
 * -Djavax.net.ssl.trustStorePassword=changeit. Run alone (as root, for port 443):
 * mvn -q -f app.xml test-compile exec:java -Dexec.mainClass=com.selrotix.standin.StandInServer -Dexec.classpathScope=test
 */
public final class StandInServer implements HttpHandler {
    static final String[] HOSTS = {"alpha-api.app.net", "alpha.app.net", "push.example", "tags-service.example",
            "push-service.example", "img-proxy.example", "localhost"};
    static final File SEED = new File("stubs/seed.json");
    static final File KEYSTORE = new File("target/standin.jks");
    static final String PASSWORD = "changeit";
    /** System properties keys holding the one server of the JVM and its handler, shared by every class loader. */
    private static final String SERVER_KEY = "com.selrotix.standin.server", HANDLER_KEY = SERVER_KEY + ".handler";

    private static StandInServer instance;
    private Store store;

    /** Where the hosts file given to the JVM points the host names (127.0.0.1 in stubs/hosts). */
    static InetAddress address() throws IOException {
        return System.getProperty("jdk.net.hosts.file") == null ? InetAddress.getByName("127.0.0.1")
                : InetAddress.getByName(HOSTS[0]);
    }

    private StandInServer() throws IOException {
        store = new Store(SEED);
    }

    /** Starts the server, or points the running one at this class loader's instance; idempotent. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
        }
        Map<Object, Object> props = System.getProperties();
        HttpsServer server = (HttpsServer) props.get(SERVER_KEY);
        if (server == null) {
            server = listen();
            props.put(SERVER_KEY, server);
        }
        if (props.get(HANDLER_KEY) != instance) {
            if (props.containsKey(HANDLER_KEY)) {
                server.removeContext("/");
            }
            server.createContext("/", instance);
            props.put(HANDLER_KEY, instance);
        }
        return instance;
    }

    private static HttpsServer listen() throws IOException {
        try {
            if (!KEYSTORE.exists()) {
                makeKeystore();
            }
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void makeKeystore() throws IOException {
        KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : HOSTS) {
            san.append(",dns:").append(h);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD, "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=standin",
                "-ext", san.toString()).inheritIO().start();
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed making " + KEYSTORE);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Back to the seed state. */
    public synchronized void reset() throws IOException {
        store = new Store(SEED);
    }

    /** Stops the server of the JVM. */
    public static synchronized void stop() {
        HttpsServer server = (HttpsServer) System.getProperties().remove(SERVER_KEY);
        System.getProperties().remove(HANDLER_KEY);
        if (server != null) {
            server.stop(0);
        }
        instance = null;
    }

    /** With --keystore only makes the keystore when missing (the build does so before tests start). */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--keystore")) {
            if (!KEYSTORE.exists()) {
                makeKeystore();
            }
            return;
        }
        start();
        System.out.println("Stand-in server on https://" + address().getHostAddress() + ":443 for " + String.join(", ", HOSTS));
        new CountDownLatch(1).await();
    }

    // ---- accessors for tests ----

    /** The token sign-in gives the user, making the account when missing. */
    public synchronized String tokenFor(String username) {
        // No password is checked, and an unknown name just gets a new account, so a test can act
        // as any user by name alone.
        return Store.tokenOf(store.account(username, null));
    }

    /** Adds a post as that user (account made when missing); returns its id. */
    public synchronized String createPost(String username, String text) {
        return store.add(store.account(username, null), text, null, null, null).id;
    }

    /** Adds a private message from that user to the PM channel with the destinations; returns its id. */
    public synchronized String createMessage(String username, String text, String... destinations) {
        List<Store.User> dest = new ArrayList<>();
        for (String d : destinations) {
            dest.add(store.account(d, null));
        }
        Store.User from = store.account(username, null);
        return store.add(from, text, null, null, store.pmChannel(from, dest)).id;
    }

    /** Push registrations: GCM registration id to username. */
    public synchronized Map<String, String> pushRegistrations() {
        return new LinkedHashMap<>(store.push);
    }

    public synchronized List<String> registeredPushIds() {
        return new ArrayList<>(store.push.keySet());
    }

    /** One REST call under /stream/0 as that user (null: anonymous), e.g. ("bob", "GET", "users/me"); the JSON answer. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> call(String username, String method, String pathAndQuery, String jsonBody) {
        String[] pq = pathAndQuery.split("\\?", 2);
        byte[] body = jsonBody == null ? new byte[0] : jsonBody.getBytes(StandardCharsets.UTF_8);
        try {
            Object r;
            synchronized (this) {
                String token = username == null ? null : Store.tokenOf(store.account(username, null));
                r = store.api(method, pq[0], form(pq.length > 1 ? pq[1] : null), body, "application/json", token);
            }
            return Store.JSON.readValue(Store.JSON.writeValueAsBytes(r), Map.class);
        } catch (Store.ApiError e) {
            return (Map<String, Object>) e.body;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Object r;
            synchronized (this) {
                r = route(host, method, path, q, body, ex.getRequestHeaders().getFirst("Content-Type"), token);
            }
            if (r instanceof Store.Blob) {
                type = ((Store.Blob) r).mime;
                out = ((Store.Blob) r).bytes;
            } else {
                out = Store.JSON.writeValueAsBytes(r);
            }
        } catch (Store.ApiError e) {
            status = e.status;
            out = Store.JSON.writeValueAsBytes(e.body);
        } catch (NumberFormatException | JsonProcessingException e) {
            status = 400;
            out = Store.JSON.writeValueAsBytes(Store.err(400, "Bad request: " + e.getMessage()).body);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = 500;
            out = Store.JSON.writeValueAsBytes(Store.err(500, String.valueOf(e)).body);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String host, String method, String path, Map<String, String> q, byte[] body,
                         String contentType, String token) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        switch (host) {
            case "alpha-api.app.net":
                if (path.startsWith("/stream/0/")) {
                    return store.api(method, path.substring(10), q, body, contentType, token);
                }
                break;
            case "alpha.app.net":
                if (post && path.equals("/oauth/access_token")) {
                    return store.login(form(new String(body, StandardCharsets.UTF_8)));
                }
                break;
            case "push.example":
                Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                String regId = f.getOrDefault("regId", "");
                if (post && (path.equals("/register") || path.equals("/unregister"))) {
                    if (regId.isEmpty()) {
                        throw Store.err(400, "Missing regId");
                    }
                    if (path.equals("/register")) {
                        store.push.put(regId, f.getOrDefault("username", ""));
                    } else {
                        store.push.remove(regId);
                    }
                    return Store.map("meta", Store.map("code", 200));
                }
                break;
            case "tags-service.example":
                if (get && path.equals("/top/hashtags")) {
                    return store.topHashtags();
                }
                break;
            case "push-service.example":
                if (get && path.equals("/top/mentions")) {
                    return store.topMentions(token);
                }
                break;
            case "img-proxy.example":
                if (get && path.equals("/img/resize")) {
                    return store.resize(q);
                }
                break;
            default:
        }
        throw Store.err(404, "Not found: " + method + " https://" + host + path);
    }

    /** Query string or url-encoded form into a map. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
                        p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return m;
    }

    /** Parts of a multipart/form-data body by name, each with its Content-Type and bytes. */
    static Map<String, Store.Blob> multipart(byte[] body, String contentType) {
        Map<String, Store.Blob> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) {
            return parts;
        }
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher mime = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Store.Blob(mime.find() ? mime.group(1).trim() : null,
                        Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A colour of its own for each user or file id (or other key). */
    static int colour(String key) {
        return Color.HSBtoRGB(Math.floorMod(key.hashCode() * 137, 360) / 360f, 0.55f, 0.85f);
    }

    /** A solid PNG, at most 1024 px each way. */
    static Store.Blob png(int rgb, int w, int h) {
        w = Math.max(1, Math.min(1024, w));
        h = Math.max(1, Math.min(1024, h));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Store.Blob("image/png", out.toByteArray());
    }
}
