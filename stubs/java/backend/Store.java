// Stand-in for the app's server: its in-memory tables, the seed of reference data and the reply helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    final Map<String, Object> seed;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    @SuppressWarnings("unchecked")
    Store() {
        String file = System.getProperty("backend.seed");
        try (InputStream in = file != null ? Files.newInputStream(Paths.get(file)) : Store.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            seed = (Map<String, Object>) norm(new Gson().fromJson(r, new TypeToken<Map<String, Object>>() { }.getType()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (String table : new String[]{"users", "offline", "liveCourses", "series", "seriesItems", "banks"}) {
            for (Object row : list(seed.get(table))) add(table, new LinkedHashMap<>((Map<String, Object>) row));
        }
        ids.put("rooms", 100000); // shared classrooms' ids never meet the live courses', so online/sendGifts can take either
        long now = System.currentTimeMillis();
        for (Map<String, Object> c : t("liveCourses")) {
            long start = now + (long) (d(c, "startIn") * 60000);
            c.put("startTime", time(start));
            c.put("endTime", time(start + i(c, "duration") * 60000L));
            c.put("createTime", time(now));
        }
        for (Map<String, Object> u : t("users")) u.putIfAbsent("createTime", time(now - 86400000L * i(u, "joinDays")));
        for (Map<String, Object> s : t("series")) s.putIfAbsent("createTime", time(now - 86400000L * i(s, "age")));
    }

    private static Object norm(Object o) {
        if (o instanceof Double) {
            double v = (Double) o;
            return v == Math.rint(v) && Math.abs(v) < Integer.MAX_VALUE ? (Object) (int) v : o;
        }
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put((String) e.getKey(), norm(e.getValue()));
            return m;
        }
        if (o instanceof List) return ((List<?>) o).stream().map(Store::norm).collect(Collectors.toList());
        return o;
    }

    List<Map<String, Object>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    int nextId(String table) {
        int id = ids.getOrDefault(table, 0) + 1;
        ids.put(table, id);
        return id;
    }

    Map<String, Object> add(String table, Map<String, Object> row) {
        if (row.get("id") == null) row.put("id", nextId(table));
        else ids.put(table, Math.max(ids.getOrDefault(table, 0), i(row, "id")));
        t(table).add(row);
        return row;
    }

    Map<String, Object> get(String table, int id) {
        return first(table, r -> i(r, "id") == id);
    }

    Map<String, Object> first(String table, Predicate<Map<String, Object>> p) {
        return t(table).stream().filter(p).findFirst().orElse(null);
    }

    List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    Map<String, Object> user(int id) {
        return get("users", id);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> seedMap(String key) {
        return (Map<String, Object>) seed.get(key);
    }

    String config(int id) {
        Object v = seedMap("configs").get(String.valueOf(id));
        return v == null ? null : String.valueOf(v);
    }

    double configNum(int id) {
        return d(m("v", config(id)), "v");
    }

    String nameOf(String table, int id) {
        for (Object o : list(seed.get(table))) {
            if (i(map(o), "id") == id) return s(map(o), "name");
        }
        return "";
    }

    String namesOf(String table, String ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids.split(",")) if (id.trim().matches("\\d+")) names.add(nameOf(table, Integer.parseInt(id.trim())));
        return String.join(",", names);
    }

    // ---- helpers for rows and replies ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int i(Map<String, Object> m, String k) {
        return (int) d(m, k);
    }

    static double d(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    static boolean b(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return Boolean.TRUE.equals(v) || "true".equals(v);
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) if (row.containsKey(k)) r.put(k, row.get(k));
        return r;
    }

    static Object money(double v) {
        return v == Math.rint(v) ? (Object) (int) v : Math.round(v * 100) / 100.0;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static long ms(String time) {
        try {
            return new SimpleDateFormat(time.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static Map<String, Object> ok(Object data) {
        return m("code", 200, "msg", "ok", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return m("code", code, "msg", msg, "data", null);
    }

    static <T> Map<String, Object> page(List<T> all, BackendServer.Req q, Function<T, Object> row) {
        int size = Math.max(1, q.i("pageSize") == 0 ? 10 : q.i("pageSize"));
        int page = Math.max(1, q.i("page"));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        int pages = (all.size() + size - 1) / size;
        List<Object> list = all.subList(from, to).stream().map(row).collect(Collectors.toList());
        return m("pageNumber", page, "pageSize", size, "totalPage", pages, "totalRow", all.size(),
                "firstPage", page == 1, "lastPage", page >= pages, "list", list);
    }
}
