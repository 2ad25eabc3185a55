package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server: a small HTTP server holding its data in memory, loaded from
 * stubs/seed.json at start. It knows the caller by the token parameter and answers
 * {"code":"0","msg":...,"data":...}, or a non-zero code with a message for a bad request.
 * It also stands in for the object storage (bucket majiabao-media, see ObjectStore).
 * Run alone: mvn -q test-compile exec:exec@server (port: -Dserver.port, default 8360).
 */
public class StandInServer {
    /** One endpoint: computes the answer's data from the call, or throws Bad. */
    public interface Endpoint {
        Object handle(Call call);
    }

    /** A refused request: the answer carries code 1 and this message. */
    public static class Bad extends RuntimeException {
        public Bad(String message) {
            super(message);
        }
    }

    /** One request: its parameters and the user its token names. */
    public class Call {
        public final String path;
        public final Map<String, String> params;
        public final String host;

        Call(String path, Map<String, String> params, String host) {
            this.path = path;
            this.params = params;
            this.host = host;
        }

        public String param(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Bad("缺少参数 " + name);
            }
            return value;
        }

        public String optional(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        /** The address under which the object storage serves that key. */
        public String url(String key) {
            return "http://" + host + "/" + ObjectStore.BUCKET + "/" + key;
        }

        /** A stored image or video: an object key becomes its URL, a URL stays, "" stays "". */
        public String link(String stored) {
            if (stored == null || stored.isEmpty()) {
                return "";
            }
            return stored.contains("://") ? stored : url(stored);
        }

        /** What to store for an image or video URL sent by the app: the key if it is an object of this storage, else the URL. */
        public String keyOf(String url) {
            String prefix = "/" + ObjectStore.BUCKET + "/";
            try {
                URI uri = new URI(url);
                String path = uri.getPath();
                boolean here = uri.getRawAuthority() != null && (uri.getRawAuthority().equals(host)
                        || "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()));
                if (here && path != null && path.startsWith(prefix) && path.length() > prefix.length()) {
                    return path.substring(prefix.length());
                }
            } catch (URISyntaxException ignored) {
                // Not a URL: kept as given.
            }
            return url;
        }

        /** The signed-in caller; a missing or unknown token is refused. */
        public JsonObject me() {
            JsonObject user = data.userByToken(params.get("token"));
            if (user == null) {
                throw new Bad("请先登录");
            }
            return user;
        }
    }

    public final Data data;
    /** Every request an endpoint answered, as path and parameters, oldest first. */
    public final List<Call> log = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The object storage stand-in, served under /majiabao-media/ by the same HttpServer. */
    public final ObjectStore objects = new ObjectStore();
    private HttpServer server;
    /** The socket stand-in the app's RxWebSocketUtils connects to. */
    public SocketStandIn socket;

    public StandInServer(Data data) {
        this.data = data;
        UserEndpoints.register(this);
        HomeEndpoints.register(this);
        GameEndpoints.register(this);
        ChatEndpoints.register(this);
        MomentEndpoints.register(this);
        MineEndpoints.register(this);
        TaskEndpoints.register(this);
        KbEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path.toLowerCase(), endpoint);
    }

    /** Starts on that port (0: any free one); the socket listens on the next port (or any). */
    public StandInServer start(int port) throws IOException {
        socket = new SocketStandIn(port == 0 ? 0 : port + 1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public void stop() throws IOException {
        server.stop(0);
        socket.stop();
    }

    /** The address the app is to be pointed at. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals(ObjectStore.BUCKET) || path.startsWith(ObjectStore.BUCKET + "/")) {
            objects.serve(exchange, path.substring(Math.min(path.length(), ObjectStore.BUCKET.length() + 1)));
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        JsonObject answer = new JsonObject();
        Endpoint endpoint = endpoints.get(path.toLowerCase());
        if (endpoint == null) {
            answer.addProperty("code", "404");
            answer.addProperty("msg", "没有这个接口 " + path);
        } else {
            try {
                Call call = new Call(path, params, exchange.getRequestHeaders().getFirst("Host"));
                log.add(call);
                Object result;
                synchronized (data) {
                    result = endpoint.handle(call);
                }
                answer.addProperty("code", "0");
                answer.addProperty("msg", "成功");
                answer.add("data", gson.toJsonTree(result));
            } catch (Bad bad) {
                answer.addProperty("code", "1");
                answer.addProperty("msg", bad.getMessage());
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("server.port", "8360"));
        StandInServer server = new StandInServer(Data.load()).start(port);
        System.out.println("server stand-in at " + server.address() + ", socket at " + server.socket.address());
    }
}
