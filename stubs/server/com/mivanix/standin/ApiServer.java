/*
 * Stand-in for the app's API server: a loopback HTTP server that answers the REST endpoints of
 * URLs (paths /User/<Controller>/<Action>/...) with the app's envelope, computed from the data
 * files in stubs/server/data and from the state it keeps while it runs (SMS codes, tokens,
 * orders, favourites, messages). It also answers the analytics upload (/upload, body "1"),
 * placeholder images (/img/*) and H5 pages (/h5/*). Requests may come as plain requests to
 * http://127.0.0.1:PORT/... or, through the JVM proxy setting, with an absolute URI naming the
 * app's own host; both are routed by path.
 */
package com.mivanix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** One endpoint: answers the decoded request with a payload (JsonElement, String of JSON, or any Gson-able object). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with Result:false; code must be numeric (the client parses it as an int). */
    public static final class Fail extends RuntimeException {
        final String code;
        final Object json;

        public Fail(String code, String msg) {
            this(code, msg, null);
        }

        public Fail(String code, String msg, Object json) {
            super(msg);
            this.code = code;
            this.json = json;
        }
    }

    static final class Route {
        String[] names;
        boolean signed, auth;
        Handler h;
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static boolean verbose = Boolean.getBoolean("standin.log");

    private static HttpServer server;
    private static ExecutorService pool;
    private static ApiData data;
    private static int port;

    private ApiServer() {
    }

    /**
     * Registers a handler. params lists the parameter names in the order the app sends them
     * ("cityId/clientVersion"); for GET/DELETE they are path segments, for POST/PUT the keys of
     * the JSON body. signed: the app appends /tokenKey/ticks/sign (GET) or UserTokenKey,
     * TimeSpans, checkCode (POST). auth: a valid, unexpired token is required (else code 103).
     */
    static void on(String method, String path, String params, boolean signed, boolean auth, Handler h) {
        Route r = new Route();
        r.names = params.isEmpty() ? new String[0] : params.split("/");
        r.signed = signed;
        r.auth = auth;
        r.h = h;
        ROUTES.put(method + " " + path.toLowerCase(Locale.ROOT), r);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state; returns the bound port. */
    public static synchronized int start(int wantedPort) throws IOException {
        if (server != null) return port;
        if (ROUTES.isEmpty()) ApiHandlers.register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        port = server.getAddress().getPort();
        data = new ApiData(ApiData.findDataDir());
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", ApiServer::serve);
        server.start();
        log("API stand-in listening on " + baseUrl() + " (data: " + data.dir + ")");
        return port;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        data = null;
    }

    public static int port() {
        return port;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The running server's data and state (null when stopped). */
    public static ApiData data() {
        return data;
    }

    /** The last SMS confirmation code sent to this phone number (null if none). */
    public static String smsCode(String phone) {
        if (data == null) return null;
        synchronized (data) {
            return data.smsCode(phone);
        }
    }

    /** Makes every issued token expired, so signed calls needing a user get code 103. */
    public static void expireTokens() {
        if (data != null) synchronized (data) {
            data.expireTokens();
        }
    }

    /** Moves one of the orders on to an OrderStatue code, as the dealers' side would ("3" = quotations arrive; "2t"/"3t" = with a ticket). */
    public static void setOrderStatus(String orderId, String status) {
        if (data != null) synchronized (data) {
            OrderHandlers.setOrderStatus(orderId, status);
        }
    }

    /** Overrides one GetBaseConfig value (e.g. imserverport) for the running server. */
    public static void setConfig(String name, String value) {
        if (data != null) synchronized (data) {
            data.setConfig(name, value);
        }
    }

    /** Start command: java ... com.mivanix.standin.ApiServer [port]  (default 8080). */
    public static void main(String[] args) throws Exception {
        verbose = true;
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on " + baseUrl() + " - point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + p);
        Thread.currentThread().join();
    }

    static void log(String s) {
        if (verbose) System.out.println("[api-standin] " + s);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String raw = ex.getRequestURI().getRawPath();
            if ("CONNECT".equals(method) || raw == null) {
                // tunnels (https through the proxy) are refused: no call leaves this machine
                send(ex, 403, "text/plain", bytes("no tunnels"));
                return;
            }
            List<String> seg = new ArrayList<String>();
            for (String s : raw.substring(1).split("/", -1)) seg.add(URLDecoder.decode(s, "UTF-8")); // empty values keep their place
            String first = seg.isEmpty() ? "" : seg.get(0).toLowerCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            if (first.equals("user") && seg.size() >= 3) {
                api(ex, method, seg, body);
            } else if (first.equals("upload")) {
                send(ex, 200, "text/plain", bytes("1")); // analytics: the client counts "1" as stored
            } else if (first.equals("img")) {
                send(ex, 200, "image/png", image(seg.size() > 1 ? seg.get(1) : "x"));
            } else if (first.equals("h5")) {
                send(ex, 200, "text/html; charset=utf-8", bytes(page(seg.size() > 1 ? seg.get(1) : "")));
            } else {
                log(method + " " + raw + " -> 404");
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(t)));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String method, List<String> seg, byte[] body) throws IOException {
        String path = seg.get(1) + "/" + seg.get(2);
        Route route = ROUTES.get(method + " " + path.toLowerCase(Locale.ROOT));
        if (route == null)
            for (Map.Entry<String, Route> e : ROUTES.entrySet())
                if (e.getKey().contains("*") && (method + " " + path.toLowerCase(Locale.ROOT)).matches(e.getKey().replace("*", "\\w+")))
                    route = e.getValue();
        if (route == null) {
            log(method + " " + path + " -> no such endpoint");
            send(ex, 404, "text/plain", bytes("no such endpoint"));
            return;
        }
        Req r = new Req(method, path);
        List<String> values = new ArrayList<String>(seg.subList(3, seg.size()));
        if (method.equals("GET") || method.equals("DELETE")) {
            if (route.signed && values.size() >= 3) {
                r.tokenKey = values.get(values.size() - 3);
                values = values.subList(0, values.size() - 3);
            }
            r.values = values;
            for (int i = 0; i < values.size() && i < route.names.length; i++)
                r.params.put(route.names[i].toLowerCase(Locale.ROOT), values.get(i));
        } else {
            r.values = values; // path values (e.g. the image upload's OrderId/ClientVer)
            for (int i = 0; i < values.size() && i < route.names.length; i++)
                r.params.put(route.names[i].toLowerCase(Locale.ROOT), values.get(i));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("image/")) {
                JsonObject json = BodyCodec.decode(body, ex.getRequestHeaders().getFirst("CLIENT-UUID"));
                for (Map.Entry<String, JsonElement> e : json.entrySet())
                    r.params.put(e.getKey().toLowerCase(Locale.ROOT),
                            e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                r.tokenKey = r.params.get("usertokenkey");
            } else {
                r.upload = body;
            }
        }
        String reply;
        synchronized (data) {
            try {
                r.user = data.userByToken(r.tokenKey);
                if (route.auth && r.user == null) throw new Fail("103", "登录信息已过期，请重新登录");
                reply = envelope(true, "0", "", route.h.handle(r));
            } catch (Fail f) {
                reply = envelope(false, f.code, f.getMessage(), f.json == null ? new JsonObject() : f.json);
            } catch (Exception e) {
                e.printStackTrace();
                reply = envelope(false, "500", "服务器内部错误：" + e, new JsonObject());
            }
        }
        log(method + " " + path + " " + r.params + " -> " + (reply.length() > 300 ? reply.substring(0, 300) + "..." : reply));
        send(ex, 200, "application/json; charset=utf-8", bytes(reply));
    }

    /** The response envelope; JSON carries the payload as a string of JSON text. */
    static String envelope(boolean ok, String code, String msg, Object payload) {
        String json = payload instanceof String ? (String) payload : GSON.toJson(payload);
        json = json.replace("{base}", baseUrl());
        JsonObject o = new JsonObject();
        o.addProperty("Result", ok);
        o.addProperty("ErrorCodeS", code);
        o.addProperty("ErrorMsg", msg);
        o.addProperty("ErrorExtendInfo", "");
        o.addProperty("IsEncrypt", false);
        o.addProperty("IsNeedValiCode", false);
        o.addProperty("ExtInfo", "");
        o.addProperty("JSON", json);
        return GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.flush();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A plain PNG in a colour derived from the name, so each picture URL shows something. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = name.hashCode();
        g.setColor(new Color(120 + (h & 0x7f), 120 + ((h >> 8) & 0x7f), 120 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    private static String page(String name) {
        String title = data == null ? null : data.h5Title(name);
        if (title == null) title = name;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>Stand-in page</p></body></html>";
    }

    // ---------------------------------------------------------------- request

    /** A decoded request: parameters by name (case-insensitive), positional values, token. */
    public static final class Req {
        public final String method, path;
        final Map<String, String> params = new HashMap<String, String>();
        List<String> values = new ArrayList<String>();
        String tokenKey;
        ApiData.User user;
        byte[] upload;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** Parameter by the name the app uses (any of the given spellings); "" when absent. */
        public String p(String... names) {
            for (String n : names) {
                String v = params.get(n.toLowerCase(Locale.ROOT));
                if (v != null) return v;
            }
            return "";
        }

        /** k-th positional value from the end (1 = last); "" when absent. */
        public String fromEnd(int k) {
            return values.size() >= k ? values.get(values.size() - k) : "";
        }

        public int count() {
            return values.size();
        }

        public ApiData.User user() {
            return user;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " " + values;
        }
    }

    static JsonElement parse(String s) {
        return new JsonParser().parse(s);
    }
}
