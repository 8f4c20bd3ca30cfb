package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the ad server, written on the JDK's com.sun.net.httpserver. It is not the real
 * service: it only serves one folder.
 * <ul>
 * <li>{@code /ad?zone=SPOT...} answers with the file FOLDER/SPOT and the headers listed in
 * FOLDER/SPOT.headers (lines {@code Name: value}, e.g. the X-VSERV-* response headers).</li>
 * <li>Any other path answers with FOLDER/&lt;path&gt; (HTML zips, images, VAST XML, video), or 404.</li>
 * </ul>
 * Content-Type follows the file extension unless the .headers file sets one. Header names go out
 * as com.sun.net.httpserver normalizes them (e.g. "X-vserv-zone-type", "Content-type").
 * <p>
 * Run on its own: {@code java stubs/AdServer.java FOLDER PORT} (listens on all interfaces).
 * In-process: {@code new AdServer(folder, 0)} (127.0.0.1, 0 = any free port), {@code url(path)},
 * {@code hits(path)}, {@code stop()}.
 */
public final class AdServer {

    private final File folder;
    private final HttpServer server;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    /** Starts serving folder on 127.0.0.1:port. */
    public AdServer(File folder, int port) throws IOException {
        this(folder, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private AdServer(File folder, InetSocketAddress address) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(address, 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** "http://127.0.0.1:PORT/" + path */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Requests seen for path (no leading slash). "ad" counts every ad request; a path with its
     * query, e.g. "ad?zone=123", counts only requests with exactly that query.
     */
    public int hits(String path) {
        Integer n = hits.get(path.startsWith("/") ? path.substring(1) : path);
        return n == null ? 0 : n;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        hits.merge(path, 1, Integer::sum);
        if (query != null) {
            hits.merge(path + "?" + query, 1, Integer::sum);
        }
        File file;
        File headers = null;
        if (path.equals("ad")) {
            String zone = param(query, "zone");
            file = zone == null ? null : resolve(zone);
            headers = zone == null ? null : resolve(zone + ".headers");
        } else {
            file = resolve(path);
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        if (headers != null && headers.isFile()) {
            for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    exchange.getResponseHeaders().set(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The file for a relative name, or null when it would lie outside the folder. */
    private File resolve(String name) throws IOException {
        File f = new File(folder, name).getCanonicalFile();
        return f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
        if (n.endsWith(".xml")) return "application/xml";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "text/plain";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java stubs/AdServer.java FOLDER PORT */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/AdServer.java FOLDER PORT");
            System.exit(2);
        }
        File folder = new File(args[0]);
        if (!folder.isDirectory()) {
            throw new UncheckedIOException(new IOException("not a folder: " + folder));
        }
        AdServer s = new AdServer(folder, new InetSocketAddress(Integer.parseInt(args[1])));
        System.out.println("Stand-in ad server: serving " + s.folder + " on port " + s.server.getAddress().getPort());
    }
}
