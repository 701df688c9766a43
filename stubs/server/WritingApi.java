// Small working replacement of the app's backend (not the real one): group writings, comments, notices, their readers, approvals and files.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server.Request;

/**
 * Tables: writing (parent_id &gt; 0 for comments; writing_type 1 normal, 2 notice, 3 approval;
 * reserve_time in seconds), writing_user (user_type 1 receiver, 2 referencer, 3 grantor with its
 * approval_st), writing_read (who has read or confirmed a writing or comment) and
 * writing_location; images and files are file rows with tb_nm "writing".
 */
public class WritingApi {
    static final String[] ROLES = {"receiver_ids", "referencer_ids", "grantor_ids"};

    static void register(Server s) {
        s.handlers.put("/mobile/writing/search.do", WritingApi::search);
        s.handlers.put("/mobile/writing/save.do", WritingApi::save);
        s.handlers.put("/mobile/writing/saveReserve.do", WritingApi::save);
        s.handlers.put("/mobile/writing/searchAttach.do", WritingApi::attach);
        s.handlers.put("/mobile/writing/searchUser.do", WritingApi::users);
        s.handlers.put("/mobile/writing/del.do", WritingApi::del);
        s.handlers.put("/mobile/writing/updateWritingRead.do", WritingApi::read);
        s.handlers.put("/mobile/writing/updateCommentRead.do", WritingApi::read);
        s.handlers.put("/mobile/writing/updateWritingApproval.do", WritingApi::approve);
        s.handlers.put("/mobile/file/search.do", WritingApi::files);
        s.handlers.put("/mobile/file/delLogicByRealPath.do", WritingApi::delFile);
    }

    static boolean admin(Request r) {
        return r.user != null && "Y".equals(r.user.get("admin_fl"));
    }

    /** A member is among the group's user_ids or holds an authority in the group. */
    static boolean member(Request r, long groupId) {
        long uid = r.userId();
        if (!r.db.find("authoritymap", "user_id", uid, "group_id", groupId).isEmpty()) return true;
        Map<String, Object> g = r.db.get("group", groupId);
        return g != null && csv(g.get("user_ids")).contains(String.valueOf(uid));
    }

