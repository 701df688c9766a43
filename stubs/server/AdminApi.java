// Small working replacement of the app's backend (not the real one): groups (departments), ranks and join status endpoints.
package server;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Server.Request;

public class AdminApi {
    static final String[] GROUP = {"parent_id", "group_nm", "group_desc", "use_fl", "user_ids"};

    static void register(Server s) {
        s.handlers.put("/mobile/group/search.do", AdminApi::groups);
        s.handlers.put("/mobile/group/searchTree.do", AdminApi::tree);
        s.handlers.put("/mobile/group/save.do", AdminApi::saveGroup);
        s.handlers.put("/mobile/group/update.do", AdminApi::updateGroup);
        s.handlers.put("/mobile/group/del.do", AdminApi::delGroup);
        s.handlers.put("/mobile/rank/search.do", AdminApi::ranks);
        s.handlers.put("/mobile/user/updateUserSt.do", AdminApi::updateUserSt);
    }

    /** Ids of the live users named in a group's user_ids. */
    static List<Long> members(Request r, Map<String, Object> g) {
        List<Long> out = new ArrayList<>();
        for (String id : String.valueOf(g.get("user_ids")).split(",")) {
            Map<String, Object> u = r.db.get("user", Db.num(id));
            if (u != null && !"Y".equals(u.get("del_fl")) && !out.contains(Db.num(id))) out.add(Db.num(id));
        }
        return out;
    }

    /** Live groups of the user's company (every company when the session has none). */
    static List<Map<String, Object>> companyGroups(Request r) {
        Object company = r.user == null ? null : r.user.get("company_id");
        List<Map<String, Object>> l = r.db.find("group", "del_fl", "N", "company_id", company);
        l.sort(Comparator.comparing((Map<String, Object> x) -> String.valueOf(x.get("group_nm")), Collator.getInstance(Locale.KOREAN)));
        return l;
    }

