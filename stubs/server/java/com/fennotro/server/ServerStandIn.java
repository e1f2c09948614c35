/*
 * Stand-in for the app's own server, which can't be had: plain Java on the JDK's HTTP server,
 * bound to 127.0.0.1 on a free port, with in-memory state seeded from the seed-*.json files beside it.
 * It speaks the app's protocol: form POSTs whose keys and values are Base64 of UTF-8, and
 * replies that are Base64 of the reply text. Each area of the app registers its endpoints from
 * its own class (AccountApi, ...), all against the one Store.
 */
package com.fennotro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ServerStandIn {

    /** One endpoint: the decoded request in, the reply text out. */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /**
     * A decoded request: its form fields, the files of a multipart one and, when the session is
     * valid, the signed-in account.
     */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final Store.Account account;

        Request(String path, Map<String, String> params, Map<String, byte[]> files, Store.Account account) {
            this.path = path;
            this.params = params;
            this.files = files;
            this.account = account;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static ServerStandIn instance;

    public final Store store;
    /** Images stored by uploads, by their path under /images/. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private ServerStandIn() throws IOException {
        store = Store.seeded();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::serveApi);
        http.createContext("/images/", this::serveImage);
        http.createContext("/terms-and-conditions", exchange -> reply(exchange, 200, "text/html; charset=utf-8",
                "<html><body><h1>Terms and Conditions</h1><p>Recharges and bill payments are final once submitted.</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        http.setExecutor(Executors.newFixedThreadPool(4));
        AccountApi.register(this);
        HomeApi.register(this);
        RechargeApi.register(this);
        WalletApi.register(this);
        MoneyTransferApi.register(this);
        ProfileApi.register(this);
        MembersApi.register(this);
        ShopApi.register(this);
        http.start();
    }

    /** The running server, started on first use. */
    public static synchronized ServerStandIn start() throws IOException {
        if (instance == null) {
            instance = new ServerStandIn();
        }
        return instance;
    }

    /** The base URL the app's api.base.url setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String endpoint, Endpoint handler) {
        endpoints.put(endpoint, handler);
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        Endpoint endpoint = endpoints.get(name);
        if (endpoint == null) {
            reply(exchange, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> params = type.startsWith("multipart/form-data")
                ? decodeMultipart(new String(bytes, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), files)
                : decodeForm(new String(bytes, StandardCharsets.UTF_8));
        String answer;
        try {
            synchronized (store) {
                answer = endpoint.handle(new Request(name, params, files, store.session(params.get("customer_id"), params.get("comman_token"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "text/plain", Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8)));
    }

    /** Every image is a small PNG drawn for its path, so each path shows its own colour. */
    private void serveImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (images.containsKey(path.substring("/images/".length()))) {
            reply(exchange, 200, "image/jpeg", images.get(path.substring("/images/".length())));
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        reply(exchange, 200, "image/png", out.toByteArray());
    }

    static Map<String, String> decodeForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = decode64(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8));
            String value = decode64(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            if (key != null) {
                params.put(key, value == null ? "" : value);
            }
        }
        return params;
    }

    /** A multipart body (read as ISO-8859-1, byte for byte): text parts decoded as form fields, file parts into files. */
    static Map<String, String> decodeMultipart(String body, String boundary, Map<String, byte[]> files) {
        Map<String, String> params = new HashMap<>();
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start < 0 || !name.find()) {
                continue;
            }
            String content = part.substring(start + 4, part.length() - 2);
            if (part.substring(0, start).contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (decode64(name.group(1)) != null) {
                String value = decode64(content);
                params.put(decode64(name.group(1)), value == null ? "" : value);
            }
        }
        return params;
    }

    private static String decode64(String text) {
        try {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
