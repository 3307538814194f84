// Stand-in for the app's server: a small HTTP server (JDK com.sun.net.httpserver + Gson) with its state in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    interface Handler {
        Object handle(Req q) throws Exception;
    }

    static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;
    final Store store;
    final Path uploads;

    private BackendServer(int port) throws IOException {
        store = new Store();
        uploads = Files.createTempDirectory("backend-upload");
        AccountApi.register(this);
        CourseApi.register(this);
        TeacherApi.register(this);
        RoomApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Integer.getInteger("backend.port", 8080));
        System.out.println("backend listening on " + s.url());
    }

    public static String lastSmsCode(String phone) {
        return SMS_CODES.get(phone);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    String save(String name, byte[] bytes) throws IOException {
        String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        String file = System.currentTimeMillis() + "-" + store.nextId("upload") + ext.replaceAll("[^.\\w]", "");
        Files.write(uploads.resolve(file), bytes);
        return "/upload/" + file;
    }

    byte[] load(String path) throws IOException {
        if (path.startsWith("img/")) {
            InputStream in = BackendServer.class.getResourceAsStream("/" + path);
            return in == null ? null : Req.readAll(in);
        }
        Path p = uploads.resolve(path.substring("upload/".length())).normalize();
        return p.startsWith(uploads) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req q = new Req(ex, this);
            Handler h = routes.get(path);
            if (path.startsWith("upload/") || path.startsWith("img/")) {
                out = load(path);
                type = URLConnection.guessContentTypeFromName(path);
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else if (h == null) {
                status = 404;
                out = GSON.toJson(Store.fail(404, "no such path: " + path)).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply;
                synchronized (store) {
                    reply = h.handle(q);
                }
                if (reply instanceof String) {
                    type = "text/html; charset=utf-8";
                    out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                } else {
                    out = GSON.toJson(alias(reply)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(Store.fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Gives every camelCase key a snake_case twin, as some models read the one and some the other. */
    @SuppressWarnings("unchecked")
    private static Object alias(Object o) {
        if (o instanceof Map) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                Object v = alias(e.getValue());
                r.put(e.getKey(), v);
                String snake = e.getKey().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                if (!r.containsKey(snake)) r.put(snake, v);
            }
            return r;
        }
        if (o instanceof List) {
            List<Object> l = new java.util.ArrayList<>();
            for (Object v : (List<Object>) o) l.add(alias(v));
            return l;
        }
        return o;
    }

    static final class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final BackendServer server;

        Req(HttpExchange ex, BackendServer server) throws IOException {
            this.server = server;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || body.length == 0) return;
            if (ct.startsWith("multipart/")) {
                multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (ct.contains("json")) {
                Map<String, Object> m = GSON.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() { }.getType());
                if (m != null) for (Map.Entry<String, Object> e : m.entrySet()) params.put(e.getKey(), String.valueOf(e.getValue()));
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + boundary;
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            Pattern file = Pattern.compile("filename=\"([^\"]*)\"");
            int at = all.indexOf(delim);
            while (at >= 0) {
                int start = at + delim.length();
                int next = all.indexOf("\r\n" + delim, start);
                if (next < 0 || all.startsWith("--", start)) break;
                int headEnd = all.indexOf("\r\n\r\n", start);
                String head = new String(all.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = name.matcher(head), f = file.matcher(head);
                if (n.find()) {
                    if (f.find()) files.put(n.group(1), new Part(f.group(1), content));
                    else params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }

        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return (int) d(k);
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean b(String k) {
            return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k));
        }
    }
}
