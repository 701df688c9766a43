// Small working replacement of the app's backend (not the real one): account, device, mail, authority, banner, program info, hits and category endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server.Request;

public class AccountApi {
    static final String[] JOIN = {"company_id", "userId", "user_pw", "nickname", "store_nm", "store_phone1", "user_gb",
            "user_st", "birthday_ymd", "phone", "lunar_fl", "parent_user_id", "multiple_fl"};
    static final String[] PROFILE = {"msg", "birthday_ymd", "lunar_fl", "user_pw", "nickname", "user_nm", "userId",
            "img_title", "business_num", "store_nm", "store_phone1", "store_phone2", "store_phone3", "store_content",
            "way_address", "jibun_address", "detail_address", "store_latitude", "store_longitude", "service_title",
            "service_title2", "service_title3", "service_content", "service_content2", "service_content3",
            "category_id", "here", "store_url", "phone", "rank_id"};
    static final String[] DEVICE = {"device_type", "reg_id", "device_id", "mac_address", "model", "os_nm", "os_version",
            "version_name", "version_code"};

    static void register(Server s) {
        s.handlers.put("/mobile/user/login.do", AccountApi::login);
        s.handlers.put("/mobile/user/join.do", AccountApi::join);
        s.handlers.put("/mobile/user/search.do", AccountApi::search);
        s.handlers.put("/mobile/user/update.do", AccountApi::update);
        s.handlers.put("/mobile/user/del.do", AccountApi::del);
        s.handlers.put("/mobile/user/save.do", AccountApi::save);
        s.handlers.put("/mobile/user/test.do", AccountApi::test);
        s.handlers.put("/mobile/device/save.do", AccountApi::saveDevice);
        s.handlers.put("/mail/sendAuthorizationEmail.do", AccountApi::mail);
        s.handlers.put("/mobile/authority/search.do", AccountApi::authorities);
        s.handlers.put("/mobile/authority/update.do", AccountApi::updateAuthority);
        s.handlers.put("/mobile/banner/search.do", AccountApi::banners);
        s.handlers.put("/mobile/programinfo/search.do", AccountApi::programinfo);
        s.handlers.put("/mobile/hits/save.do", AccountApi::hits);
        s.handlers.put("/mobile/category/search.do", AccountApi::categories);
    }

    /** The user row as screens read it: its images (file rows) and category name joined. */
    static Map<String, Object> view(Request r, Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        StringBuilder paths = new StringBuilder();
        for (Map<String, Object> f : r.db.find("file", "tb_nm", "user", "tb_id", u.get("id"), "file_type", "image", "del_fl", "N"))
            paths.append(paths.length() > 0 ? "," : "").append(f.get("real_path"));
        if (paths.length() > 0) v.put("image_paths", paths.toString());
        Map<String, Object> c = r.db.get("category", Db.num(u.get("category_id")));
        if (c != null) v.put("category_nm", c.get("category_nm"));
        AdminApi.user(r, v);
        return v;
    }

    static Object login(Request r) {
        List<Object> out = new ArrayList<>();
        String key = r.has("userId") ? "userId" : "phone";
        if (!r.has(key) || !r.has("user_pw")) return out;
        for (Map<String, Object> u : r.db.find("user", key, r.p(key), "del_fl", "N")) {
            if (!r.p("user_pw").equalsIgnoreCase(Db.s(u.get("user_pw")))) continue;
            if (r.id("user_gb") != 0 && r.id("user_gb") != Db.num(u.get("user_gb"))) continue;
            r.login(u);
            if (r.has("device_id")) {
                Map<String, Object> d = device(r.db, r.p("device_id"));
                d.put("user_id", u.get("id"));
                if (r.has("regid")) r.db.update(d, "reg_id", r.p("regid"));
            }
            out.add(view(r, u));
            break;
        }
        return out;
    }

