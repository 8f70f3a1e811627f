/*
 * Stand-in for the carrier licence server (the URL in the .jad property MRC-Server),
 * for local runs and tests only. It ALWAYS REFUSES: every request, whatever its
 * method, path or query, gets HTTP 200 with the one-byte body "1". LicenseCanvas
 * reads that first byte as result 1, which the game shows as "Access Denied".
 * There is no key, setting or path that makes it grant a licence.
 *
 * Run: java stubs/LicenseServer.java [port]   (default 8089, binds 127.0.0.1 only)
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
    private static final byte[] REFUSAL = "1".getBytes(StandardCharsets.US_ASCII);

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String method = exchange.getRequestMethod();
            System.out.println(method + " " + exchange.getRequestURI().getRawQuery());
            boolean head = "HEAD".equalsIgnoreCase(method);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, head ? -1 : REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(REFUSAL);
                }
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop(0);
            System.out.println("licence stand-in stopped");
        }));
        server.start();
        System.out.println("licence stand-in (always refuses) on http://127.0.0.1:" + port + "/");
    }
}
