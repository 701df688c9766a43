// Small working replacement of the app's backend (not the real one): friend, favourite, block and linked store account endpoints.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Request;

public class FriendApi {
    /** Fields of a user that a friend row carries: the requester's as they are, the target's as friend_*. */
    private static final String[] SIDE = {"nickname", "phone", "user_nm", "userId", "profile_img", "msg", "email",
            "user_st", "user_gb"};

    static void register(Server s) {
        s.handlers.put("/mobile/friends/search.do", FriendApi::friends);
        s.handlers.put("/mobile/friends/save.do", FriendApi::request);
        s.handlers.put("/mobile/friends/updateFriendSt.do", FriendApi::updateFriendSt);
        s.handlers.put("/mobile/friends/del.do", FriendApi::delRow);
        s.handlers.put("/mobile/friend/save.do", FriendApi::contacts);
        s.handlers.put("/mobile/friend/del.do", FriendApi::delFriends);
        s.handlers.put("/mobile/favorite/save.do", FriendApi::favorite);
        s.handlers.put("/mobile/favorite/del.do", FriendApi::unfavorite);
        s.handlers.put("/mobile/blockUser/search.do", FriendApi::blocked);
        s.handlers.put("/mobile/blockUser/save.do", FriendApi::block);
        s.handlers.put("/mobile/blockUser/del.do", FriendApi::unblock);
        s.handlers.put("/mobile/usermap/search.do", FriendApi::userMaps);
        s.handlers.put("/mobile/usermap/save.do", FriendApi::addUserMap);
        s.handlers.put("/mobile/usermap/del.do", FriendApi::delUserMap);
    }

    /** The live friend row between two users, in either direction, or null. */
    static Map<String, Object> between(Db db, long a, long b) {
        for (Map<String, Object> f : db.find("friend", "del_fl", "N"))
            if (Db.num(f.get("user_id")) == a && Db.num(f.get("friend_id")) == b
                    || Db.num(f.get("user_id")) == b && Db.num(f.get("friend_id")) == a) return f;
        return null;
    }

    /** What a user row means to the signed-in user: user/search adds these to each row. */
    static void relate(Request r, Map<String, Object> v) {
        long me = r.userId(), id = Db.num(v.get("id"));
        Map<String, Object> f = between(r.db, me, id);
        v.put("friend_id", id);
        v.putIfAbsent("phone", "");
        v.put("friend_fl", f != null && "R".equals(f.get("friend_st")) ? "Y" : "N");
        v.put("block_me_fl", r.db.find("block_user", "user_id", id, "block_id", me, "del_fl", "N").isEmpty() ? "N" : "Y");
        v.put("like_fl", r.db.find("favorite", "user_id", me, "favorite_user_id", id, "favorite_type", 1, "del_fl", "N").isEmpty() ? "N" : "Y");
        v.put("favorite_fl", r.db.find("favorite", "user_id", me, "favorite_user_id", id, "favorite_type", 2, "del_fl", "N").isEmpty() ? "N" : "Y");
        v.put("like_cnt", (long) r.db.find("favorite", "favorite_user_id", id, "favorite_type", 1, "del_fl", "N").size());
        v.put("favorite_cnt", (long) r.db.find("favorite", "favorite_user_id", id, "favorite_type", 2, "del_fl", "N").size());
    }

    /** A friend row with both sides' fields, and the other side's groups. */
    private static Map<String, Object> view(Request r, Map<String, Object> f) {
        Map<String, Object> v = new LinkedHashMap<>(f);
        Map<String, Object> from = r.db.get("user", Db.num(f.get("user_id"))), to = r.db.get("user", Db.num(f.get("friend_id")));
        v.put("phone", "");
        v.put("friend_phone", "");
        for (String k : SIDE) {
            if (from != null && from.get(k) != null) v.put(k, from.get(k));
            if (to != null && to.get(k) != null) v.put("friend_" + k, to.get(k));
        }
        Map<String, Object> other = Db.num(f.get("user_id")) == r.userId() ? to : from;
        if (other != null) {
            v.put("group_ids", other.get("group_ids"));
            v.put("group_nms", other.get("group_nms"));
        }
        return v;
    }

