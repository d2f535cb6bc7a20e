// Stand-in for the shop's REST API server (ServerUrl.serverIP, which can't be had here): a small working replacement of
// the API that the app's ServerApi calls, on a loopback port, with in-memory state seeded from catalogue.json beside it.
// Tests and the start command run the app against it; RetrofitClient reads its base URL from the "shop.server" property.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The shop server. Answers are JSON in the shape the app's beans read; a failure is an HTTP status with {"message": ...}
 * (401 when the call needs a signed-in customer and the bearer token has no session, 422 for an empty or wrong field,
 * 404 for an unknown id, 402 for a declined card). Images under img/ are small generated PNGs.
 */
public final class ShopServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private volatile String failPath;
    private final Map<String, Map<String, String>> forms = new java.util.concurrent.ConcurrentHashMap<>();

    private ShopServer() throws IOException {
        // The app reads "shop.server" once, so a later server in the same JVM takes the port of the one before if it is free.
        Matcher last = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/$").matcher(System.getProperty("shop.server", ""));
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), last.find() ? Integer.parseInt(last.group(1)) : 0), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        }
        http = server;
        store = new Store(url());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Binds 127.0.0.1 on a free port and points the app at it (system property "shop.server"); each server starts from the seed. */
    public static ShopServer start() {
        try {
            ShopServer server = new ShopServer();
            System.setProperty("shop.server", server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: the last code (or new password, after a reset) the server sent to this telephone or e-mail. */
    public String smsCode(String telephone) {
        synchronized (store) { return store.sms.get(telephone); }
    }

    /** Test hook: callbacks/stripe answers paid from now on; until then it declines. */
    public void setStripePaid(boolean paid) {
        synchronized (store) { store.stripePaid = paid; }
    }

    /** Test hook: the shop ships a paid order (it then has tracks and can be completed). False if it is not paid. */
    public boolean ship(int orderId) {
        synchronized (store) { return store.ship(orderId); }
    }

    /** Test hook: the next request to this path (such as "orders") fails with 503, as a dropped connection would. */
    public void failNext(String path) {
        failPath = path;
    }

    /** Test hook: the fields of the last request to this path. */
    public Map<String, String> lastForm(String path) {
        return forms.get(path);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Shop server at " + start().url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            byte[] body = read(ex.getRequestBody());
            if (path.equals(failPath)) {
                failPath = null;
                throw new Store.Err(503, "Unavailable");
            }
            if (path.startsWith("img/")) {
                out = png(path);
                type = "image/png";
            } else if (path.startsWith("avatar/")) {
                Store.Cust c;
                synchronized (store) { c = store.customers.get(Integer.valueOf(path.replaceAll("\\D", ""))); }
                if (c == null || c.avatarBytes == null) throw new Store.Err(404, "No avatar");
                out = c.avatarBytes;
                type = "image/png";
            } else {
                Map<String, String> q = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), q);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, q, files);
                else form(new String(body, StandardCharsets.UTF_8), q);
                forms.put(path, q);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Object answer;
                synchronized (store) {
                    store.q = q;
                    store.files = files;
                    store.token = auth == null ? null : auth.replaceFirst("(?i)^Bearer\\s+", "").trim();
                    store.currency = ex.getRequestHeaders().getFirst("X-Currency");
                    answer = store.handle(method, path);
                }
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.Err e) {
            status = e.status;
            out = gson.toJson(Store.m("message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            status = 422;
            out = gson.toJson(Store.m("message", "Invalid number: " + e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(Store.m("message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        if (!path.startsWith("img/")) System.out.println("[shop-server] " + method + " /" + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void form(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String contentType, Map<String, String> q, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) return;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int cut = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(cut < 0 ? "" : part.substring(0, cut));
            if (!name.find()) continue;
            String data = part.substring(cut + 4);
            byte[] bytes = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, cut).contains("filename=")) files.put(name.group(1), bytes);
            else q.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A 48x48 PNG in a colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 48, rgb = name.hashCode() & 0xffffff | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