    static Object join(Request r) {
        if (!r.has("userId") || !r.has("user_pw")) return Server.refused("아이디와 비밀번호가 필요합니다.");
        if (!r.db.find("user", "userId", r.p("userId"), "del_fl", "N").isEmpty()) return Server.refused("이미 사용중인 아이디입니다.");
        Map<String, Object> u = r.row(JOIN);
        if (!u.containsKey("user_st")) u.put("user_st", "S");
        u.put("admin_fl", "N");
        r.db.insert("user", u);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("push_type", "2");
        data.put("id", Db.s(u.get("id")));
        data.put("nickname", Db.s(u.get("nickname")));
        data.put("user_gb", Db.s(u.get("user_gb")));
        for (Map<String, Object> a : r.db.find("user", "admin_fl", "Y", "del_fl", "N")) r.server.push(Db.num(a.get("id")), data);
        return Server.ok(u.get("id"));
    }

    static Object search(Request r) {
        keepPosition(r);
        List<Map<String, Object>> out = new ArrayList<>();
        String kw = r.has("keyword") ? r.p("keyword").toLowerCase() : null;
        for (Map<String, Object> u : r.match("user", "del_fl", "id", "userId", "user_nm", "phone", "user_gb", "user_st",
                "chattinglocation_id", "category_id", "company_id")) {
            if (r.id("no_id") == Db.num(u.get("id"))) continue;
            if (r.has("store_phone") && !r.p("store_phone").equals(u.get("store_phone1"))
                    && !r.p("store_phone").equals(u.get("store_phone2")) && !r.p("store_phone").equals(u.get("store_phone3"))) continue;
            Map<String, Object> v = view(r, u);
            if (r.has("group_id") && !("," + v.get("group_ids") + ",").contains("," + r.p("group_id") + ",")) continue;
            if (kw != null && !(u.get("nickname") + "\n" + u.get("user_nm") + "\n" + u.get("userId") + "\n" + u.get("phone")
                    + "\n" + u.get("store_nm")).toLowerCase().contains(kw)) continue;
            v.remove("user_pw");
            distance(r, v, "latitude", "longitude", "distance");
            distance(r, v, "store_latitude", "store_longitude", "store_distance");
            FriendApi.relate(r, v);
            out.add(v);
        }
        String ob = r.p("orderBy") == null ? "" : r.p("orderBy");
        Matcher m = Pattern.compile("A\\.id\\s*=\\s*(\\d+)").matcher(ob);
        final long first = m.find() ? Long.parseLong(m.group(1)) : 0;
        final String by = ob.contains("store_latitude") ? "store_distance" : ob.contains("latitude") ? "distance" : null;
        Comparator<Map<String, Object>> c = Comparator.comparing(x -> Db.num(x.get("id")) != first);
        if (by != null) c = c.thenComparingDouble(x -> x.containsKey(by) ? Db.dbl(x.get(by)) : Double.MAX_VALUE);
        if (ob.contains("nickname")) c = c.thenComparing(x -> String.valueOf(x.get("nickname")));
        out.sort(c.thenComparingLong(x -> Db.num(x.get("id"))));
        return out;
    }

    /** The phone's position that the app sends becomes the signed-in user's latitude and longitude. */
    static void keepPosition(Request r) {
        if (r.user == null || !r.has("latitude") || !r.has("longitude")) return;
        r.db.update(r.user, "latitude", r.p("latitude"));
        r.db.update(r.user, "longitude", r.p("longitude"));
    }

    /** Metres from the sent point to the row's point, when both are known. */
    private static void distance(Request r, Map<String, Object> v, String lat, String lng, String key) {
        double la = Db.dbl(v.get(lat)), lo = Db.dbl(v.get(lng));
        if (!r.has(lat) || !r.has(lng) || la == 0 && lo == 0) return;
        v.put(key, Server.metres(la, lo, Db.dbl(r.p(lat)), Db.dbl(r.p(lng))));
    }

