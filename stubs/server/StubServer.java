// Stand-in for the SDK's servers (ad config, A/B config and LocSer, user tags, GRT config, event upload, push).
// Run: java stubs/server/StubServer.java DATA_DIR PORT, then point the app at it with -Dsdk.server=http://127.0.0.1:PORT.
// It answers each request with the file DATA_DIR/<request path> (any method), with the response headers
// listed one "Name: value" a line in DATA_DIR/<request path>.headers, or 404 when there is no such file.
// Each request's method, path, query, headers and body is appended to DATA_DIR/received.log.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

public class StubServer {
    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> answer(data, exchange));
        server.start();
        System.out.println("StubServer on http://127.0.0.1:" + args[1] + " answering from " + data);
    }

    private static void answer(Path data, HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        StringBuilder log = new StringBuilder(exchange.getRequestMethod()).append(' ')
                .append(exchange.getRequestURI().getRawPath());
        if (exchange.getRequestURI().getRawQuery() != null) {
            log.append('?').append(exchange.getRequestURI().getRawQuery());
        }
        log.append('\n');
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            log.append(h.getKey()).append(": ").append(String.join(", ", h.getValue())).append('\n');
        }
        log.append('\n').append(new String(body, StandardCharsets.UTF_8)).append("\n----\n");
        synchronized (StubServer.class) {
            Files.writeString(data.resolve("received.log"), log, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }

        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Path headers = Paths.get(file + ".headers");
        if (Files.isRegularFile(headers)) {
            for (String line : Files.readAllLines(headers, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        byte[] answer = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
