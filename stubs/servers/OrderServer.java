/*
 * Stand-in for the app's order service (the one BillingManger asks whether a one-time purchase was
 * already recorded). It runs on this machine with the JDK's HTTP server and always finds no order,
 * so no purchase is ever consumed. Start it and point the app at it with the system property
 * order.server (see BillingManger.orderServer()).
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A local order service: isExistOrder answers "no such order", deleteOrder answers done. */
public class OrderServer {

    private final HttpServer server;

    /** Starts the service on a free port of localhost. */
    public OrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/myMovie/isExistOrder", ex -> answer(ex, "{\"code\":\"200\",\"msg\":\"no order\",\"data\":false}"));
        server.createContext("/api/myMovie/deleteOrder", ex -> answer(ex, "{\"code\":\"200\",\"msg\":\"ok\",\"data\":true}"));
        server.start();
    }

    /** The address to put in order.server, such as http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