    static List<String> csv(Object v) {
        List<String> out = new ArrayList<>();
        if (v != null) for (String s : v.toString().split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Writer, administrator, a named receiver/referencer/grantor or a member of the group sees a writing; others, and everyone but the writer before its reserved time, do not. */
    static boolean visible(Request r, Map<String, Object> w) {
        long uid = r.userId();
        if (uid == 0) return false;
        if (Db.num(w.get("user_id")) == uid) return true;
        if (Db.num(w.get("reserve_time")) > Db.now()) return false;
        if (Db.num(w.get("parent_id")) > 0) {
            Map<String, Object> parent = r.db.get("writing", Db.num(w.get("parent_id")));
            return parent != null && visible(r, parent);
        }
        return admin(r) || !r.db.find("writing_user", "writing_id", w.get("id"), "user_id", uid).isEmpty()
                || member(r, Db.num(w.get("group_id")));
    }

    static boolean readBy(Request r, Map<String, Object> w, long uid) {
        return Db.num(w.get("user_id")) == uid || !r.db.find("writing_read", "writing_id", w.get("id"), "user_id", uid).isEmpty();
    }

    static List<Map<String, Object>> roles(Request r, Object writingId, int type) {
        return r.db.find("writing_user", "writing_id", writingId, "user_type", type);
    }

    /** The user's role in the writing is unread: for *_comment, the writing has a comment the user has not read. */
    static boolean unconfirmed(Request r, Map<String, Object> w, String type) {
        long uid = r.userId();
        int role = type.startsWith("receiver") ? 1 : 2;
        if (r.db.find("writing_user", "writing_id", w.get("id"), "user_id", uid, "user_type", role).isEmpty()) return false;
        if (!type.endsWith("_comment")) return !readBy(r, w, uid);
        for (Map<String, Object> c : r.db.find("writing", "parent_id", w.get("id"), "del_fl", "N"))
            if (!readBy(r, c, uid)) return true;
        return false;
    }

    static Object search(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String unconfirmed = r.p("unconfirmed_type");
        long from = r.has("start_date") ? Db.day(r.p("start_date"), false) : Long.MIN_VALUE;
        long to = r.has("end_date") ? Db.day(r.p("end_date"), true) : Long.MAX_VALUE;
        for (Map<String, Object> w : r.match("writing", "del_fl", "id", "group_id", "user_id", "writing_type", "approval_st")) {
            long id = Db.num(w.get("id")), created = Db.num(w.get("created_time"));
            if (!r.has("id") && Db.num(w.get("parent_id")) != r.id("parent_id")) continue;
            if (!r.has("id") && !r.has("writing_type") && Db.num(w.get("writing_type")) == 2) continue;
            if (r.id("first_id") > 0 && id <= r.id("first_id") || r.id("last_id") > 0 && id >= r.id("last_id")) continue;
            if (created < from || created > to) continue;
            if (r.has("content") && !String.valueOf(w.get("content")).contains(r.p("content"))) continue;
            if (r.has("receiver_id") && r.db.find("writing_user", "writing_id", id, "user_id", r.p("receiver_id"), "user_type", 1).isEmpty()) continue;
            if (r.has("referencer_id") && r.db.find("writing_user", "writing_id", id, "user_id", r.p("referencer_id"), "user_type", 2).isEmpty()) continue;
            if (unconfirmed != null && !unconfirmed(r, w, unconfirmed)) continue;
            if (visible(r, w)) rows.add(w);
        }
        Matcher o = Pattern.compile("(\\w+)\\s*(asc|desc)?", Pattern.CASE_INSENSITIVE).matcher(r.has("order_by") ? r.p("order_by") : "id desc");
        final String key = o.find() ? o.group(1) : "id";
        Comparator<Map<String, Object>> c = Comparator.comparingLong(w -> Db.num(w.get(key)));
        c = c.thenComparingLong(w -> Db.num(w.get("id")));
        rows.sort("asc".equalsIgnoreCase(o.group(2)) ? c : c.reversed());
        List<Object> out = new ArrayList<>();
        long limit = r.id("limit") > 0 ? r.id("limit") : Long.MAX_VALUE;
        for (int i = (int) r.id("offset"); i < rows.size() && out.size() < limit; i++) out.add(view(r, rows.get(i)));
        return out;
    }

    /** The writing as the board reads it: names, counts, images and the reader's flags. */
    static Map<String, Object> view(Request r, Map<String, Object> w) {
        Map<String, Object> v = new LinkedHashMap<>(w);
        Object id = w.get("id");
        Map<String, Object> g = r.db.get("group", Db.num(w.get("group_id")));
        v.put("group_nm", g == null ? "" : g.get("group_nm"));
        Map<String, Object> u = r.db.get("user", Db.num(w.get("user_id")));
        if (u != null) {
            v.put("user_nm", u.get("user_nm") != null && !"".equals(u.get("user_nm")) ? u.get("user_nm") : u.get("nickname"));
            Map<String, Object> rank = r.db.get("rank", Db.num(u.get("rank_id")));
            v.put("rank_nm", rank != null ? rank.get("rank_nm") : u.get("rank_nm"));
        }
        v.put("comment_cnt", r.db.find("writing", "parent_id", id, "del_fl", "N").size());
        v.put("file_cnt", r.db.find("file", "tb_nm", "writing", "tb_id", id, "file_type", "file", "del_fl", "N").size());
        v.put("location_cnt", r.db.find("writing_location", "writing_id", id).size());
        StringBuilder paths = new StringBuilder();
        for (Map<String, Object> f : r.db.find("file", "tb_nm", "writing", "tb_id", id, "file_type", "image", "del_fl", "N"))
            paths.append(paths.length() > 0 ? "," : "").append(f.get("real_path"));
        v.put("image_paths", paths.toString());
        for (int type = 1; type <= 3; type++) {
            StringBuilder ids = new StringBuilder();
            for (Map<String, Object> m : roles(r, id, type)) ids.append(ids.length() > 0 ? "," : "").append(Db.s(m.get("user_id")));
            v.put(ROLES[type - 1].replace("_ids", "_cnt"), roles(r, id, type).size());
            v.put(ROLES[type - 1], ids.toString());
        }
        long reader = r.has("read_user_id") ? r.id("read_user_id") : r.userId();
        v.put("read_fl", readBy(r, w, reader) ? "Y" : "N");
        List<Map<String, Object>> mine = r.db.find("writing_user", "writing_id", id, "user_id", r.userId(), "user_type", 3);
        v.put("user_approval_st", mine.isEmpty() ? "" : mine.get(0).get("approval_st"));
        return v;
    }

    /** New writing or comment (id sent: the writer's own writing changed); reserve_time "yyyy-MM-dd HH:mm" must lie ahead. */
    static Object save(Request r) throws Exception {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> w;
        if (r.id("id") > 0) {
            w = r.db.get("writing", r.id("id"));
            if (w == null || Db.num(w.get("user_id")) != r.userId()) return Server.refused("수정할 수 없는 글입니다.");
            for (String k : new String[]{"writing_type", "content", "receiver_confirm_fl"}) r.db.update(w, k, r.p(k));
            r.db.rows("writing_user").removeAll(r.db.find("writing_user", "writing_id", w.get("id")));
        } else {
            w = r.row("group_id", "writing_type", "content", "file_no", "parent_id", "delivery_id", "receiver_confirm_fl");
            w.put("user_id", r.id("user_id") > 0 ? r.id("user_id") : r.userId());
            if (r.has("reserve_time")) {
                long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.p("reserve_time")).getTime() / 1000;
                if (at <= Db.now()) return Server.refused("예약 시간이 지났습니다.");
                w.put("reserve_time", at);
            }
            if (Db.num(w.get("parent_id")) > 0 && r.db.get("writing", Db.num(w.get("parent_id"))) == null) return Server.refused("글이 없습니다.");
            r.db.insert("writing", w);
        }
        Object id = w.get("id");
        for (int type = 1; type <= 3; type++)
            for (String uid : csv(r.p(ROLES[type - 1]))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("writing_id", id);
                m.put("user_id", Db.num(uid));
                m.put("user_type", (long) type);
                if (type == 3) m.put("approval_st", "W");
                r.db.insert("writing_user", m);
            }
        r.db.update(w, "approval_st", roles(r, id, 3).isEmpty() ? "" : "W");
        for (Map.Entry<String, Server.Upload> f : r.files.entrySet())
            if (f.getKey().startsWith("image") || f.getKey().startsWith("file"))
                r.server.addFile(f.getValue(), "writing", Db.num(id), f.getKey().startsWith("image") ? "image" : "file", "");
        if (r.has("locationJson")) {
            int i = 0;
            for (JsonElement e : JsonParser.parseString(r.p("locationJson")).getAsJsonArray()) {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("writing_id", id);
                l.put("address", e.getAsJsonObject().has("address") ? e.getAsJsonObject().get("address").getAsString() : "");
                l.put("latitude", e.getAsJsonObject().get("latitude").getAsDouble());
                l.put("longitude", e.getAsJsonObject().get("longitude").getAsDouble());
                Server.Upload map = r.files.get("location" + (++i));
                if (map != null) l.put("real_path", r.server.save(map, "location"));
                r.db.insert("writing_location", l);
            }
        }
        return Server.ok(id);
    }

    static Map<String, Object> visibleWriting(Request r, long id) {
        Map<String, Object> w = r.db.get("writing", id);
        return w != null && visible(r, w) ? w : null;
    }

    static Object attach(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> w = visibleWriting(r, r.id("tb_id"));
        out.put("fileList", w == null ? new ArrayList<>() : r.db.find("file", "tb_nm", "writing", "tb_id", r.id("tb_id"), "file_type", "file", "del_fl", "N"));
        out.put("locationList", w == null ? new ArrayList<>() : r.db.find("writing_location", "writing_id", r.id("tb_id")));
        return out;
    }

    /** The writing's receivers (1), referencers (2) or grantors (3), all for 0; receive_fl tells whether each has read it. */
    static Object users(Request r) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> w = visibleWriting(r, r.id("writing_id"));
        if (w == null) return out;
        for (Map<String, Object> m : r.db.find("writing_user", "writing_id", w.get("id"), "user_type", r.id("user_type") > 0 ? r.p("user_type") : null)) {
            Map<String, Object> u = r.db.get("user", Db.num(m.get("user_id")));
            if (u == null) continue;
            Map<String, Object> v = AccountApi.view(r, u);
            v.remove("user_pw");
            v.put("receive_fl", readBy(r, w, Db.num(u.get("id"))) ? "Y" : "N");
            v.put("approval_st", m.get("approval_st"));
            out.add(v);
        }
        return out;
    }

