// Small working replacement of the app's backend (not the real one): in-memory tables of typed rows.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Db {
    private static final Pattern INT = Pattern.compile("-?(0|[1-9]\\d{0,17})");
    private static final Pattern DEC = Pattern.compile("-?\\d+\\.\\d+([eE]-?\\d+)?");
    private static final Set<String> NUMS = new HashSet<>(Arrays.asList("order_by", "position", "level", "discount",
            "limit_cnt", "menu_price", "menu_point", "version_code", "radius", "point", "limit", "offset"));

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> seq = new HashMap<>();

    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> l = tables.get(table);
        if (l == null) tables.put(table, l = new ArrayList<>());
        return l;
    }

    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        long last = seq.containsKey(table) ? seq.get(table) : 0;
        long id = row.get("id") != null ? num(row.get("id")) : last + 1;
        seq.put(table, Math.max(id, last));
        row.put("id", id);
        long now = now();
        if (!row.containsKey("created_time")) row.put("created_time", now);
        if (!row.containsKey("updated_time")) row.put("updated_time", now);
        if (!row.containsKey("del_fl")) row.put("del_fl", "N");
        rows(table).add(row);
        return row;
    }

    public synchronized Map<String, Object> get(String table, long id) {
        for (Map<String, Object> r : rows(table)) if (num(r.get("id")) == id) return r;
        return null;
    }

    /** Rows equal to every given key/value pair; a null or empty value is no filter. */
    public synchronized List<Map<String, Object>> find(String table, Object... keyValues) {
        List<Map<String, Object>> out = new ArrayList<>();
        next:
        for (Map<String, Object> r : rows(table)) {
            for (int i = 0; i < keyValues.length; i += 2) {
                String k = (String) keyValues[i], v = s(typed(k, s(keyValues[i + 1])));
                if (v != null && !v.isEmpty() && !v.equals(s(r.get(k)))) continue next;
            }
            out.add(r);
        }
        return out;
    }

    public void update(Map<String, Object> row, String key, String value) {
        set(row, key, value);
        row.put("updated_time", now());
    }

    /** The server's clock, in seconds, as the app reads every time. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A day sent as text (yyyy.MM.dd, yyyy-MM-dd or yyyyMMdd): its first or its last second. */
    public static Long day(String text, boolean end) {
        if (text == null) return null;
        String t = text.trim().replaceAll("[^0-9]", "");
        if (t.length() < 8) return null;
        try {
            long start = new SimpleDateFormat("yyyyMMdd").parse(t.substring(0, 8)).getTime() / 1000;
            return end ? start + 24L * 3600 - 1 : start;
        } catch (ParseException e) {
            return null;
        }
    }

    public void delete(Map<String, Object> row) {
        update(row, "del_fl", "Y");
    }

    public static void set(Map<String, Object> row, String key, String value) {
        Object v = typed(key, value);
        if (v == null) row.remove(key);
        else row.put(key, v);
    }

    public static boolean numeric(String k) {
        return k.equals("id") || k.endsWith("_id") || k.endsWith("_cnt") || k.endsWith("_gb") || k.endsWith("_time")
                || k.endsWith("_type") || k.endsWith("_size") || k.endsWith("latitude") || k.endsWith("longitude")
                || k.endsWith("distance") || NUMS.contains(k);
    }

    /** Form text as stored: "null" is no value; numeric keys hold Long/Double, or nothing when empty. */
    public static Object typed(String key, String v) {
        if (v == null || v.equals("null")) return null;
        if (!numeric(key)) return v;
        String t = v.trim();
        if (t.isEmpty()) return null;
        if (INT.matcher(t).matches()) return Long.parseLong(t);
        if (DEC.matcher(t).matches()) return Double.parseDouble(t);
        return v;
    }

    public static String s(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15)
            return String.valueOf(((Double) v).longValue());
        return v == null ? null : v.toString();
    }

    public static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double dbl(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void load(Reader seed) {
        Map<String, List<Map<String, Object>>> data = new Gson().fromJson(seed,
                new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        for (Map.Entry<String, List<Map<String, Object>>> t : data.entrySet()) {
            for (Map<String, Object> r : t.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : r.entrySet()) {
                    Object v = e.getValue();
                    row.put(e.getKey(), v instanceof Double && (Double) v == Math.rint((Double) v) ? (Object) ((Double) v).longValue() : v);
                }
                insert(t.getKey(), row);
            }
        }
    }
}
