/*
 * Stand-in for the app's servers (the api, its store graphics, the on-demand theme and sound files, the
 * notification images and the feed), which cannot be reached here. It runs on this machine's loopback
 * address, on a free port, and serves the data files under stubs/server/data. AppUtils.SERVER_BASE set to
 * baseUrl() points every server URL of the app at it. The tests and the launcher start it; it is not part
 * of the app.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppServer {
    private static final File DATA = new File("stubs/server/data");

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AppServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on the loopback address and a free port. */
    public static AppServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final AppServer app = new AppServer(http);
        http.createContext("/", exchange -> {
            try {
                app.answer(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
        return app;
    }

    /** Where the server is, as AppUtils.SERVER_BASE takes it: scheme, host and port. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The path and query of each request so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(rawQuery == null ? path : path + "?" + rawQuery);
        Map<String, String> query = parse(rawQuery);
        if (path.endsWith("/api.php")) {
            api(exchange, query);
        } else if (path.startsWith("/feed/")) {
            feed(exchange, path, query);
        } else {
            // Files: theme and sound files, store graphics, notification images. Hosts write these
            // paths in either case, so they are looked up in lower case.
            file(exchange, new File(DATA, path.substring(1).toLowerCase(Locale.US)));
        }
    }

    /**
     * The api: with no query, the server config, whose cloud path points back at this server; with
     * query=viztunes, the track list of the genre asked for. The store catalogue, the recommended
     * videos and the cloud keys are the app's hidden data and are not served.
     */
    private void api(HttpExchange exchange, Map<String, String> query) throws IOException {
        String name = query.get("query");
        if (name == null) {
            String config = read(new File(DATA, "api.json")).replace("{base}", baseUrl());
            send(exchange, 200, "application/json", config.getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("viztunes") && query.containsKey("genre")) {
            file(exchange, new File(DATA, "viztunes/" + query.get("genre").toLowerCase(Locale.US) + ".json"));
        } else {
            send(exchange, 404, "text/plain", ("not served: " + name).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A feed call: it answers that the call was done, with the call's name and its parameters. */
    private void feed(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        StringBuilder body = new StringBuilder("{\"status\":\"ok\",\"call\":\"");
        body.append(path.substring("/feed/".length()).replace(".php", "")).append('"');
        for (Map.Entry<String, String> entry : query.entrySet()) {
            body.append(",\"").append(entry.getKey()).append("\":\"")
                    .append(entry.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        body.append('}');
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
