/*
 * Stand-in for the app's own backend server (the city-services platform behind ServerConfig's addresses), which
 * cannot be had here. A small replacement on com.sun.net.httpserver, bound to 127.0.0.1 at the port the app's
 * setting (res/values/config.xml server_url) names. It reads the request envelope {"head":{...},"body":{...}},
 * dispatches on service path plus code (/user/CW0134, /sso/CW6030, ...: one code stands under several services),
 * keeps its data in memory seeded from the data files beside this class (seed.json and one per area), and answers
 * {"head":{"rtnCode":"000000","rtnMsg":...},"body":...} (other rtnCodes for refusals).
 * Each area of endpoints registers itself in its own class of this package.
 *
 * Runs on its own: java -cp <classpath> backend.BackendServer [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final String OK = "000000";

    /** One endpoint: answers the body of a success reply, or throws a Refusal. */
    public interface Endpoint {
        Object handle(Call call) throws Refusal;
    }

    /** A path that answers raw bytes (images, pages, files, statistics). */
    public interface RawEndpoint {
        void handle(HttpExchange exchange, byte[] request) throws IOException;
    }

    /** A refusal: answered as head.rtnCode / head.rtnMsg, body null. */
    public static class Refusal extends Exception {
        public final String rtnCode;

        public Refusal(String rtnCode, String rtnMsg) {
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }
    }

    /** One request: its head and body, and the user its access ticket names. */
    public class Call {
        public final String service;
        public final String code;
        public final JsonObject head;
        public final JsonObject body;

        Call(String service, String code, JsonObject head, JsonObject body) {
            this.service = service;
            this.code = code;
            this.head = head;
            this.body = body;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key, int def) {
            String s = str(key);
            try {
                return s.isEmpty() ? def : Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String ticket() {
            JsonElement e = head.get("accessTicket");
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        /** The user the access ticket (in the head, or given) belongs to; refused when none. */
        public JsonObject user(String ticket) throws Refusal {
            String userId = tickets.get(ticket);
            JsonObject user = userId == null ? null : store.users.get(userId);
            if (user == null) {
                throw new Refusal("900902", "票据无效，请重新登录");
            }
            return user;
        }

        public JsonObject user() throws Refusal {
            return user(ticket());
        }
    }

    public final Store store;
    public ShellApi shell;
    public AccountApi account;
    public ServiceApi services;
    /** access ticket -> user id */
    public final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> raws = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Gson gson = new Gson();

    public BackendServer(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(workers);
        server.createContext("/", this::serve);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ShellApi.register(this, base);
        PointApi.register(this);
        PayApi.register(this);
        AccountApi.register(this);
        CityApi.register(this, base);
        VoiceApi.register(this, base);
        ServiceApi.register(this, base);
    }

    /** A relative path made absolute on the server's address base; empty and absolute ones stay */
    static String absolute(String base, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    /** One page of a list: size items from offset, fewer at its end */
    static <T> List<T> slice(List<T> list, int offset, int size) {
        int from = Math.min(Math.max(0, offset), list.size());
        return list.subList(from, (int) Math.min(list.size(), (long) from + Math.max(0, size)));
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        workers.shutdown();
    }

    public void on(String service, String code, Endpoint endpoint) {
        endpoints.put("/" + service + "/" + code, endpoint);
    }

    /** Raw answer for every path that starts with prefix (an exact path goes before the endpoints). */
    public void raw(String prefix, RawEndpoint endpoint) {
        raws.put(prefix, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] request = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        try {
            if (raws.containsKey(path)) {
                raws.get(path).handle(exchange, request);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint != null) {
                answer(exchange, 200, "application/json", envelope(endpoint, path, request));
                return;
            }
            String best = null;
            for (String prefix : raws.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best != null) {
                raws.get(best).handle(exchange, request);
                return;
            }
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(exchange, 500, "application/json",
                    "{\"errCode\":500,\"errMsg\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] envelope(Endpoint endpoint, String path, byte[] request) {
        JsonObject envelope = new JsonObject();
        String text = new String(request, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(text);
            envelope = parsed.isJsonObject() ? parsed.getAsJsonObject() : envelope;
        }
        JsonObject head = envelope.has("head") && envelope.get("head").isJsonObject()
                ? envelope.getAsJsonObject("head") : new JsonObject();
        JsonObject body = envelope.has("body") && envelope.get("body").isJsonObject()
                ? envelope.getAsJsonObject("body") : new JsonObject();
        String[] parts = path.substring(1).split("/");
        JsonObject replyHead = new JsonObject();
        JsonElement replyBody;
        synchronized (store) {
            try {
                Object result = endpoint.handle(new Call(parts[0], parts[parts.length - 1], head, body));
                replyHead.addProperty("rtnCode", OK);
                replyHead.addProperty("rtnMsg", "成功");
                replyBody = result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result);
            } catch (Refusal refusal) {
                replyHead.addProperty("rtnCode", refusal.rtnCode);
                replyHead.addProperty("rtnMsg", refusal.getMessage());
                replyBody = JsonNull.INSTANCE;
            }
        }
        // body null stays in the text: callers read it with getString("body")
        String answer = "{\"head\":" + gson.toJson(replyHead) + ",\"body\":" + gson.toJson(replyBody) + "}";
        return answer.getBytes(StandardCharsets.UTF_8);
    }

    public static void answer(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A seed data file beside this class (seed.json, or an area's own file), parsed. */
    public static JsonObject seed(String name) {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
