// Stand-in for the SDK's backend server (config sync, push, cancel, token, referrer, purchase
// verification and file downloads), which can't be had here: a plain JDK HTTP server on this
// machine, at the port that the config's URLs name.
package standin;

import com.android.common.SdkCache;
import com.support.google.SdkBootstrap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Backend {
    private final HttpServer server;
    private volatile String config = "{}";
    private volatile boolean approve;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String[]> received = new CopyOnWriteArrayList<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The config document that /sync answers with. */
    public void serveConfig(String json) {
        config = json;
    }

    public void serveFile(String name, byte[] data) {
        files.put("/files/" + name, data);
    }

    /** Purchase verification refuses until a test's own call approves it. */
    public void approvePurchases(boolean on) {
        approve = on;
    }

    /** The decoded messages posted to path (e.g. "/push"), or the headers sent to "/verify", in order. */
    public List<String> received(String path) {
        List<String> out = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(path)) {
                out.add(r[1]);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = new byte[0];
        int status = 200;
        if (path.equals("/verify")) {
            received.add(new String[]{path, exchange.getRequestHeaders().toString()});
            String json = "{\"status\":" + (approve ? 1 : 0) + "}";
            answer = SdkBootstrap.encryptWithKey(json, "RESPONSE_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            answer = files.get(path);
            if (answer == null) {
                status = 404;
                answer = new byte[0];
            }
        } else {
            String body = SdkCache.readText(exchange.getRequestBody());
            for (String pair : body.split("&")) {
                if (pair.startsWith("data=")) {
                    received.add(new String[]{path, SdkBootstrap.decrypt(URLDecoder.decode(pair.substring(5), "UTF-8"))});
                }
            }
            if (path.equals("/sync")) {
                answer = config.getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
