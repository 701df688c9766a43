// Small working replacement of the app's backend (not the real one): push alarm, beacon and place endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Request;

public class PushAlarmApi {
    static final String[] FIELDS = {"title", "msg", "msg_type", "category_type", "popup_fl", "test_fl", "radius"};

    static void register(Server s) {
        s.handlers.put("/mobile/pushalarm/searchPushAlarm.do", PushAlarmApi::search);
        s.handlers.put("/mobile/pushalarm/searchPushAlarmMember.do", PushAlarmApi::members);
        s.handlers.put("/mobile/pushalarm/searchPushAlarmBeacon.do", PushAlarmApi::alarmBeacons);
        s.handlers.put("/mobile/pushalarm/updatePushAlarmBeacon.do", PushAlarmApi::updateBeacons);
        s.handlers.put("/mobile/pushalarm/searchPushAlarmByLocation.do", PushAlarmApi::byLocation);
        s.handlers.put("/mobile/pushalarm/saveRead.do", PushAlarmApi::saveRead);
        s.handlers.put("/mobile/pushalarm/updateReceive.do", PushAlarmApi::updateReceive);
        s.handlers.put("/mobile/pushalarm/save.do", r -> save(r, null));
        s.handlers.put("/mobile/pushalarm/update.do", r -> r.db.get("pushalarm", r.id("id")) == null ? Server.refused("no alarm") : save(r, r.db.get("pushalarm", r.id("id"))));
        s.handlers.put("/mobile/pushalarm/del.do", r -> del(r, "pushalarm"));
        s.handlers.put("/mobile/location/search.do", r -> r.match("location", "tb_nm", "tb_id").stream()
                .filter(l -> "N".equals(l.get("del_fl"))).collect(java.util.stream.Collectors.toList()));
        s.handlers.put("/mobile/location/updatePushAlarmLocation.do", PushAlarmApi::updateLocations);
        s.handlers.put("/mobile/beacon/search.do", r -> r.match("beacon", "del_fl", "id"));
        s.handlers.put("/mobile/beacon/save.do", PushAlarmApi::saveBeacon);
        s.handlers.put("/mobile/beacon/del.do", r -> del(r, "beacon"));
    }

