package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every API server the app calls (the hosts in stubs/hosts). An HTTPS server on
 * 127.0.0.1:443 (the address in the hosts file) with the certificate in stubs/server.p12, signed
 * by the CA that the app pins (src/main/res/raw/certificate). It keeps its data in memory,
 * starting from stubs/seed.json and the parts' files in stubs/seed/, and computes each answer from that data and the request
 * (the pictures that the data names are placeholders from stubs/images); the
 * caller's token (the Authorization header) picks the user, and a request that needs one and has
 * none valid is refused with 401.
 * Hidden addresses arrive as /<token>: they are routed on the token as an opaque key.
 */
public class ApiStub {

    /** One request: its method, path after the route, query, body (JSON or form) and caller. */
    public static class Call {
        public String method;
        public String rest;
        public Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        String token;
        ApiStub stub;

        /** The calling user; refuses the request with 401 where the token is unknown. */
        public JsonObject user() {
            JsonObject user = token == null ? null : stub.tokens.get(token);
            if (user == null) {
                throw new Refused(401, "Unauthenticated.");
            }
            return user;
        }

        public String param(String name) {
            if (body.has(name) && !body.get(name).isJsonNull()) {
                return body.get(name).getAsString();
            }
            return query.get(name);
        }
    }

    /** Answers a request with a JSON object or array. */
    public interface Route {
        JsonElement answer(Call call);
    }

    /** A refusal with an HTTP status. */
    public static class Refused extends RuntimeException {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static ApiStub instance;

    /** While set, every answer waits until it counts down, so a test can leave a screen before its answers come. */
    public volatile CountDownLatch held;

    public final JsonObject data;
    final Map<String, JsonObject> tokens = new LinkedHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private ApiStub(JsonObject data) {
        this.data = data;
        Routes.register(this);
    }

    /** Starts the stand-in once per JVM, from stubs/seed.json, and returns it. */
    public static synchronized ApiStub start() throws Exception {
        if (instance == null) {
            JsonObject seed = read(new File(dir() + "seed.json"));
            // each part's data, in a file of its own under stubs/seed/
            File[] parts = new File(dir() + "seed").listFiles();
            if (parts != null) {
                Arrays.sort(parts);
                for (File part : parts) {
                    read(part).entrySet().forEach(entry -> seed.add(entry.getKey(), entry.getValue()));
                }
            }
            ApiStub stub = new ApiStub(seed);
            stub.listen();
            instance = stub;
        }
        return instance;
    }

    private static JsonObject read(File file) throws IOException {
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String dir() {
        return System.getProperty("apistub.dir", "stubs") + "/";
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir() + "server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the address that the hosts file given to this JVM points the app's host names at
        String hosts = System.getProperty("jdk.net.hosts.file", dir() + "hosts");
        String address = new String(Files.readAllBytes(Paths.get(hosts)), StandardCharsets.UTF_8).trim().split("\\s+")[0];
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Registers a route: a path, or a path prefix ending in "*"; "METHOD path" for one method. */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** The user with this login id (the seed's "login" field). */
    public JsonObject user(String login) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("login").getAsString().equals(login)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds a user, as the seed's users are written. */
    public void addUser(JsonObject user) {
        data.getAsJsonArray("users").add(user);
    }

    /** A fresh token for the user. */
    public String signIn(JsonObject user, String device) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        if (!user.has("devices")) {
            user.add("devices", new JsonArray());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("token", token);
        entry.addProperty("device", device);
        entry.addProperty("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        user.getAsJsonArray("devices").add(entry);
        return token;
    }

    /** Ends one token, or every token of its user where all is true. */
    public void signOut(String token, boolean all) {
        JsonObject user = tokens.remove(token);
        if (user == null) {
            return;
        }
        if (all) {
            tokens.values().removeIf(u -> u == user);
        }
        JsonArray kept = new JsonArray();
        for (JsonElement device : user.getAsJsonArray("devices")) {
            if (tokens.containsKey(device.getAsJsonObject().get("token").getAsString())) {
                kept.add(device);
            }
        }
        user.add("devices", kept);
    }

    public boolean signedIn(String token) {
        return tokens.containsKey(token);
    }

    /** The key of the route for a request: exact first, then the longest matching prefix. */
    private String find(String method, String path) {
        for (String key : new String[] {method + " " + path, path}) {
            if (routes.containsKey(key)) {
                return key;
            }
        }
        String best = null;
        for (String key : routes.keySet()) {
            String bare = key.startsWith(method + " ") ? key.substring(method.length() + 1) : key;
            if (bare.endsWith("*") && !bare.contains(" ") && path.startsWith(bare.substring(0, bare.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            CountDownLatch wait = held;
            if (wait != null) {
                wait.await(10, TimeUnit.SECONDS);
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            if (method.equals("GET") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(exchange.getRequestHeaders().getFirst("Host"), path));
                return;
            }
            Call call = new Call();
            call.stub = this;
            call.method = method;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                parseForm(raw, call.body, call.query);
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                call.body = JsonParser.parseString(body).getAsJsonObject();
            } else if (!body.isEmpty()) {
                parseForm(body, call.body, null);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                call.token = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
            }
            String key = find(method, path);
            if (key == null) {
                throw new Refused(404, "Not found: " + path);
            }
            call.rest = key.endsWith("*") ? path.substring(key.replaceFirst("^[A-Z]+ ", "").length() - 1) : "";
            reply = routes.get(key).answer(call).toString();
        } catch (Refused refused) {
            status = refused.status;
            JsonObject message = new JsonObject();
            message.addProperty("message", refused.getMessage());
            reply = message.toString();
        } catch (RuntimeException | InterruptedException e) {
            status = 500;
            reply = "{\"message\":\"" + e + "\"}";
        }
        send(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The picture of an image address that the data names: a plain placeholder in stubs/images,
     * one per kind, the address's first folder (card, banner, logo or photo).
     */
    private byte[] image(String host, String path) throws IOException {
        File file = new File(dir() + "images/" + path.split("/")[1].replaceFirst("s$", "") + ".png");
        if (!file.isFile() || !data.toString().contains("\"https://" + host.replaceFirst(":443$", "") + path + "\"")) {
            throw new Refused(404, "Not found: " + path);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static void parseForm(String form, JsonObject into, Map<String, String> query) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (query != null) {
                query.put(name, value);
            } else {
                into.addProperty(name, value);
            }
        }
    }
}
