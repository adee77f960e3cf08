// Stand-in for the oneway ad service: serves the SDK's config (webViewUrl, and webViewHash: the SHA-1
// of the page file when the service starts) and the web app page, read from its file at each request.
package oneway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class AdServiceStub {
    public static final File PAGE = new File("stubs/oneway/webapp.html");
    private final HttpServer server;

    /** Serves the page file on 0.0.0.0 at a free port. */
    public AdServiceStub(File page) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(page.toPath()));
        String hash = String.format("%040x", new BigInteger(1, digest));
        server = HttpServer.create(new InetSocketAddress("0.0.0.0", 0), 0);
        server.createContext("/config.json", exchange -> {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/webapp.html";
            String config = "{\"webViewUrl\":\"" + url + "\",\"webViewHash\":\"" + hash + "\"}";
            reply(exchange, "application/json", config.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/webapp.html", exchange -> reply(exchange, "text/html", Files.readAllBytes(page.toPath())));
        server.start();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        System.out.println("AdService: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The config address on the given host, e.g. "0.0.0.0". */
    public String configUrl(String host) {
        return "http://" + host + ":" + server.getAddress().getPort() + "/config.json";
    }

    public void stop() {
        server.stop(0);
    }
}
