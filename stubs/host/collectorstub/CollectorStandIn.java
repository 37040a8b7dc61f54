/*
 * Stand-in for the crash-report collector, an outside service that cannot be had here: a small
 * HTTP server that keeps the body of every report posted to it. The setting mrdc.acra.formUri
 * points the app's crash reports at it.
 */
package collectorstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectorStandIn {
    /** The reports received, each as the decoded form or text the reporter sent. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public CollectorStandIn(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reports.add(URLDecoder.decode(body, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
