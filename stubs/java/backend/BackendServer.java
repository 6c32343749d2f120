package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's backend server (launch tracking, crash collector, push heartbeat), which
 * is not rebuilt here. It listens on loopback, prints each POST's path and its form fields, one a
 * line, and answers 200 with an empty body.
 * Run: java stubs/java/backend/BackendServer.java 17801
 */
public class BackendServer implements HttpHandler {
    private final PrintStream out;

    public BackendServer(PrintStream out) {
        this.out = out;
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        StringBuilder text = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n");
        for (String field : body.split("&")) {
            if (!field.isEmpty()) {
                text.append("  ").append(URLDecoder.decode(field, StandardCharsets.UTF_8)).append("\n");
            }
        }
        out.print(text);
        out.flush();
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new BackendServer(System.out).start(port);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
    }
}