    /** The alarm as the screens read it: author's nickname and picture, and its counts. */
    static Map<String, Object> view(Request r, Map<String, Object> a) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        Map<String, Object> u = r.db.get("user", Db.num(a.get("user_id")));
        if (u != null) {
            v.put("nickname", u.get("nickname"));
            v.put("profile_img", AccountApi.view(r, u).get("image_paths"));
        }
        List<Map<String, Object>> members = r.db.find("pushalarm_member", "pushalarm_id", a.get("id"));
        v.put("member_cnt", (long) members.size());
        v.put("unreceive_cnt", members.stream().filter(m -> "N".equals(m.get("receive_fl"))).count());
        v.put("beacon_cnt", (long) beacons(r, a.get("id")).size());
        v.put("location_cnt", (long) r.db.find("location", "tb_nm", "pushalarm", "tb_id", a.get("id"), "del_fl", "N").size());
        return v;
    }

    static List<Map<String, Object>> beacons(Request r, Object alarmId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : r.db.find("pushalarm_beacon", "pushalarm_id", alarmId)) {
            Map<String, Object> b = r.db.get("beacon", Db.num(l.get("beacon_id")));
            if (b != null && "N".equals(b.get("del_fl"))) out.add(b);
        }
        return out;
    }

    /** List mode (author, id, keyword, newer than first_id or older than last_id, paged), or the unread alarms of a beacon. */
    static Object search(Request r) {
        if (r.has("uuid")) return byBeacon(r);
        String kw = r.has("keyword") ? r.p("keyword") : null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : r.match("pushalarm", "del_fl", "test_fl", "user_id", "id")) {
            long id = Db.num(a.get("id"));
            if (r.has("first_id") && id <= r.id("first_id") || r.has("last_id") && id >= r.id("last_id")) continue;
            if (kw != null && !(contains(a.get("title"), kw) || contains(a.get("msg"), kw))) continue;
            out.add(view(r, a));
        }
        out.sort((x, y) -> Long.compare(Db.num(y.get("id")), Db.num(x.get("id"))));
        int from = (int) Math.min(out.size(), r.id("offset"));
        int to = r.has("limit") ? (int) Math.min(out.size(), from + r.id("limit")) : out.size();
        return new ArrayList<>(out.subList(from, to));
    }

    static boolean contains(Object text, String kw) {
        return text != null && text.toString().contains(kw);
    }

    static List<Object> byBeacon(Request r) {
        String uuid = r.p("uuid").replace("-", "").toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : r.db.find("beacon", "uuid", uuid, "major", r.p("major"), "minor", r.p("minor"), "del_fl", "N"))
            for (Map<String, Object> l : r.db.find("pushalarm_beacon", "beacon_id", b.get("id"))) {
                Map<String, Object> a = r.db.get("pushalarm", Db.num(l.get("pushalarm_id")));
                if (a == null || !"N".equals(a.get("del_fl")) || !"N".equals(a.get("test_fl"))) continue;
                if (!r.db.find("pushalarm_read", "pushalarm_id", a.get("id"), "user_id", r.p("user_id"), "type", "1",
                        "uuid", uuid, "major", r.p("major"), "minor", r.p("minor")).isEmpty()) continue;
                out.add(view(r, a));
            }
        out.sort((x, y) -> Long.compare(Db.num(((Map<?, ?>) y).get("id")), Db.num(((Map<?, ?>) x).get("id"))));
        return out;
    }

    /** Unread alarms with a place within their radius (metres) of the given point, with the distance. */
    static Object byLocation(Request r) {
        AccountApi.keepPosition(r);
        double lat = Db.dbl(r.p("latitude")), lng = Db.dbl(r.p("longitude"));
        Map<Long, Map<String, Object>> found = new LinkedHashMap<>();
        for (Map<String, Object> l : r.db.find("location", "tb_nm", "pushalarm", "del_fl", "N")) {
            Map<String, Object> a = r.db.get("pushalarm", Db.num(l.get("tb_id")));
            if (a == null || !"N".equals(a.get("del_fl")) || !"N".equals(a.get("test_fl"))) continue;
            double d = Server.metres(lat, lng, Db.dbl(l.get("latitude")), Db.dbl(l.get("longitude")));
            if (d > Db.dbl(a.get("radius"))) continue;
            if (!r.db.find("pushalarm_read", "pushalarm_id", a.get("id"), "user_id", r.p("user_id"), "type", "2").isEmpty()) continue;
            Map<String, Object> prev = found.get(Db.num(a.get("id")));
            if (prev != null && Db.dbl(prev.get("distance")) <= d) continue;
            Map<String, Object> v = view(r, a);
            v.put("distance", d);
            found.put(Db.num(a.get("id")), v);
        }
        return new ArrayList<>(found.values());
    }

    static Object members(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : r.db.find("pushalarm_member", "pushalarm_id", r.p("pushalarm_id"))) {
            Map<String, Object> u = r.db.get("user", Db.num(m.get("user_id")));
            if (u == null) continue;
            Map<String, Object> v = AccountApi.view(r, u);
            v.put("user_id", u.get("id"));
            v.put("friend_id", u.get("id"));
            v.put("profile_img", v.get("image_paths"));
            v.put("receive_fl", m.get("receive_fl"));
            out.add(v);
        }
        return out;
    }

    static Object alarmBeacons(Request r) {
        return beacons(r, r.p("pushalarm_id"));
    }

    static Object updateBeacons(Request r) {
        Map<String, Object> a = r.db.get("pushalarm", r.id("pushalarm_id"));
        if (a == null) return Server.refused("no alarm");
        linkBeacons(r, a, r.p("beacon_id"));
        return Server.ok(null);
    }

    static void linkBeacons(Request r, Map<String, Object> a, String csv) {
        r.db.rows("pushalarm_beacon").removeIf(l -> Db.num(l.get("pushalarm_id")) == Db.num(a.get("id")));
        for (String id : csv == null ? new String[0] : csv.split(","))
            if (!id.trim().isEmpty()) r.db.insert("pushalarm_beacon", map("pushalarm_id", a.get("id"), "beacon_id", Db.num(id.trim())));
    }

    static Object updateLocations(Request r) {
        if (r.db.get(r.p("tb_nm"), r.id("tb_id")) == null) return Server.refused("no row");
        linkLocations(r, r.p("tb_nm"), r.id("tb_id"), r.p("sensingLocationJson"));
        return Server.ok(null);
    }

    static void linkLocations(Request r, String tbNm, long tbId, String json) {
        for (Map<String, Object> l : r.db.find("location", "tb_nm", tbNm, "tb_id", tbId, "del_fl", "N")) r.db.delete(l);
        if (json == null || json.trim().isEmpty()) return;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            r.db.insert("location", map("tb_nm", tbNm, "tb_id", tbId, "address", o.has("address") ? o.get("address").getAsString() : "",
                    "latitude", o.get("latitude").getAsDouble(), "longitude", o.get("longitude").getAsDouble()));
        }
    }

    static Object saveRead(Request r) {
        Map<String, Object> a = r.db.get("pushalarm", r.id("pushalarm_id"));
        if (a == null) return Server.refused("no alarm");
        Map<String, Object> read = r.row("pushalarm_id", "user_id", "type", "major", "minor");
        if (r.has("uuid")) read.put("uuid", r.p("uuid").replace("-", "").toLowerCase());
        r.db.insert("pushalarm_read", read);
        return updateReceive(r);
    }

    /** The receiver's row of the alarm is marked received. */
    static Object updateReceive(Request r) {
        for (Map<String, Object> m : r.db.find("pushalarm_member", "pushalarm_id", r.p("pushalarm_id"), "user_id", r.p("user_id")))
            r.db.update(m, "receive_fl", "Y");
        return Server.ok(null);
    }

    /** Stores a new alarm (or updates one), its receivers, beacons, places and attachment, and pushes it to the receivers (a test send to its author alone). */
    static Object save(Request r, Map<String, Object> found) throws Exception {
        if (r.user == null) return Server.refused("login");
        boolean isNew = found == null;
        if (!isNew && !"N".equals(found.get("del_fl"))) return Server.refused("no alarm");
        Map<String, Object> a = isNew ? r.db.insert("pushalarm", map("user_id", r.userId())) : found;
        for (String k : FIELDS) if (r.p(k) != null) r.db.update(a, k, r.p(k));
        if (!isNew && !"Y".equals(r.p("keep_image_fl")) && !"Y".equals(r.p("keep_file_fl")) && !"Y".equals(r.p("keep_video_fl"))
                && !"Y".equals(r.p("keep_map_fl"))) {
            a.remove("attachment");
            a.remove("attachment_nm");
            a.remove("attachment_size");
        }
        for (String part : new String[]{"image1", "file1", "video1", "location1"}) {
            Server.Upload u = r.files.get(part);
            if (u == null) continue;
            Map<String, Object> f = r.server.addFile(u, "pushalarm", Db.num(a.get("id")), part.replace("1", ""), "");
            a.put("attachment", f.get("real_path"));
            a.put("attachment_nm", u.filename);
            a.put("attachment_size", (long) u.data.length);
        }
        if (r.p("receiver_ids") != null) {
            r.db.rows("pushalarm_member").removeIf(m -> Db.num(m.get("pushalarm_id")) == Db.num(a.get("id")));
            for (String id : r.p("receiver_ids").split(","))
                if (!id.trim().isEmpty()) r.db.insert("pushalarm_member", map("pushalarm_id", a.get("id"), "user_id", Db.num(id.trim()), "receive_fl", "N"));
        }
        if (r.p("beacon_ids") != null) linkBeacons(r, a, r.p("beacon_ids"));
        if (r.p("sensingLocationJson") != null) linkLocations(r, "pushalarm", Db.num(a.get("id")), r.p("sensingLocationJson"));
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : view(r, a).entrySet()) data.put(e.getKey(), Db.s(e.getValue()));
        data.put("push_type", "4");
        if ("Y".equals(a.get("test_fl"))) r.server.push(r.userId(), data);
        else for (Map<String, Object> m : r.db.find("pushalarm_member", "pushalarm_id", a.get("id"))) r.server.push(Db.num(m.get("user_id")), data);
        return Server.ok(a.get("id"));
    }

    static Object saveBeacon(Request r) {
        if (!r.has("uuid")) return Server.refused("no uuid");
        Map<String, Object> b = r.has("id") ? r.db.get("beacon", r.id("id")) : r.db.insert("beacon", new LinkedHashMap<>());
        if (b == null) return Server.refused("no beacon");
        r.db.update(b, "uuid", r.p("uuid").replace("-", "").toLowerCase());
        r.db.update(b, "major", r.p("major"));
        r.db.update(b, "minor", r.p("minor"));
        return Server.ok(b.get("id"));
    }

    static Object del(Request r, String table) {
        for (String id : (r.p("id") == null ? "" : r.p("id")).split(",")) {
            Map<String, Object> row = id.trim().isEmpty() ? null : r.db.get(table, Db.num(id.trim()));
            if (row != null) r.db.delete(row);
        }
        return Server.ok(null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
