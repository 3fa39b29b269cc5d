/*
 * Stand-in for the app's two web servers (weather.example and zalvoto.hu), which can't be reached
 * here. A plain HTTP server on 127.0.0.1 serves the files of a folder whose subfolders are the
 * sites (ROOT/HOST/PATH), and an "https" URL handler, set once per JVM, sends each host named in
 * the system property stubs.hosts to it, at the port in stubs.port. Every other https URL stays
 * with the JDK's own handler.
 */
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public final class SiteServer {
    private static HttpServer server;

    private SiteServer() {
    }

    /** Serves the files under root from a free port, in place of the server started before. */
    public static synchronized void start(Path root) throws IOException {
        if (server != null) {
            server.stop(0);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> serve(root, exchange));
        server.start();
        if (System.getProperty("stubs.port") == null) {
            final URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (Arrays.asList(System.getProperty("stubs.hosts", "").split(",")).contains(url.getHost())) {
                        return new URL("http", "127.0.0.1", Integer.getInteger("stubs.port"),
                                "/" + url.getHost() + url.getFile()).openConnection();
                    }
                    return new URL(jdkHttps, url.toString()).openConnection();
                }
            });
        }
        System.setProperty("stubs.port", String.valueOf(server.getAddress().getPort()));
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        // A plain web server names no charset for a static .json file; PHP names UTF-8.
        exchange.getResponseHeaders().set("Content-Type",
                file.toString().endsWith(".php") ? "text/html; charset=UTF-8" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
