/*
 * Stand-in for the convention's website, which can't be reached here: a small HTTP server on
 * 127.0.0.1 that serves the files of a folder by URL path ("/feed/" serves feed/index.xml, a
 * folder's index file). Each answer carries a Content-Type and a Cache-Control max-age, so that
 * the app's response cache can keep it. The app reaches it through the JVM's proxy setting.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class SiteServer implements AutoCloseable {

    private final Path root;
    private final HttpServer server;

    /** Serves root's files and points http.proxyHost and http.proxyPort at this server. */
    public SiteServer(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (Files.isDirectory(file)) {
            file = file.resolve("index.xml");
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().add("Content-Type", name.endsWith(".json")
                ? "application/json; charset=UTF-8" : "application/rss+xml; charset=UTF-8");
        exchange.getResponseHeaders().add("Cache-Control", "max-age=300");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