    /** Every live friend row of mine (accepted, sent and received), by the other side's nickname. */
    static Object friends(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : r.db.find("friend", "del_fl", r.has("del_fl") ? r.p("del_fl") : "N")) {
            boolean mine = Db.num(f.get("user_id")) == r.userId();
            if (r.user == null || !mine && Db.num(f.get("friend_id")) != r.userId()) continue;
            Map<String, Object> v = view(r, f);
            if (r.has("user_st") && !r.p("user_st").equals(v.get(mine ? "friend_user_st" : "user_st"))) continue;
            out.add(v);
        }
        out.sort(Comparator.comparing(v -> String.valueOf(v.get(Db.num(v.get("user_id")) == r.userId() ? "friend_nickname" : "nickname"))));
        return out;
    }

    private static Map<String, String> push(Map<String, Object> v) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("push_type", "7");
        for (String k : new String[]{"id", "user_id", "friend_id", "friend_st", "nickname", "friend_nickname"})
            data.put(k, Db.s(v.get(k)));
        return data;
    }

    /** A friend request to friend_id: stored as sent (S) and pushed to the target. */
    static Object request(Request r) {
        Map<String, Object> to = r.db.get("user", r.id("friend_id"));
        if (r.user == null || to == null || "Y".equals(to.get("del_fl")) || r.id("friend_id") == r.userId())
            return Server.refused("친구 요청을 할 수 없습니다.");
        if (between(r.db, r.userId(), r.id("friend_id")) != null) return Server.refused("이미 친구이거나 요청 중입니다.");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("user_id", r.userId());
        f.put("friend_id", to.get("id"));
        f.put("friend_st", "S");
        r.db.insert("friend", f);
        r.server.push(r.id("friend_id"), push(view(r, f)));
        return Server.ok(f.get("id"));
    }

    /** Only the target of a request answers it; accepting (R) tells the requester. */
    static Object updateFriendSt(Request r) {
        Map<String, Object> f = r.db.get("friend", r.id("id"));
        if (f == null || "Y".equals(f.get("del_fl")) || Db.num(f.get("friend_id")) != r.userId() || !r.has("friend_st"))
            return Server.refused("받은 친구 요청이 아닙니다.");
        r.db.update(f, "friend_st", r.p("friend_st"));
        if ("R".equals(r.p("friend_st"))) r.server.push(Db.num(f.get("user_id")), push(view(r, f)));
        return Server.ok(f.get("id"));
    }

    /** Deletes one friend row (a friendship, a request sent or received) of mine. */
    static Object delRow(Request r) {
        Map<String, Object> f = r.db.get("friend", r.id("id"));
        if (f == null || "Y".equals(f.get("del_fl"))
                || Db.num(f.get("user_id")) != r.userId() && Db.num(f.get("friend_id")) != r.userId())
            return Server.refused("없는 친구입니다.");
        r.db.delete(f);
        return Server.ok(f.get("id"));
    }

    /** Deletes my friendship with each of the comma-separated friend_id, whichever side asked. */
    static Object delFriends(Request r) {
        int n = 0;
        for (String id : (r.has("friend_id") ? r.p("friend_id") : "").split(",")) {
            Map<String, Object> f = between(r.db, r.userId(), Db.num(id.trim()));
            if (f == null) continue;
            r.db.delete(f);
            n++;
        }
        return n > 0 ? Server.ok(n) : Server.refused("없는 친구입니다.");
    }

    static String digits(Object phone) {
        return phone == null ? "" : phone.toString().replaceAll("\\D", "");
    }

    /** Contacts [{name, mobilePhone}]: each other user whose phone has the same digits becomes my friend; _RESULT counts the new ones. */
    static Object contacts(Request r) {
        if (r.user == null || !r.has("contactJsonArray")) return Server.refused("연락처가 없습니다.");
        int n = 0;
        for (JsonElement e : JsonParser.parseString(r.p("contactJsonArray")).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String phone = c.has("mobilePhone") && !c.get("mobilePhone").isJsonNull() ? digits(c.get("mobilePhone").getAsString()) : "";
            if (phone.isEmpty()) continue;
            for (Map<String, Object> u : r.db.find("user", "del_fl", "N")) {
                long id = Db.num(u.get("id"));
                if (id == r.userId() || !phone.equals(digits(u.get("phone"))) || between(r.db, r.userId(), id) != null) continue;
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("user_id", r.userId());
                f.put("friend_id", id);
                f.put("friend_st", "R");
                r.db.insert("friend", f);
                n++;
            }
        }
        return Server.ok(n);
    }

    /** favorite_type 1 is a like, 2 a favourite; no one marks themselves. */
    static Object favorite(Request r) {
        if (r.user == null || r.id("favorite_user_id") == r.userId() || r.db.get("user", r.id("favorite_user_id")) == null)
            return Server.refused("자기 자신은 할 수 없습니다.");
        if (r.db.find("favorite", "user_id", r.userId(), "favorite_user_id", r.p("favorite_user_id"), "favorite_type", r.p("favorite_type"), "del_fl", "N").isEmpty()) {
            Map<String, Object> f = r.row("favorite_user_id", "favorite_type");
            f.put("user_id", r.userId());
            r.db.insert("favorite", f);
        }
        return Server.ok(r.p("favorite_user_id"));
    }

    static Object unfavorite(Request r) {
        List<Map<String, Object>> l = r.db.find("favorite", "user_id", r.userId(), "favorite_user_id", r.p("favorite_user_id"),
                "favorite_type", r.p("favorite_type"), "del_fl", "N");
        if (r.user == null || !r.has("favorite_user_id") || l.isEmpty()) return Server.refused("없는 항목입니다.");
        for (Map<String, Object> f : l) r.db.delete(f);
        return Server.ok(r.p("favorite_user_id"));
    }

    /** The users I blocked in the chatting room. */
    static Object blocked(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : r.db.find("block_user", "user_id", r.userId(), "chattingroom_id", r.p("chattingroom_id"), "del_fl", "N")) {
            Map<String, Object> u = r.db.get("user", Db.num(b.get("block_id")));
            if (u == null || r.user == null) continue;
            Map<String, Object> v = AccountApi.view(r, u);
            v.remove("user_pw");
            out.add(v);
        }
        return out;
    }

    /** Blocks each of the comma-separated block_id in the chatting room. */
    static Object block(Request r) {
        if (r.user == null || !r.has("block_id")) return Server.refused("차단할 사용자가 없습니다.");
        int n = 0;
        for (String id : r.p("block_id").split(",")) {
            long b = Db.num(id.trim());
            if (b == 0 || b == r.userId() || !r.db.find("block_user", "user_id", r.userId(), "block_id", b, "chattingroom_id", r.p("chattingroom_id"), "del_fl", "N").isEmpty()) continue;
            Map<String, Object> row = r.row("chattingroom_id");
            row.put("user_id", r.userId());
            row.put("block_id", b);
            r.db.insert("block_user", row);
            n++;
        }
        return Server.ok(n);
    }

    /** Unblocks the user wherever I blocked them. */
    static Object unblock(Request r) {
        List<Map<String, Object>> l = r.db.find("block_user", "user_id", r.userId(), "block_id", r.p("block_id"), "del_fl", "N");
        if (r.user == null || !r.has("block_id") || l.isEmpty()) return Server.refused("차단한 사용자가 아닙니다.");
        for (Map<String, Object> b : l) r.db.delete(b);
        return Server.ok(r.p("block_id"));
    }

    /** The head account parent_user_id and the accounts linked to it, with usermap_id and the password hash that switching logs in with. */
    static Object userMaps(Request r) {
        long parent = r.id("parent_user_id");
        List<Object> out = new ArrayList<>();
        Map<String, Object> head = r.db.get("user", parent);
        if (head == null || "Y".equals(head.get("del_fl"))) return out;
        out.add(account(r, head, parent, 0));
        for (Map<String, Object> m : r.db.find("usermap", "parent_user_id", parent, "del_fl", "N")) {
            Map<String, Object> u = r.db.get("user", Db.num(m.get("user_id")));
            if (u != null && !"Y".equals(u.get("del_fl"))) out.add(account(r, u, parent, Db.num(m.get("id"))));
        }
        return out;
    }

    private static Map<String, Object> account(Request r, Map<String, Object> u, long parent, long usermapId) {
        Map<String, Object> v = AccountApi.view(r, u);
        v.put("parent_user_id", parent);
        v.put("usermap_id", usermapId);
        if (v.get("store_phone1") == null) v.put("store_phone1", "");
        return v;
    }

    /** A new store account linked to parent_user_id (or to me); a taken userId is refused. */
    static Object addUserMap(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        if (!r.has("userId") || !r.has("user_pw") || !r.db.find("user", "userId", r.p("userId"), "del_fl", "N").isEmpty())
            return Server.refused("이미 사용중인 아이디입니다.");
        long parent = r.id("parent_user_id") > 0 ? r.id("parent_user_id") : r.userId();
        Map<String, Object> u = r.row(AccountApi.JOIN);
        u.put("parent_user_id", parent);
        u.put("admin_fl", "N");
        r.db.insert("user", u);
        Map<String, Object> head = r.db.get("user", parent);
        if (head != null && Db.num(head.get("parent_user_id")) == 0) head.put("parent_user_id", parent);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("parent_user_id", parent);
        m.put("user_id", u.get("id"));
        r.db.insert("usermap", m);
        return Server.ok(u.get("id"));
    }

    static Object delUserMap(Request r) {
        Map<String, Object> m = r.db.get("usermap", r.id("id"));
        if (r.user == null || m == null || "Y".equals(m.get("del_fl")) || Db.num(m.get("parent_user_id")) != r.userId()
                && Db.num(m.get("parent_user_id")) != Db.num(r.user.get("parent_user_id"))) return Server.refused("없는 계정입니다.");
        r.db.delete(m);
        return Server.ok(m.get("id"));
    }
}
