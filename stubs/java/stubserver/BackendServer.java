/*
 * Stand-in for the SDK's backend server (the host behind com.wa.sdk.REQUEST_BASE_URL): a small HTTP
 * server on 127.0.0.1:18650 that answers the SDK's requests from its in-memory BackendState.
 *
 * Rule for answers: the request body is read as HttpRequest sends it (key=value pairs joined by
 * "&", values URL-encoded in UTF-8, whatever the content type). A path registered by an area's
 * endpoint file always gets HTTP 200 with the endpoint's JSON, whose "code" tells success (200)
 * from a business error. A path nobody registered gets HTTP 404 with {"code":404,"msg":...}: the
 * one HTTP error status, which HttpRequest reads from the error stream.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {

    public static final int PORT = 18650;

    /** One server endpoint: computes the JSON answer from the request's form parameters. */
    public interface Endpoint {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    private static BackendServer instance;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();

    private BackendServer() {
    }

    /** Starts the server with every area's endpoints, once per process; later calls return it. */
    public static synchronized BackendServer startOnce() throws IOException {
        if (instance == null) {
            final BackendServer server = new BackendServer();
            ShellEndpoints.register(server);
            UserEndpoints.register(server);
            AccountEndpoints.register(server);
            PayEndpoints.register(server);
            PushEndpoints.register(server);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.answer(exchange);
                }
            });
            http.start();
            instance = server;
        }
        return instance;
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        JSONObject json;
        try {
            if (endpoint == null) {
                status = 404;
                json = new JSONObject().put("code", 404).put("msg", "No such endpoint: " + path);
            } else {
                json = endpoint.handle(parseForm(exchange.getRequestBody()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject();
            try {
                json.put("code", 500).put("msg", "Server error: " + e);
            } catch (Exception ignored) {
                // put never fails for an int and a String
            }
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** "a=1&b=x%20y" -> {a=1, b=x y}; an empty body gives an empty map. */
    static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
