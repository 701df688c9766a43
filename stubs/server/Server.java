// Small working replacement of the app's backend (not the real one): HTTP core, sessions, uploads, push and mail lists.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    /** Answers a request: a List is sent as {"list":[...]}, a Map as it is. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** A message GCM would deliver to the registration id {@code to}. */
    public static class Push {
        public final String to;
        public final Map<String, String> data;

        Push(String to, Map<String, String> data) {
            this.to = to;
            this.data = data;
        }
    }

    public static class Mail {
        public final String to, subject, content;

        Mail(String to, String subject, String content) {
            this.to = to;
            this.subject = subject;
            this.content = content;
        }
    }

    public static class Request {
        public final Server server;
        public final Db db;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        /** The session's user row, or null. */
        public Map<String, Object> user;
        String setCookie;

        Request(Server server) {
            this.server = server;
            this.db = server.db;
        }

        /** The value sent, or null when missing or sent as the text "null". */
        public String p(String k) {
            String v = params.get(k);
            return v == null || v.equals("null") ? null : v;
        }

        public boolean has(String k) {
            return p(k) != null && !p(k).trim().isEmpty();
        }

        public long id(String k) {
            return Db.num(p(k));
        }

        public long userId() {
            return user == null ? 0 : Db.num(user.get("id"));
        }

        /** Stored rows equal to each of these params that was sent with a value. */
        public List<Map<String, Object>> match(String table, String... keys) {
            Object[] kv = new Object[keys.length * 2];
            for (int i = 0; i < keys.length; i++) {
                kv[2 * i] = keys[i];
                kv[2 * i + 1] = p(keys[i]);
            }
            return db.find(table, kv);
        }

        /** A new row from these params (typed as Db stores them). */
        public Map<String, Object> row(String... keys) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : keys) Db.set(row, k, p(k));
            return row;
        }

        public void login(Map<String, Object> u) {
            byte[] b = new byte[16];
            RANDOM.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            server.sessions.put(sb.toString(), Db.num(u.get("id")));
            setCookie = "SESSION=" + sb + "; Path=/";
            user = u;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern SESSION = Pattern.compile("SESSION=([0-9a-f]+)");

    public final Db db = new Db();
    public final Map<String, Handler> handlers = new HashMap<>();
    public final List<Push> pushes = Collections.synchronizedList(new ArrayList<Push>());
    public final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
    final Map<String, Long> sessions = new HashMap<>();
    private HttpServer http;
    private Path root;

    public static Server start(int port) throws IOException {
        Server s = new Server();
        s.root = Files.createTempDirectory("btalk-server").toRealPath();
        try (Reader seed = seed()) {
            s.db.load(seed);
        }
        AccountApi.register(s);
        FriendApi.register(s);
        WritingApi.register(s);
        AdminApi.register(s);
        ChattingApi.register(s);
        PushAlarmApi.register(s);
        CommerceApi.register(s);
        StartApi.register(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    private static Reader seed() throws IOException {
        File f = new File("stubs/server/seed.json");
        InputStream in = f.isFile() ? Files.newInputStream(f.toPath()) : Server.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("stubs/server/seed.json not found");
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public void stop() throws IOException {
        http.stop(0);
        try (java.util.stream.Stream<Path> w = Files.walk(root)) {
            for (Object p : w.sorted(Collections.reverseOrder()).toArray()) Files.deleteIfExists((Path) p);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("server on http://127.0.0.1:" + s.getPort());
    }

    public static List<Object> ok(Object result) {
        return status("0", result == null ? null : Db.s(result));
    }

    public static List<Object> refused(String why) {
        return status("1", why);
    }

    private static List<Object> status(String st, String result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_STATUS", st);
        if (result != null) m.put("_RESULT", result);
        return new ArrayList<Object>(Collections.singletonList(m));
    }

    /** Great-circle metres between two points given in degrees. */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Keeps the push GCM would send to every registered device of the user. */
    public void push(long userId, Map<String, String> data) {
        for (Map<String, Object> d : db.find("device", "user_id", userId)) {
            String reg = Db.s(d.get("reg_id"));
            if (reg != null && !reg.isEmpty()) pushes.add(new Push(reg, data));
        }
    }

    /** Stores the upload and gives its relative path, e.g. "upload/user/&lt;uuid&gt;.jpg". */
    public String save(Upload u, String folder) throws IOException {
        String n = u.filename == null ? "" : u.filename;
        String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "").toLowerCase();
        String rel = "upload/" + folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        Path p = file(rel);
        Files.createDirectories(p.getParent());
        Files.write(p, u.data);
        return rel;
    }

    /** Stores the upload and a "file" row naming it (tb_nm, tb_id). */
    public Map<String, Object> addFile(Upload u, String tbNm, long tbId, String fileType, String etc) throws IOException {
        Map<String, Object> f = new LinkedHashMap<>();
        String n = u.filename == null ? "" : u.filename;
        f.put("tb_nm", tbNm);
        f.put("tb_id", tbId);
        f.put("file_type", fileType);
        f.put("etc", etc == null ? "" : etc);
        f.put("original_file_nm", n);
        f.put("file_extension", n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase());
        f.put("file_size", (long) u.data.length);
        f.put("real_path", save(u, tbNm));
        return db.insert("file", f);
    }

    /** The stored file at a relative path ('/' or '\\'), or null outside the upload folder. */
    public Path file(String rel) {
        Path p = root.resolve(rel.replace('\\', '/').replaceAll("^/+", "")).normalize();
        return p.startsWith(root) ? p : null;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Handler h = handlers.get(path);
            if (h == null) {
                Path f = file(decode(ex.getRequestURI().getRawPath().replace("+", "%2B")));
                if (!"GET".equals(ex.getRequestMethod()) || f == null || !Files.isRegularFile(f)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(f.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
                return;
            }
            Request r = new Request(this);
            form(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
            if (ct != null && ct.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
            else form(new String(body, StandardCharsets.UTF_8), r.params);
            for (String k : new ArrayList<>(r.params.keySet()))
                if (k.endsWith("_encode") && !r.params.get(k).isEmpty()) r.params.put(k.substring(0, k.length() - 7), decode(r.params.get(k)));
            Matcher m = SESSION.matcher(String.valueOf(ex.getRequestHeaders().get("Cookie")));
            Long uid = m.find() ? sessions.get(m.group(1)) : null;
            r.user = uid == null ? null : db.get("user", uid);
            if (r.user != null && "Y".equals(r.user.get("del_fl"))) r.user = null;
            Object out;
            int code = 200;
            try {
                synchronized (db) { // a request's writes show together, as one transaction's would
                    out = h.handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = status("-1", e.toString());
            }
            if (out instanceof List) out = Collections.singletonMap("list", out);
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
            send(ex, code, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void form(String q, Map<String, String> params) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            if (!k.isEmpty()) params.put(k, i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    /** Parts as the tasks write them: text parts may follow the two length bytes of writeUTF. */
    private static void multipart(byte[] body, String boundary, Request r) {
        byte[] data = new byte[body.length + 2], delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int p = indexOf(data, delim, 0); p >= 0; ) {
            int s = p + delim.length;
            if (s + 1 < data.length && data[s] == '-' && data[s + 1] == '-') break;
            int next = indexOf(data, delim, s), h = indexOf(data, crlf2, s);
            if (next < 0) next = data.length;
            if (h >= 0 && h < next) {
                String head = new String(data, s, h - s, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"").matcher(head);
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                byte[] content = Arrays.copyOfRange(data, h + 4, next);
                if (name.find()) {
                    if (fn.find()) r.files.put(name.group(1), new Upload(decode(fn.group(1)), content));
                    else r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            p = next < data.length ? next : -1;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
