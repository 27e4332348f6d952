package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * STAND-IN SERVER (not part of the app): one plain HTTP server on 127.0.0.1 that answers for the
 * servers the app calls and that cannot be had here. Each part lives under its own path:
 * /netter/ the app's web service, /idp/ the identity provider, /push/ the push-services web
 * service, /expansion/ the expansion-file download. start() also points the app's URL settings
 * (Java system properties, read where each URL is used) at it.
 */
public final class StandInServer {

    private static HttpServer server;
    private static String base;

    private StandInServer() {
    }

    /** Starts the server once per JVM and returns its base URL ("http://127.0.0.1:port/"). */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/netter/", new NetterService());
        server.createContext("/idp/", new IdentityProvider(base + "idp/"));
        server.createContext("/push/", new PushServices());
        server.createContext("/expansion/", new ExpansionFile());
        server.start();
        System.setProperty("netter.endpoint", base + "netter/");
        System.setProperty("netter.idp", base + "idp/");
        System.setProperty("corelib.url", base + "push/");
        System.setProperty("expansion.url", base + "expansion/");
        return base;
    }

    /** Reads the request body as text. */
    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Parses an application/x-www-form-urlencoded text (body or query) into its fields. */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * Sends a reply with the given status, content type and bytes; compressed as HTTP's "deflate"
     * (zlib-wrapped) when the request accepts that encoding, as web servers do.
     */
    static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (bytes.length > 0 && accepted != null && Arrays.asList(accepted.replaceAll(";[^,]*", "").split("\\s*,\\s*")).contains("deflate")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
                out.write(bytes);
            }
            bytes = packed.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "deflate");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Wraps a handler so that an exception becomes a 500 reply instead of a dropped connection. */
    abstract static class Part implements HttpHandler {
        @Override
        public final void handle(HttpExchange exchange) throws IOException {
            try {
                serve(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        }

        abstract void serve(HttpExchange exchange) throws IOException;
    }
}
