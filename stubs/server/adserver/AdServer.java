// Stand-in for the cn.m4399 ad server: answers a unit's ad request with the unit's next ad from
// stubs/adserver/units/<unit>/*.json (in turn), serves stubs/adserver/media/*, logs event reports.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    /** Query params of each ad request, oldest first. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** Each event report as "type ad", oldest first. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final File dir;
    private final Map<String, Integer> turns = new HashMap<>();
    private HttpServer server;

    public AdServer(File dir) {
        this.dir = dir;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad", this::ad);
        server.createContext("/event", ex -> {
            Map<String, String> q = query(ex);
            events.add(q.get("type") + " " + q.get("ad"));
            System.out.println("[adserver] event " + q.get("type") + " for ad " + q.get("ad"));
            send(ex, 200, "text/plain", "ok".getBytes());
        });
        server.createContext("/media/", ex -> {
            File f = new File(dir, "media/" + new File(ex.getRequestURI().getPath()).getName());
            if (f.isFile()) send(ex, 200, f.getName().endsWith(".png") ? "image/png" : f.getName().endsWith(".html")
                    ? "text/html" : "application/octet-stream", Files.readAllBytes(f.toPath()));
            else send(ex, 404, "text/plain", "not found".getBytes());
        });
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void ad(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        requests.add(q);
        System.out.println("[adserver] ad request " + q);
        File[] ads = new File(dir, "units/" + new File(String.valueOf(q.get("unit"))).getName()).listFiles();
        if (ads == null || ads.length == 0) {
            send(ex, 200, "application/json", ("{\"error\":\"no ad for unit " + q.get("unit") + "\"}").getBytes());
            return;
        }
        Arrays.sort(ads);
        int turn = turns.merge(q.get("unit"), 1, Integer::sum) - 1;
        String ad = new String(Files.readAllBytes(ads[turn % ads.length].toPath()), StandardCharsets.UTF_8);
        send(ex, 200, "application/json", ("{\"ad\":" + ad.replace("{base}", url()) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