    static Object update(Request r) throws Exception {
        long id = r.has("id") ? r.id("id") : r.userId();
        Map<String, Object> u = r.db.get("user", id), res = new LinkedHashMap<>();
        List<Object> result = new ArrayList<>();
        res.put("result", result);
        if (u == null || "Y".equals(u.get("del_fl"))) {
            res.put("list", Server.refused("없는 사용자입니다."));
            return res;
        }
        for (String k : PROFILE) if (r.p(k) != null) r.db.update(u, k, r.p(k));
        for (String k : new String[]{"profile_img", "bg_img"}) {
            if (r.files.containsKey(k)) r.db.update(u, k, r.server.save(r.files.get(k), "user"));
            else if ("".equals(r.params.get(k))) r.db.update(u, k, null);
        }
        String[] etcs = r.p("etcs") == null ? new String[0] : r.p("etcs").split(",", -1);
        for (Map.Entry<String, Server.Upload> e : r.files.entrySet()) {
            if (!e.getKey().matches("image\\d+")) continue;
            int i = Integer.parseInt(e.getKey().substring(5)) - 1;
            r.server.addFile(e.getValue(), "user", id, "image", i < etcs.length ? etcs[i] : "");
        }
        if (r.has("etcsArray")) {
            for (JsonElement el : JsonParser.parseString(r.p("etcsArray")).getAsJsonArray()) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                for (Map<String, Object> f : r.db.find("file", "tb_nm", "user", "tb_id", id))
                    if (o.has("etc") && (o.has("id") && o.get("id").getAsLong() == Db.num(f.get("id"))
                            || o.has("real_path") && o.get("real_path").getAsString().equals(f.get("real_path"))))
                        f.put("etc", o.get("etc").isJsonNull() ? "" : o.get("etc").getAsString());
            }
        }
        result.add(view(r, u));
        res.put("list", Server.ok(id));
        return res;
    }

    static Object del(Request r) {
        int n = 0;
        for (String s : (r.has("id") ? r.p("id") : "").split(",")) {
            Map<String, Object> u = r.db.get("user", Db.num(s));
            if (u != null) {
                r.db.delete(u);
                n++;
            }
        }
        return n > 0 ? Server.ok(n) : Server.refused("없는 사용자입니다.");
    }

    static Object save(Request r) {
        Map<String, Object> u = r.row("user_pw", "nickname", "birthday_ymd", "phone", "lunar_fl", "rank_id");
        u.put("user_nm", u.get("nickname"));
        u.put("user_gb", 2L);
        u.put("user_st", "R");
        u.put("admin_fl", "N");
        if (r.user != null && r.user.get("company_id") != null) u.put("company_id", r.user.get("company_id"));
        r.db.insert("user", u);
        AdminApi.join(r, Db.num(u.get("id")), r.p("group_ids"));
        return Server.ok(u.get("id"));
    }

    static Object test(Request r) {
        List<Object> out = new ArrayList<>();
        if (r.has("phone")) for (Map<String, Object> u : r.db.find("user", "phone", r.p("phone"), "del_fl", "N")) {
            Map<String, Object> v = view(r, u);
            v.remove("user_pw");
            out.add(v);
        }
        return out;
    }

    static Map<String, Object> device(Db db, String deviceId) {
        List<Map<String, Object>> l = db.find("device", "device_id", deviceId);
        if (!l.isEmpty()) return l.get(0);
        Map<String, Object> d = new LinkedHashMap<>();
        Db.set(d, "device_id", deviceId);
        return db.insert("device", d);
    }

    static Object saveDevice(Request r) {
        if (!r.has("device_id")) return Server.refused("device_id가 없습니다.");
        Map<String, Object> d = device(r.db, r.p("device_id"));
        for (String k : DEVICE) if (r.has(k)) r.db.update(d, k, r.p(k));
        if (r.user != null) d.put("user_id", r.userId());
        return Server.ok(d.get("id"));
    }

    static Object mail(Request r) {
        Map<String, Object> u = r.db.get("user", r.id("id"));
        List<Map<String, Object>> byUserId = u != null || !r.has("userId") ? null : r.db.find("user", "userId", r.p("userId"));
        if (byUserId != null && !byUserId.isEmpty()) u = byUserId.get(0);
        if (u == null || "Y".equals(u.get("del_fl"))) return Server.refused("없는 사용자입니다.");
        String to = u.get("email") != null ? Db.s(u.get("email")) : Db.s(u.get("userId"));
        r.server.mails.add(new Server.Mail(to, "인증 메일", u.get("nickname") + "님, 아이디 " + u.get("userId") + "의 인증 메일입니다."));
        return Server.ok(u.get("id"));
    }

    /** group_id 0: the user's authorities in every group; else every authority with the user's status in that group. */
    static Object authorities(Request r) {
        long g = r.id("group_id"), uid = r.id("id");
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> maps = r.db.find("authoritymap", "user_id", uid);
        if (g == 0) {
            for (Map<String, Object> m : maps) {
                Map<String, Object> a = r.db.get("authority", Db.num(m.get("authority_id")));
                if (a != null) out.add(authority(r, a, m, Db.num(m.get("group_id"))));
            }
            return out;
        }
        for (Map<String, Object> a : r.db.find("authority", "del_fl", "N")) {
            Map<String, Object> map = null;
            for (Map<String, Object> m : maps)
                if (Db.num(m.get("group_id")) == g && Db.num(m.get("authority_id")) == Db.num(a.get("id"))) map = m;
            out.add(authority(r, a, map, g));
        }
        return out;
    }

    private static Map<String, Object> authority(Request r, Map<String, Object> a, Map<String, Object> m, long g) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        v.put("authority_id", a.get("id"));
        v.put("group_id", g);
        v.put("authority_st", m == null ? "" : m.get("authority_st"));
        if (m != null) {
            v.put("authoritymap_id", m.get("id"));
            v.put("user_id", m.get("user_id"));
        }
        Map<String, Object> group = r.db.get("group", g);
        if (group != null) v.put("group_nm", group.get("group_nm"));
        return v;
    }

    /** authority_id and authority_st are comma lists of the same length (statuses by position). */
    static Object updateAuthority(Request r) {
        long uid = r.id("user_id");
        if (uid <= 0 || !r.has("authority_id")) return Server.refused("사용자와 권한이 필요합니다.");
        String[] ids = r.p("authority_id").split(","), sts = (r.has("authority_st") ? r.p("authority_st") : "").split(",", -1);
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].trim().isEmpty()) continue;
            List<Map<String, Object>> l = r.db.find("authoritymap", "user_id", uid, "group_id", r.id("group_id"), "authority_id", ids[i].trim());
            Map<String, Object> m = l.isEmpty() ? new LinkedHashMap<String, Object>() : l.get(0);
            if (l.isEmpty()) {
                m.put("user_id", uid);
                m.put("group_id", r.id("group_id"));
                Db.set(m, "authority_id", ids[i].trim());
                r.db.insert("authoritymap", m);
            }
            r.db.update(m, "authority_st", i < sts.length ? sts[i].trim() : "");
        }
        return Server.ok(uid);
    }

    static Object banners(Request r) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> l = r.match("banner", "del_fl", "main_fl", "user_id", "banner_type", "id");
        l.sort(Comparator.comparingLong((Map<String, Object> x) -> Db.num(x.get("position"))).thenComparingLong(x -> Db.num(x.get("id"))));
        for (Map<String, Object> b : l) {
            Map<String, Object> v = new LinkedHashMap<>(b), u = r.db.get("user", Db.num(b.get("user_id")));
            if (u != null) {
                v.put("user_nm", u.get("user_nm"));
                v.put("store_nm", u.get("store_nm"));
            }
            out.add(v);
        }
        return out;
    }

    static Object programinfo(Request r) {
        List<Map<String, Object>> l = r.db.find("programinfo", "del_fl", "N");
        l.sort(Comparator.comparingLong((Map<String, Object> x) -> -Db.num(x.get("version_code"))).thenComparingLong(x -> -Db.num(x.get("id"))));
        return new ArrayList<Object>(l);
    }

    static Object hits(Request r) {
        Map<String, Object> u = r.db.get("user", r.id("hit_user_id"));
        if (u == null) return Server.refused("없는 사용자입니다.");
        Map<String, Object> h = new LinkedHashMap<>();
        h.put("user_id", r.userId());
        h.put("hit_user_id", u.get("id"));
        r.db.insert("hits", h);
        u.put("hit_cnt", Db.num(u.get("hit_cnt")) + 1);
        return Server.ok(u.get("hit_cnt"));
    }

    static Object categories(Request r) {
        List<Map<String, Object>> l = r.match("category", "id", "category_gb");
        l.removeIf(x -> "Y".equals(x.get("del_fl")));
        l.sort(Comparator.comparingLong((Map<String, Object> x) -> Db.num(x.get("order_by"))).thenComparingLong(x -> Db.num(x.get("id"))));
        return new ArrayList<Object>(l);
    }
}