    /** The group row as screens read it: member count, members and parent name. */
    static Map<String, Object> view(Request r, Map<String, Object> g, long level) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        StringBuilder ids = new StringBuilder(), nicknames = new StringBuilder(), names = new StringBuilder();
        List<Long> members = members(r, g);
        for (long id : members) {
            Map<String, Object> u = r.db.get("user", id);
            String sep = ids.length() > 0 ? "," : "";
            ids.append(sep).append(id);
            nicknames.append(sep).append(u.get("nickname"));
            names.append(sep).append(u.get("user_nm") == null ? u.get("nickname") : u.get("user_nm"));
        }
        v.put("user_ids", ids.toString());
        v.put("nicknames", nicknames.toString());
        v.put("user_nms", names.toString());
        v.put("group_cnt", (long) members.size());
        v.put("level", level);
        Map<String, Object> p = r.db.get("group", Db.num(g.get("parent_id")));
        v.put("parent_group_nm", p == null || "Y".equals(p.get("del_fl")) ? "" : p.get("group_nm"));
        return v;
    }

    static Object groups(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : companyGroups(r))
            if (!r.has("id") || r.id("id") == Db.num(g.get("id"))) out.add(view(r, g, 0));
        return out;
    }

    /** Depth first from parent_id (the roots when not sent); the group id and its subtree are left out, so a group cannot become its own parent. */
    static Object tree(Request r) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = companyGroups(r);
        for (Map<String, Object> g : all) {
            boolean orphan = r.db.get("group", Db.num(g.get("parent_id"))) == null || !all.contains(r.db.get("group", Db.num(g.get("parent_id"))));
            if (r.id("parent_id") > 0 ? Db.num(g.get("parent_id")) == r.id("parent_id") : orphan) walk(r, all, g, 0, out);
        }
        return out;
    }

    private static void walk(Request r, List<Map<String, Object>> all, Map<String, Object> g, long level, List<Object> out) {
        if (Db.num(g.get("id")) == r.id("id")) return;
        out.add(view(r, g, level));
        for (Map<String, Object> c : all)
            if (Db.num(c.get("parent_id")) == Db.num(g.get("id"))) walk(r, all, c, level + 1, out);
    }

    static Object saveGroup(Request r) {
        if (!r.has("group_nm")) return Server.refused("그룹명이 필요합니다.");
        Map<String, Object> g = r.row(GROUP);
        if (r.user != null && r.user.get("company_id") != null) g.put("company_id", r.user.get("company_id"));
        return Server.ok(r.db.insert("group", g).get("id"));
    }

    static Object updateGroup(Request r) {
        Map<String, Object> g = r.db.get("group", r.id("id"));
        if (g == null || "Y".equals(g.get("del_fl"))) return Server.refused("없는 그룹입니다.");
        if (!r.has("group_nm")) return Server.refused("그룹명이 필요합니다.");
        for (String k : GROUP) r.db.update(g, k, r.p(k));
        return Server.ok(g.get("id"));
    }

    static Object delGroup(Request r) {
        int n = 0;
        for (String id : (r.has("id") ? r.p("id") : "").split(",")) {
            Map<String, Object> g = r.db.get("group", Db.num(id));
            if (g != null && !"Y".equals(g.get("del_fl"))) {
                r.db.delete(g);
                n++;
            }
        }
        return n > 0 ? Server.ok(n) : Server.refused("없는 그룹입니다.");
    }

    static Object ranks(Request r) {
        List<Map<String, Object>> l = r.db.find("rank", "del_fl", "N");
        l.sort(Comparator.comparingLong((Map<String, Object> x) -> Db.num(x.get("level"))).thenComparingLong(x -> Db.num(x.get("id"))));
        return new ArrayList<Object>(l);
    }

    /** Only an administrator sets join status; each user gets push "6" with the new status. */
    static Object updateUserSt(Request r) {
        if (r.user == null || !"Y".equals(r.user.get("admin_fl"))) return Server.refused("권한이 없습니다.");
        if (!r.has("user_st")) return Server.refused("상태가 필요합니다.");
        int n = 0;
        for (String id : (r.has("id") ? r.p("id") : "").split(",")) {
            Map<String, Object> u = r.db.get("user", Db.num(id));
            if (u == null || "Y".equals(u.get("del_fl"))) continue;
            r.db.update(u, "user_st", r.p("user_st"));
            Map<String, String> data = new LinkedHashMap<>();
            data.put("push_type", "6");
            data.put("id", Db.s(u.get("id")));
            data.put("nickname", Db.s(u.get("nickname")));
            data.put("user_st", Db.s(u.get("user_st")));
            r.server.push(Db.num(u.get("id")), data);
            n++;
        }
        return n > 0 ? Server.ok(n) : Server.refused("없는 사용자입니다.");
    }

    /** Adds to the user view the user's groups (ids and names by comma) and rank. */
    static void user(Request r, Map<String, Object> v) {
        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
        for (Map<String, Object> g : companyGroups(r)) {
            if (!members(r, g).contains(Db.num(v.get("id")))) continue;
            ids.append(ids.length() > 0 ? "," : "").append(g.get("id"));
            names.append(names.length() > 0 ? "," : "").append(g.get("group_nm"));
        }
        if (ids.length() > 0) {
            v.put("group_ids", ids.toString());
            v.put("group_nms", names.toString());
        }
        Map<String, Object> rank = r.db.get("rank", Db.num(v.get("rank_id")));
        if (rank != null) {
            v.put("rank_nm", rank.get("rank_nm"));
            v.put("rank_level", rank.get("level"));
        }
    }

    /** Puts a new user in the groups named by comma in group_ids. */
    static void join(Request r, long userId, String groupIds) {
        if (groupIds == null) return;
        for (String id : groupIds.split(",")) {
            Map<String, Object> g = r.db.get("group", Db.num(id));
            if (g == null) continue;
            String ids = g.get("user_ids") == null ? "" : Db.s(g.get("user_ids"));
            r.db.update(g, "user_ids", ids.isEmpty() ? String.valueOf(userId) : ids + "," + userId);
        }
    }
}
