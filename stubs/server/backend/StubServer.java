// Stand-in for the app's backend and its ad server: a small in-memory HTTP server (the JDK's
// HttpServer and Gson) on 127.0.0.1:18080. It answers the Retrofit interfaces of the app
// (services.*, battle.IBattleApi, red61.client.IRed61Api) and IAdvertisingApi's /api/ads. This
// file holds the plumbing: routing, tokens, form/multipart/JSON bodies, paging, errors and
// uploaded files; the areas are in Users, Posts, Content and Red61, the state in Db.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT + "/";

    static final Gson GSON = new Gson();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer server;
    private static Db db = new Db();

    /**
     * Starts the server once per JVM. A port already taken (by a server started from another
     * class loader of this JVM, or by a running start command) is taken as the server.
     */
    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            https();
        } catch (BindException e) {
            // Already serving.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ad server's https://adserver.example (IAdvertisingApi) on 127.0.0.1:443, when the run names
     * a key store by -Dstub.https.keystore: made once with the JDK's keytool for adserver.example;
     * the run trusts it by -Djavax.net.ssl.trustStore and points the host here by -Djdk.net.hosts.file.
     */
    private static void https() {
        String store = System.getProperty("stub.https.keystore");
        if (store == null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        try {
            if (!new File(store).exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "adserver",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=adserver.example",
                        "-ext", "SAN=dns:adserver.example", "-storetype", "PKCS12", "-keystore", store,
                        "-storepass", "changeit").inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", StubServer::handle);
            s.setExecutor(server.getExecutor());
            s.start();
        } catch (IOException | InterruptedException | GeneralSecurityException e) {
            System.err.println("No HTTPS for adserver.example: " + e);
        }
    }

    /** Drops everything users made and seeds afresh, over HTTP so that any class loader reaches it. */
    public static void reset() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/stub/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException("reset failed: " + c.getResponseCode());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static {
        route("POST", "/stub/reset", true, r -> {
            db = new Db();
            return message("reset");
        });
        Users.routes();
        Posts.routes();
        Content.routes();
        Red61.routes();
    }

    // ---- routing ----

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.open = open;
            this.handler = handler;
        }

        /** Matches segment by segment; a "*" segment is a path parameter. */
        List<String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    params.add(path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** Registers a handler; open routes answer without a token (the app calls them signed out). */
    static void route(String method, String pattern, boolean open, Handler handler) {
        ROUTES.add(new Route(method, pattern, open, handler));
    }

    /** An error answered as HTTP status and as JSON {status,error,message}. */
    static final class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    static Fail notFound(String what) {
        return new Fail(404, "Not Found", what + " not found");
    }

    static Fail bad(String message) {
        return new Fail(400, "Bad Request", message);
    }

    /** A response that is not JSON: a file, a page or plain bytes. */
    static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A JSON object from keys and values, in that order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> message(String text) {
        return map("message", text);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            String path = ex.getRequestURI().toString().split("\\?")[0];
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("/api/bandwidth")) {
                result = Content.discard(ex.getRequestBody());
            } else {
                Req r = new Req(ex, path);
                result = dispatch(r, method, path.split("/"));
            }
        } catch (Fail f) {
            status = f.status;
            result = map("status", f.status, "error", f.error, "message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = map("status", 500, "error", "Internal Server Error", "message", String.valueOf(e));
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw("application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private static Object dispatch(Req r, String method, String[] path) throws Exception {
        for (Route route : ROUTES) {
            List<String> params = route.match(method, path);
            if (params == null) {
                continue;
            }
            r.params = params;
            synchronized (StubServer.class) {
                r.db = db;
                r.me = r.db.tokens.get(r.header("X-AUTH-TOKEN"));
                if (!route.open && r.me == null) {
                    throw new Fail(401, "Unauthorized", r.header("X-AUTH-TOKEN") == null
                            ? "Sign in first" : "Your session has expired, please sign in again");
                }
                return route.handler.handle(r);
            }
        }
        throw notFound(r.path);
    }

    // ---- requests ----

    /** One request: query, form, multipart and JSON fields read into one map; files kept and named by URL. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> fields = new HashMap<>();
        JsonElement json;
        List<String> params;
        Db db;
        Db.User me;

        Req(HttpExchange ex, String path) throws IOException {
            this.ex = ex;
            this.path = path;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.length == 0) {
                return;
            }
            if (type.startsWith("multipart/")) {
                multipart(body, param(type, "boundary"));
            } else if (type.contains("json")) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            fields.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        /** Each part is a field; a part with a filename is kept as a file and its field holds the URL. */
        private void multipart(byte[] body, String boundary) {
            byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, mark, 0);
            while (pos >= 0) {
                int start = pos + mark.length + 2;
                int next = indexOf(body, mark, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    return;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = param(head, "name");
                String filename = param(head, "filename");
                if (name != null && filename != null) {
                    Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    fields.put(name, db().saveFile(filename, m.find() ? m.group(1).trim() : "application/octet-stream", content));
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        /** Files are stored as they are read, before the route's lock; the Db in use takes them. */
        private Db db() {
            return StubServer.db;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String s(String key) {
            String v = fields.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String key) {
            String v = s(key);
            if (v == null) {
                throw bad(key + " is required");
            }
            return v;
        }

        Long l(String key) {
            String v = s(key);
            try {
                return v == null ? null : Long.valueOf(v);
            } catch (NumberFormatException e) {
                throw bad(key + " must be a number");
            }
        }

        long id(String key) {
            Long v = l(key);
            if (v == null) {
                throw bad(key + " is required");
            }
            return v;
        }

        int i(String key, int otherwise) {
            Long v = l(key);
            return v == null ? otherwise : v.intValue();
        }

        boolean b(String key) {
            return Boolean.parseBoolean(s(key));
        }

        String domain() {
            String d = header("X-DOMAIN-ID");
            return d == null ? "default" : d;
        }
    }

    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"?([^\";]*)\"?").matcher(header);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- paging ----

    /** PageResponse {data,totalElements,totalPages,last,first,hasNext,hasPrevious}, pages from 0. */
    static <T> JsonObject page(List<T> all, Req r, int defaultSize, Function<T, Object> view) {
        int size = r.i("size", defaultSize);
        if (size <= 0) {
            size = defaultSize;
        }
        int page = Math.max(0, r.i("page", 0));
        int totalPages = (all.size() + size - 1) / size;
        List<Object> data = new ArrayList<>();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            data.add(view.apply(all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.add("data", GSON.toJsonTree(data));
        o.addProperty("totalElements", all.size());
        o.addProperty("totalPages", totalPages);
        o.addProperty("last", page >= totalPages - 1);
        o.addProperty("first", page == 0);
        o.addProperty("hasNext", page < totalPages - 1);
        o.addProperty("hasPrevious", page > 0);
        return o;
    }
}