    static Object del(Request r) {
        Map<String, Object> w = r.db.get("writing", r.id("id"));
        if (w == null || Db.num(w.get("user_id")) != r.userId() && !admin(r)) return Server.refused("삭제할 수 없는 글입니다.");
        r.db.delete(w);
        return Server.ok(w.get("id"));
    }

    /** Marks a writing or comment read (confirmed) by the session user. */
    static Object read(Request r) {
        Map<String, Object> w = visibleWriting(r, r.id("writing_id"));
        if (w == null) return Server.refused("글이 없습니다.");
        if (!readBy(r, w, r.userId())) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("writing_id", w.get("id"));
            m.put("user_id", r.userId());
            r.db.insert("writing_read", m);
        }
        return Server.ok(w.get("id"));
    }

    /** A grantor approves (Y) or rejects (N); the writing is N once anyone rejects, Y once all approve, W until then. */
    static Object approve(Request r) {
        List<Map<String, Object>> mine = r.db.find("writing_user", "writing_id", r.id("writing_id"), "user_id", r.userId(), "user_type", 3);
        if (mine.isEmpty() || !Arrays.asList("Y", "N").contains(r.p("approval_st"))) return Server.refused("결재할 수 없습니다.");
        r.db.update(mine.get(0), "approval_st", r.p("approval_st"));
        String st = "Y";
        for (Map<String, Object> m : roles(r, r.id("writing_id"), 3))
            if ("N".equals(m.get("approval_st"))) st = "N";
            else if (!"N".equals(st) && !"Y".equals(m.get("approval_st"))) st = "W";
        r.db.update(r.db.get("writing", r.id("writing_id")), "approval_st", st);
        return Server.ok(r.id("writing_id"));
    }

    /** Files of a table row; tb_nm "group" gives the files and images of the group's writings the user sees, newest first. */
    static Object files(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!"group".equals(r.p("tb_nm"))) out.addAll(r.match("file", "del_fl", "tb_nm", "tb_id"));
        else for (Map<String, Object> f : r.db.find("file", "tb_nm", "writing", "del_fl", r.p("del_fl"))) {
            Map<String, Object> w = visibleWriting(r, Db.num(f.get("tb_id")));
            if (w != null && "N".equals(w.get("del_fl")) && Db.num(w.get("group_id")) == r.id("tb_id")) out.add(f);
        }
        out.sort(Comparator.comparingLong((Map<String, Object> f) -> Db.num(f.get("id"))).reversed());
        return out;
    }

    static Object delFile(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        List<Map<String, Object>> l = r.db.find("file", "real_path", r.p("real_path"), "del_fl", "N");
        if (!r.has("real_path") || l.isEmpty()) return Server.refused("파일이 없습니다.");
        r.db.delete(l.get(0));
        return Server.ok(l.get(0).get("id"));
    }
}
