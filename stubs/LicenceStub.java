/*
 * Stand-in for the licence (subscription) server that HttpForumsoftClient asks. The real server
 * cannot be had here, so this one refuses every request: it reads the request and answers
 * 403 Forbidden with a JSON message. Nothing can make a subscription valid through it.
 *
 * Start: java stubs/LicenceStub.java <port>
 * Point the app at it with the system property licence.api.url=http://127.0.0.1:<port>/
 * It runs until killed.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Binds loopback at the port in the first argument, drains each request body, then replies and
 * logs method and URI to stderr.
 */
public class LicenceStub {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"message\":\"subscription refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " 403");
        });
        server.start();
        System.err.println("LicenceStub listening on 127.0.0.1:" + args[0]);
    }
}
