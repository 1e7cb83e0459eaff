/*
 * Stand-in for the public-IP lookup service that Global.getPublicIP asks: a tiny HTTP server on this machine
 * that answers every GET with the caller's address as plain text. Start it with
 * `java stubs/publicip/PublicIpServer.java [port]` (default 8765) and point Global.PUBLIC_IP_URL at it.
 */
package publicip;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PublicIpServer {

    public static HttpServer start(int port) throws IOException {
        // Listening on loopback only, the server sees local callers, so it answers with a loopback
        // address rather than the public one a lookup service returns.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("public-IP stand-in on http://127.0.0.1:" + port + "/");
    }
}
