package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the object storage the OSS SDK talks to (path style: /BUCKET/KEY on this server).
 * PUT stores the body in memory with its Content-Type; GET answers a stored object, else the
 * seeded file under the objects folder (-Dobjects.dir, default stubs/objects), else 404
 * NoSuchKey as OSS answers it.
 */
public class ObjectStore {
    public static final String BUCKET = "majiabao-media";

    /** One stored object: its bytes and content type. */
    static class StoredObject {
        final byte[] bytes;
        final String type;

        StoredObject(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final Map<String, StoredObject> stored = new ConcurrentHashMap<>();
    private final Path folder = Paths.get(System.getProperty("objects.dir", "stubs/objects"));

    void serve(HttpExchange exchange, String key) throws IOException {
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        byte[] body = StandInServer.readAll(exchange.getRequestBody());
        if ("PUT".equalsIgnoreCase(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            stored.put(key, new StoredObject(body, type == null ? "application/octet-stream" : type));
            exchange.getResponseHeaders().set("ETag", etag(body));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        StoredObject object = stored.get(key);
        Path file = folder.resolve(key);
        if (object == null && Files.isRegularFile(file)) {
            object = new StoredObject(Files.readAllBytes(file), key.endsWith(".png") ? "image/png" : "application/octet-stream");
        }
        if (object == null) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>";
            StandInServer.send(exchange, 404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("ETag", etag(object.bytes));
        StandInServer.send(exchange, 200, object.type, object.bytes);
    }

    /** The ETag OSS gives a simple upload: the quoted upper-case hex MD5 of the body. */
    private static String etag(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
