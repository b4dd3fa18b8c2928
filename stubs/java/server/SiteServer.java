// Stand-in for the site's server: a small working server on 127.0.0.1, on its own seed
// data (stubs/data/seed.json). One URL, POST form fields, "action" picks the handler; replies are JSON (UTF-8).
// It also serves placeholder pictures (/images/<name>.png), the payment page stand-in (/pay/<orderId>, always
// unpaid) and records the SMS codes it would send.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class SiteServer {

    public static final String API_PATH = "/CharsooghApp/api";

    private final HttpServer http;
    private final Store store;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private ExecutorService executor;

    public SiteServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store = new Store(getBaseUrl());
        http.createContext(API_PATH, this::handleApi);
        http.createContext("/images/", this::handleImage);
        http.createContext("/pay/", this::handlePay);

        StartActions.register(this, store);
        AdActions.register(this, store);
        BrowseActions.register(this, store);
        AccountActions.register(this, store);
        PostingActions.register(this, store);
        MoneyActions.register(this, store);
        BlogActions.register(this, store);
    }

    public void register(String name, Action action) {
        actions.put(name, action);
    }

    /** Serves a picture sent to the server (PNG bytes) as /images/<name>. */
    public void putImage(String name, byte[] png) {
        images.put(name, png);
    }

    public void start() {
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        http.stop(0);
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getApiUrl() {
        return getBaseUrl() + API_PATH;
    }

    public Store getStore() {
        return store;
    }

    /** The last code the SMS gateway stand-in "sent" to this number, or null. */
    public String lastSmsCode(String number) {
        synchronized (store) {
            return store.lastSmsCode(number);
        }
    }

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.equals(API_PATH) && !path.equals(API_PATH + "/")) {
                sendJson(ex, 404, error("not found"));
                return;
            }
            String method = ex.getRequestMethod();
            if (!method.equals("POST") && !method.equals("GET")) {
                sendJson(ex, 405, error("method not allowed"));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (method.equals("POST")) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            Action action = actions.get(params.get("action"));
            if (action == null) {
                sendJson(ex, 400, error("unknown action: " + params.get("action")));
                return;
            }
            Object result;
            synchronized (store) {
                result = action.handle(params);
            }
            sendJson(ex, 200, result instanceof JsonElement ? result.toString() : String.valueOf(result));
        } catch (Exception e) {
            sendJson(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void handleImage(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            if (!name.matches("[A-Za-z0-9_.-]+\\.png")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] png = images.computeIfAbsent(name, SiteServer::placeholderPng);
            send(ex, 200, "image/png", png);
        } finally {
            ex.close();
        }
    }

    private void handlePay(HttpExchange ex) throws IOException {
        try {
            String id = ex.getRequestURI().getPath().substring("/pay/".length());
            JsonObject order;
            synchronized (store) {
                order = store.findOrder(id);
            }
            String html;
            int code = 200;
            if (order == null) {
                code = 404;
                html = "<p>سفارش یافت نشد.</p>";
            } else {
                html = "<h2>پرداخت انجام نشد</h2>"
                        + "<p>سفارش شماره " + id + " (" + Store.str(order, "plan_name") + ") به مبلغ "
                        + Store.str(order, "amount") + " تومان پرداخت نشد.</p>"
                        + "<p id=\"status\">" + Store.str(order, "status") + "</p>";
            }
            String page = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>پرداخت</title></head><body>"
                    + html + "</body></html>";
            send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // a plain picture in one colour, chosen by the name's hash
    private static byte[] placeholderPng(String name) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int h = name.hashCode();
        int rgb = ((80 + ((h >>> 16) & 0x7F)) << 16) | ((80 + ((h >>> 8) & 0x7F)) << 8) | (80 + (h & 0x7F));
        int width = 400;
        int height = 300;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SiteServer server = new SiteServer(port);
        server.start();
        System.out.println(server.getApiUrl());
    }
}
