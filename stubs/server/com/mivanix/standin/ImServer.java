// Stand-in for the IM server that the app's IM SDK (com.beltatix.im) connects to, on
// loopback only. Plain TCP, one NUL-terminated JSON object
// per frame. The connect frame is answered with an ack carrying userName, userId and
// userPermission; every frame a client sends gets an ack with its msg_id (image, voice and file
// acks carry an upload_url on the HTTP side, whose upload endpoint answers {"statcode":"200"});
// chat frames are relayed to the connected user named in "to" and kept, so history requests are
// answered from what was relayed; every client gets a ping frame every 25 s.
// JDK only. Start from code with ImServer.start(port) (0 = any free port; returns the bound port)
// and ImServer.stop(), or run: java stubs/server/com/mivanix/standin/ImServer.java [port, default 9300]
package com.mivanix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImServer {
    /** Permission bits granted on login: text, image, voice, video, file, link and custom. */
    static final int USER_PERMISSION = 127;
    static final int PING_SECONDS = 25;
    static final List<String> UPLOADED_TYPES = Arrays.asList("image", "voice", "file");

    private static ImServer instance;

    /**
     * The account of a login's access token ("tokenKey;ticks;sign"): its numeric user id, or null when unknown.
     * The API stand-in sets it when both run in one process; alone, a login's id is its name.
     */
    public static volatile java.util.function.Function<String, String> accounts = token -> null;

    private final ServerSocket serverSocket;
    private final HttpServer http;
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
    private final Set<Conn> conns = new CopyOnWriteArraySet<>();
    private final List<Map<String, Object>> relayed = new ArrayList<>();
    private final Map<String, Map<String, Object>> awaitingUpload = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger anonymousCount = new AtomicInteger();
    private final Thread acceptor;

    private ImServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/im/upload/", this::upload);
        http.createContext("/im/file/", this::download);
        http.start();
        acceptor = new Thread(this::acceptLoop, "im-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        pinger.scheduleAtFixedRate(this::pingAll, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
    }

    /** Starts the server on loopback; port 0 picks a free port. Returns the bound IM port. */
    public static synchronized int start(int port) throws IOException {
        if (instance != null) {
            throw new IllegalStateException("already running on port " + instance.serverSocket.getLocalPort());
        }
        instance = new ImServer(port);
        return instance.serverSocket.getLocalPort();
    }

    /** Port of the HTTP side (uploads and downloads) of the running server. */
    public static synchronized int httpPort() {
        return instance == null ? -1 : instance.http.getAddress().getPort();
    }

    /** Closes every connection and both listeners. Safe to call when not running. */
    public static synchronized void stop() {
        if (instance == null) {
            return;
        }
        ImServer s = instance;
        instance = null;
        s.pinger.shutdownNow();
        try {
            s.serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : s.conns) {
            c.close();
        }
        s.http.stop(0);
        try {
            s.acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 9300);
        Runtime.getRuntime().addShutdownHook(new Thread(ImServer::stop));
        System.out.println("IM stand-in on 127.0.0.1:" + port + " (uploads on 127.0.0.1:" + httpPort()
                + "); set imserveraddress=127.0.0.1, imserverport=" + port);
        Thread.currentThread().join();
    }

    // ---- socket side ----

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Conn c = new Conn(serverSocket.accept());
                conns.add(c);
                Thread t = new Thread(c::readLoop, "im-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept
            }
        }
    }

    private void pingAll() {
        for (Conn c : conns) {
            if (c.userId != null) {
                c.send(frame("ping", UUID.randomUUID().toString(), new LinkedHashMap<>()));
            }
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static Map<String, Object> frame(String type, String msgId, Object data) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("type", type);
        f.put("msg_id", msgId);
        f.put("msg_time", nowSeconds());
        f.put("data", data);
        return f;
    }

    private static Map<String, Object> ack(String msgId, int status, Map<String, Object> data) {
        Map<String, Object> f = frame("ack", msgId, data);
        f.put("status", status);
        return f;
    }

    private static long toLong(Object o) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private void handle(Conn c, Map<String, Object> in) {
        String type = str(in.get("type"));
        String msgId = str(in.get("msg_id"));
        Map<String, Object> data = map(in.get("data"));
        if (type.equals("connect")) {
            String name = str(data.get("userName"));
            boolean anonymous = name.isEmpty() || name.equals("anonymous") || str(data.get("accessToken")).isEmpty();
            c.userName = anonymous ? "anonymous" : name;
            String account = anonymous ? null : accounts.apply(str(data.get("accessToken")));
            c.userId = anonymous ? "anonymous_" + anonymousCount.incrementAndGet() : account != null ? account : name;
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userName", c.userName);
            user.put("userId", c.userId);
            user.put("userPermission", USER_PERMISSION);
            c.send(ack(msgId, 200, user));
            return;
        }
        if (c.userId == null) {
            c.send(ack(msgId, 401, new LinkedHashMap<>()));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (type) {
            case "history":
                answer.put("messages", history(c.userId, toLong(data.get("lastTick"))));
                c.send(ack(msgId, 200, answer));
                return;
            case "ping":
            case "disconnect":
                c.send(ack(msgId, 200, answer));
                return;
            default:
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("type", type);
                out.put("msg_id", msgId);
                out.put("from", c.userId);
                out.put("from_name", c.userName);
                out.put("to", str(in.get("to")));
                out.put("group", str(in.get("group")));
                out.put("msg_time", nowSeconds());
                out.put("data", data);
                if (UPLOADED_TYPES.contains(type)) {
                    answer.put("upload_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/im/upload/" + msgId);
                    awaitingUpload.put(msgId, out);
                } else {
                    relay(out);
                }
                c.send(ack(msgId, 200, answer));
        }
    }

    /** Keeps the frame (typing notices excepted) and passes it to the connected addressee. */
    private void relay(Map<String, Object> f) {
        if (!"inputChange".equals(map(f.get("data")).get("type"))) {
            synchronized (relayed) {
                relayed.add(f);
            }
        }
        String to = str(f.get("to"));
        for (Conn c : conns) {
            if (!to.isEmpty() && to.equals(c.userId)) {
                Map<String, Object> copy = new LinkedHashMap<>(f);
                copy.put("to", "");
                c.send(copy);
            }
        }
    }

    /**
     * Relayed frames newer than lastTick (seconds) that the user sent or received. As the client
     * expects, the user's own messages have no "from", received ones no "to".
     */
    private List<Object> history(String userId, long lastTick) {
        List<Object> out = new ArrayList<>();
        synchronized (relayed) {
            for (Map<String, Object> f : relayed) {
                boolean own = userId.equals(f.get("from"));
                if ((own || userId.equals(f.get("to"))) && toLong(f.get("msg_time")) > lastTick) {
                    Map<String, Object> copy = new LinkedHashMap<>(f);
                    copy.put(own ? "from" : "to", "");
                    if (own) {
                        copy.put("from_name", "");
                    }
                    out.add(copy);
                }
            }
        }
        return out;
    }

    private final class Conn {
        final Socket socket;
        volatile String userId;
        volatile String userName;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    if (b != 0) {
                        buf.write(b);
                        continue;
                    }
                    String text = buf.toString(StandardCharsets.UTF_8.name()).trim();
                    buf.reset();
                    if (text.isEmpty()) {
                        continue;
                    }
                    try {
                        handle(this, map(Json.parse(text)));
                    } catch (RuntimeException bad) {
                        System.err.println("IM stand-in: bad frame " + text + ": " + bad);
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        synchronized void send(Map<String, Object> f) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((Json.write(f) + "\0").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- HTTP side ----

    /** Multipart upload (part "file") for a message acked with an upload_url; then relays it. */
    private void upload(HttpExchange ex) throws IOException {
        String msgId = ex.getRequestURI().getPath().substring("/im/upload/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Object> pending = awaitingUpload.remove(msgId);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (pending == null) {
            answer.put("statcode", "404");
            answer.put("message", "no message awaits this upload");
        } else {
            files.put(msgId, filePart(body, ex.getRequestHeaders().getFirst("Content-Type")));
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/im/file/" + msgId;
            Map<String, Object> data = new LinkedHashMap<>(map(pending.get("data")));
            data.put("download_url", url);
            data.put("thumbnail_url", url);
            pending.put("data", data);
            relay(pending);
            answer.put("statcode", "200");
            answer.put("message", "ok");
        }
        reply(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] file = files.get(ex.getRequestURI().getPath().substring("/im/file/".length()));
        if (file == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, "application/octet-stream", file);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The content of the first multipart part, or the whole body when it is not multipart. */
    static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(b + "boundary=".length()).trim();
        int start = s.indexOf("\r\n\r\n", s.indexOf(boundary));
        int end = s.lastIndexOf("\r\n" + boundary);
        if (start < 0 || end < start + 4) {
            return body;
        }
        return Arrays.copyOfRange(body, start + 4, end);
    }

    // ---- a second client, for tests: connects as a named user and sends/receives frames ----

    public static final class Peer implements AutoCloseable {
        private final Socket socket;
        private final LinkedBlockingQueue<Map<String, Object>> frames = new LinkedBlockingQueue<>();
        public final String userId;

        private Peer(Socket socket, String userName) throws IOException, InterruptedException {
            this.socket = socket;
            Thread t = new Thread(this::readLoop, "im-standin-peer");
            t.setDaemon(true);
            t.start();
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("userName", userName);
            login.put("accessToken", "peer");
            send("connect", "", login);
            userId = str(map(receive("ack", 10000).get("data")).get("userId"));
        }

        /** Logs in to the stand-in on 127.0.0.1:port as userName (its id is the same name). */
        public static Peer connect(int port, String userName) throws IOException, InterruptedException {
            return new Peer(new Socket(InetAddress.getLoopbackAddress(), port), userName);
        }

        /** Sends a frame of the given type to a user; returns its msg_id. */
        public String send(String type, String to, Map<String, Object> data) throws IOException {
            Map<String, Object> f = frame(type, UUID.randomUUID().toString(), data);
            f.remove("msg_time");
            f.put("to", to);
            f.put("group", "");
            synchronized (this) {
                socket.getOutputStream().write((Json.write(f) + "\0").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            }
            return str(f.get("msg_id"));
        }

        public String sendText(String to, String text) throws IOException {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("content", text);
            return send("text", to, data);
        }

        /** The next received frame of this type (others are skipped), or null after timeoutMs. */
        public Map<String, Object> receive(String type, long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                Map<String, Object> f = frames.poll(left, TimeUnit.MILLISECONDS);
                if (f != null && type.equals(f.get("type"))) {
                    return f;
                }
            }
            return null;
        }

        private void readLoop() {
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    if (b != 0) {
                        buf.write(b);
                    } else {
                        frames.add(map(Json.parse(buf.toString(StandardCharsets.UTF_8.name()))));
                        buf.reset();
                    }
                }
            } catch (IOException | RuntimeException e) {
                // closed
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    // ---- minimal JSON: objects as LinkedHashMap, arrays as List, integers as Long ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("expected } at " + (i - 1));
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("expected ] at " + (i - 1));
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] { "true", "false", "null" }) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            }
        }
    }
}
