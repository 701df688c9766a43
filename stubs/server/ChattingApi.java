// Small working replacement of the app's backend (not the real one): chatting rooms, messages,
// notices, reads, chatting locations and map options.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import server.Server.Request;
import server.Server.Upload;

public class ChattingApi {
    static final String[] ROOM = {"room_type", "title", "chattinglocation_id", "friend_room_fl", "store_room_fl"};
    static final String[] MSG = {"msg_type", "msg", "attachment_nm", "consult_user_id", "latitude", "longitude"};

    static void register(Server s) {
        s.handlers.put("/mobile/chatting/searchMsg.do", ChattingApi::searchMsg);
        s.handlers.put("/mobile/chatting/searchMsgUserBy.do", ChattingApi::searchMsgUserBy);
        s.handlers.put("/mobile/chatting/searchNotice.do", ChattingApi::searchNotice);
        s.handlers.put("/mobile/chatting/searchRoom.do", ChattingApi::searchRoom);
        s.handlers.put("/mobile/chatting/searchZzwakRoom.do", ChattingApi::searchZzwakRoom);
        s.handlers.put("/mobile/chatting/searchRoomMember.do", ChattingApi::searchRoomMember);
        s.handlers.put("/mobile/chatting/addMember.do", ChattingApi::addMember);
        s.handlers.put("/mobile/chatting/saveMsg.do", ChattingApi::saveMsg);
        s.handlers.put("/mobile/chatting/delMsg.do", ChattingApi::delMsg);
        s.handlers.put("/mobile/chatting/saveNotice.do", ChattingApi::saveNotice);
        s.handlers.put("/mobile/chatting/delRoom.do", ChattingApi::delRoom);
        s.handlers.put("/mobile/chatting/delMember.do", ChattingApi::delMember);
        s.handlers.put("/mobile/chatting/updateReadMsg.do", ChattingApi::updateReadMsg);
        s.handlers.put("/mobile/chatting/searchUnreadMsgCnt.do", ChattingApi::unreadMsgCnt);
        s.handlers.put("/mobile/chattingLocation/save.do", ChattingApi::saveLocation);
        s.handlers.put("/mobile/chattingLocation/search.do", ChattingApi::searchLocation);
        s.handlers.put("/mobile/chattingLocation/searchMy.do", ChattingApi::searchMyLocation);
        s.handlers.put("/mobile/chattingLocation/updateMainFl.do", ChattingApi::updateMainFl);
        s.handlers.put("/mobile/chattingLocation/exitMainFl.do", ChattingApi::exitMainFl);
        s.handlers.put("/mobile/mapoption/search.do", ChattingApi::searchMapoption);
        s.handlers.put("/mobile/mapoption/save.do", ChattingApi::saveMapoption);
    }

    /** Members still in the room (not left), by their chatting_member rows. */
    static List<Map<String, Object>> members(Request r, Object roomId) {
        return r.db.find("chatting_member", "chatting_room_id", roomId, "exit_fl", "N");
    }

    static Map<String, Object> member(Request r, Object roomId, Object userId) {
        List<Map<String, Object>> l = r.db.find("chatting_member", "chatting_room_id", roomId, "user_id", userId);
        return l.isEmpty() ? null : l.get(0);
    }

    static void join(Request r, Object roomId, Object userId) {
        Map<String, Object> m = member(r, roomId, userId);
        if (m == null) {
            m = new LinkedHashMap<>();
            m.put("chatting_room_id", roomId);
            m.put("user_id", userId);
            r.db.insert("chatting_member", m);
        }
        m.put("exit_fl", "N");
        m.put("hide_fl", "N");
    }

    static Set<String> ids(Object commaList) {
        Set<String> out = new TreeSet<>();
        for (String s : String.valueOf(commaList == null ? "" : commaList).split(","))
            if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static boolean unread(Map<String, Object> msg, long userId) {
        return ids(msg.get("unread_user_ids")).contains(String.valueOf(userId));
    }

    static List<Map<String, Object>> liveMsgs(Request r, Object roomId) {
        return r.db.find("chatting_msg", "chatting_room_id", roomId, "del_fl", "N");
    }

    /** The message as screens read it: sender, unread count, the room's kind. */
    static Map<String, Object> msgView(Request r, Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        Map<String, Object> u = r.db.get("user", Db.num(m.get("user_id")));
        if (u != null) {
            v.put("nickname", u.get("nickname"));
            v.put("profile_img", u.get("profile_img"));
            v.put("phone", u.get("phone"));
        }
        v.put("unread_cnt", (long) ids(m.get("unread_user_ids")).size());
        v.put("read_fl", unread(m, r.userId()) ? "N" : "Y");
        Map<String, Object> room = r.db.get("chatting_room", Db.num(m.get("chatting_room_id")));
        if (room != null) {
            for (String k : new String[]{"room_type", "title", "friend_room_fl", "store_room_fl", "chattinglocation_id"})
                v.put(k, room.get(k));
        }
        return v;
    }

    /** The room as my room list reads it: the other members, the last message, my unread count. */
    static Map<String, Object> roomView(Request r, Map<String, Object> room) {
        Map<String, Object> v = new LinkedHashMap<>(room);
        long me = r.userId();
        List<String> nms = new ArrayList<>();
        List<Long> others = new ArrayList<>();
        List<Map<String, Object>> members = members(r, room.get("id"));
        for (Map<String, Object> m : members) {
            Map<String, Object> u = r.db.get("user", Db.num(m.get("user_id")));
            if (u == null || Db.num(u.get("id")) == me) continue;
            if (nms.isEmpty()) {
                if (members.size() == 2 && Db.num(room.get("room_type")) == 1) v.put("member_id", u.get("id"));
                v.put("member_nm", u.get("nickname"));
                v.put("profile_img", u.get("profile_img"));
            }
            nms.add(Db.s(u.get("nickname")));
            others.add(Db.num(u.get("id")));
        }
        List<String> groupIds = new ArrayList<>(), groupNms = new ArrayList<>();
        for (Map<String, Object> g : AdminApi.companyGroups(r)) {
            if (Collections.disjoint(AdminApi.members(r, g), others)) continue;
            groupIds.add(Db.s(g.get("id")));
            groupNms.add(Db.s(g.get("group_nm")));
        }
        boolean one = Db.num(room.get("room_type")) == 1;
        v.put(one ? "member_group_id" : "member_group_ids", String.join(",", groupIds));
        v.put(one ? "member_group_nm" : "member_group_nms", String.join(",", groupNms));
        v.put("member_nms", String.join(",", nms));
        v.put("member_cnt", (long) members.size());
        v.put("location_fl", r.user != null && Db.num(r.user.get("chattinglocation_id")) == Db.num(room.get("chattinglocation_id")) ? "Y" : "N");
        long unread = 0;
        Map<String, Object> last = null;
        for (Map<String, Object> m : liveMsgs(r, room.get("id"))) {
            if (unread(m, me)) unread++;
            if (last == null || Db.num(m.get("id")) > Db.num(last.get("id"))) last = m;
        }
        v.put("unread_cnt", unread);
        if (last != null) {
            v.put("msg", last.get("msg"));
            v.put("msg_type", last.get("msg_type"));
            v.put("last_msg_id", last.get("id"));
        }
        v.put("exist_room_manager_fl", member(r, room.get("id"), room.get("user_id")) != null
                && "N".equals(member(r, room.get("id"), room.get("user_id")).get("exit_fl")) ? "Y" : "N");
        return v;
    }

    /** Messages of the room I may see: in a consult room (type 4) the owner's thread with one member. */
    static boolean visible(Request r, Map<String, Object> room, Map<String, Object> m) {
        if (room == null || Db.num(room.get("room_type")) != 4) return true;
        long owner = Db.num(room.get("user_id")), me = r.userId(), from = Db.num(m.get("user_id"));
        long to = Db.num(m.get("consult_user_id"));
        if (me == owner) return r.id("member_id") == 0 || from == r.id("member_id") || to == r.id("member_id");
        return from == me || (from == owner && (to == 0 || to == me));
    }

    static Object searchMsg(Request r) {
        Map<String, Object> room = r.db.get("chatting_room", r.id("chatting_room_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : r.match("chatting_msg", "chatting_room_id", "id", "del_fl")) {
            long id = Db.num(m.get("id"));
            if (r.has("first_id") && id <= r.id("first_id")) continue;
            if (r.has("last_id") && id >= r.id("last_id")) continue;
            if (visible(r, room, m)) out.add(msgView(r, m));
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> Db.num(m.get("id"))).reversed());
        return page(r, out);
    }

    static List<Map<String, Object>> page(Request r, List<Map<String, Object>> l) {
        int from = (int) Math.min(l.size(), r.id("offset"));
        int to = r.has("limit") ? (int) Math.min(l.size(), from + r.id("limit")) : l.size();
        return new ArrayList<>(l.subList(from, to));
    }

    /** The newest placed message of each member. */
    static Object searchMsgUserBy(Request r) {
        Map<String, Object> room = r.db.get("chatting_room", r.id("chatting_room_id"));
        Map<Object, Map<String, Object>> newest = new LinkedHashMap<>();
        for (Map<String, Object> m : r.match("chatting_msg", "chatting_room_id", "del_fl")) {
            if (!"Y".equals(m.get("map_fl")) || !visible(r, room, m)) continue;
            Map<String, Object> had = newest.get(m.get("user_id"));
            if (had == null || Db.num(m.get("id")) > Db.num(had.get("id"))) newest.put(m.get("user_id"), m);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : newest.values()) out.add(msgView(r, m));
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> Db.num(m.get("id"))).reversed());
        return out;
    }

    /** Notices, newest first: the message, under the notice's id and its registrant's name. */
    static Object searchNotice(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : r.match("chatting_notice", "chatting_room_id", "id", "del_fl")) {
            Map<String, Object> m = r.db.get("chatting_msg", Db.num(n.get("chatting_msg_id")));
            if (m == null || !"N".equals(m.get("del_fl"))) continue;
            Map<String, Object> v = msgView(r, m);
            v.put("id", n.get("id"));
            Map<String, Object> u = r.db.get("user", Db.num(n.get("user_id")));
            v.put("nickname", u == null ? null : u.get("nickname"));
            out.add(v);
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> Db.num(m.get("id"))).reversed());
        return page(r, out);
    }

    /** My rooms of one chatting location (friend and store rooms in any), newest first; or one room by id. */
    static Object searchRoom(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> room : r.match("chatting_room", "id", "del_fl")) {
            if (!r.has("id")) {
                Map<String, Object> m = member(r, room.get("id"), r.userId());
                if (m == null || "Y".equals(m.get("exit_fl")) || "Y".equals(m.get("hide_fl"))) continue;
                boolean anywhere = "Y".equals(room.get("friend_room_fl")) || "Y".equals(room.get("store_room_fl"));
                if (r.has("chattinglocation_id") && !anywhere && r.id("chattinglocation_id") != Db.num(room.get("chattinglocation_id"))) continue;
            }
            out.add(roomView(r, room));
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> Db.num(m.get("updated_time"))).reversed());
        return out;
    }

    /** Rooms in which I have individual messages (types 51 and up). */
    static Object searchZzwakRoom(Request r) {
        Set<Object> rooms = new LinkedHashSet<>();
        for (Map<String, Object> m : r.db.find("chatting_msg", "del_fl", "N"))
            if (Db.num(m.get("msg_type")) > 50 && (Db.num(m.get("user_id")) == r.userId() || unread(m, r.userId())
                    || member(r, m.get("chatting_room_id"), r.userId()) != null))
                rooms.add(m.get("chatting_room_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : rooms) {
            Map<String, Object> room = r.db.get("chatting_room", Db.num(id));
            Map<String, Object> m = member(r, id, r.userId());
            if (room != null && m != null && !"Y".equals(m.get("hide_fl"))) out.add(roomView(r, room));
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> Db.num(m.get("updated_time"))).reversed());
        return out;
    }

    static Object searchRoomMember(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : r.db.find("chatting_member", "chatting_room_id", r.p("chatting_room_id"))) {
            Map<String, Object> u = r.db.get("user", Db.num(m.get("user_id")));
            if (u == null || (r.has("no_user_id") && Db.num(u.get("id")) == r.id("no_user_id"))) continue;
            Map<String, Object> v = new LinkedHashMap<>();
            for (String k : new String[]{"id", "nickname", "phone", "profile_img", "userId"}) v.put(k, u.get(k));
            v.put("user_id", u.get("id"));
            v.put("friend_id", u.get("id"));
            v.put("exist_you_fl", "Y".equals(m.get("exit_fl")) ? "N" : "Y");
            out.add(v);
        }
        return out;
    }

    static Object addMember(Request r) {
        Map<String, Object> room = r.db.get("chatting_room", r.id("chatting_room_id"));
        if (room == null || member(r, room.get("id"), r.userId()) == null) return Server.refused("채팅방이 없습니다.");
        for (String id : ids(r.p("user_id"))) join(r, room.get("id"), Long.parseLong(id));
        return Server.ok(null);
    }

    /** The room of these members (and kind), made when there is none yet. */
    static Map<String, Object> findOrMakeRoom(Request r) {
        Set<String> want = ids(r.p("member_id"));
        want.add(String.valueOf(r.userId()));
        for (Map<String, Object> room : r.db.find("chatting_room", "room_type", r.p("room_type"), "del_fl", "N")) {
            if (!String.valueOf(r.p("friend_room_fl")).equals(String.valueOf(room.get("friend_room_fl")))
                    || !String.valueOf(r.p("store_room_fl")).equals(String.valueOf(room.get("store_room_fl")))) continue;
            boolean anywhere = "Y".equals(room.get("friend_room_fl")) || "Y".equals(room.get("store_room_fl"));
            if (!anywhere && r.id("chattinglocation_id") != Db.num(room.get("chattinglocation_id"))) continue;
            if (Db.num(room.get("room_type")) == 4 && Db.num(room.get("user_id")) != r.userId()) continue;
            Set<String> have = new TreeSet<>();
            for (Map<String, Object> m : r.db.find("chatting_member", "chatting_room_id", room.get("id"))) have.add(Db.s(m.get("user_id")));
            if (have.equals(want)) return room;
        }
        Map<String, Object> room = r.row(ROOM);
        room.put("user_id", r.userId());
        room.put("created_time", Db.now());
        r.db.insert("chatting_room", room);
        for (String id : want) join(r, room.get("id"), Long.parseLong(id));
        return room;
    }

    /** Stores each attachment as its own message (or one text message) and keeps a push for the others. */
    static Object saveMsg(Request r) throws Exception {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> room = r.has("chatting_room_id") ? r.db.get("chatting_room", r.id("chatting_room_id")) : findOrMakeRoom(r);
        if (room == null || member(r, room.get("id"), r.userId()) == null) return Server.refused("채팅방이 없습니다.");
        join(r, room.get("id"), r.userId());
        List<Map<String, Object>> msgs = new ArrayList<>();
        JsonElement places = r.has("locationJson") ? JsonParser.parseString(r.p("locationJson")) : null;
        for (Map.Entry<String, Upload> f : r.files.entrySet()) {
            Map<String, Object> m = r.row(MSG);
            String part = f.getKey().replaceAll("\\d+$", "");
            if (part.equals("thumbnail")) continue;
            m.put("attachment", r.server.save(f.getValue(), "chatting"));
            m.put("attachment_nm", f.getValue().filename);
            m.put("attachment_size", (long) f.getValue().data.length);
            if (part.equals("video") && r.files.containsKey("thumbnail" + f.getKey().substring(5)))
                m.put("etc", r.server.save(r.files.get("thumbnail" + f.getKey().substring(5)), "chatting"));
            int n = Integer.parseInt("0" + f.getKey().replaceAll("\\D", ""));
            if (part.equals("location") && places != null && places.getAsJsonArray().size() >= n && n > 0) {
                JsonObject p = places.getAsJsonArray().get(n - 1).getAsJsonObject();
                String label = p.has("address") ? p.get("address").getAsString().replace(",", " ") : "";
                m.put("attachment_nm", label + "," + p.get("latitude").getAsDouble() + "," + p.get("longitude").getAsDouble());
            }
            msgs.add(m);
        }
        if (msgs.isEmpty()) msgs.add(r.row(MSG));
        List<String> others = new ArrayList<>();
        for (Map<String, Object> m : members(r, room.get("id"))) {
            m.put("hide_fl", "N");
            if (Db.num(m.get("user_id")) != r.userId()) others.add(Db.s(m.get("user_id")));
        }
        for (Map<String, Object> m : msgs) {
            m.put("chatting_room_id", room.get("id"));
            m.put("user_id", r.userId());
            m.put("created_time", Db.now());
            m.put("map_fl", Db.dbl(m.get("latitude")) != 0 || Db.dbl(m.get("longitude")) != 0 ? "Y" : "N");
            m.put("unread_user_ids", String.join(",", others));
            r.db.insert("chatting_msg", m);
            push(r, others, "1", m);
        }
        room.put("updated_time", Db.now());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", Server.ok(msgs.get(0).get("id")));
        out.put("room", new ArrayList<Object>(Arrays.asList(roomView(r, room))));
        return out;
    }

    static void push(Request r, List<String> to, String pushType, Map<String, Object> msg) {
        Map<String, Object> v = msgView(r, msg);
        for (String id : to) {
            Map<String, String> data = new HashMap<>();
            for (Map.Entry<String, Object> e : v.entrySet()) if (e.getValue() != null) data.put(e.getKey(), Db.s(e.getValue()));
            data.put("push_type", pushType);
            r.user = r.db.get("user", Long.parseLong(id));
            data.put("push_unread_cnt", Db.s(unreadCount(r)));
            r.server.push(Long.parseLong(id), data);
        }
        r.user = r.db.get("user", Db.num(msg.get("user_id")));
    }

    static long unreadCount(Request r) {
        long n = 0;
        for (Map<String, Object> m : r.db.find("chatting_member", "user_id", r.userId(), "exit_fl", "N"))
            if (!"Y".equals(m.get("hide_fl")))
                for (Map<String, Object> msg : liveMsgs(r, m.get("chatting_room_id"))) if (unread(msg, r.userId())) n++;
        return n;
    }

    static Object unreadMsgCnt(Request r) {
        return Server.ok(unreadCount(r));
    }

    /** Only the sender deletes a message. */
    static Object delMsg(Request r) {
        for (String id : ids(r.p("ids"))) {
            Map<String, Object> m = r.db.get("chatting_msg", Long.parseLong(id));
            if (m == null || Db.num(m.get("user_id")) != r.userId()) return Server.refused("내 메시지만 삭제할 수 있습니다.");
        }
        for (String id : ids(r.p("ids"))) r.db.delete(r.db.get("chatting_msg", Long.parseLong(id)));
        return Server.ok(null);
    }

    static Object saveNotice(Request r) {
        Map<String, Object> m = r.db.get("chatting_msg", r.id("chatting_msg_id"));
        if (m == null || member(r, m.get("chatting_room_id"), r.userId()) == null) return Server.refused("메시지가 없습니다.");
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("chatting_room_id", m.get("chatting_room_id"));
        n.put("chatting_msg_id", m.get("id"));
        n.put("user_id", r.userId());
        r.db.insert("chatting_notice", n);
        List<String> others = new ArrayList<>();
        for (Map<String, Object> x : members(r, m.get("chatting_room_id")))
            if (Db.num(x.get("user_id")) != r.userId()) others.add(Db.s(x.get("user_id")));
        push(r, others, "5", m);
        r.user = r.db.get("user", Db.num(n.get("user_id")));
        return Server.ok(n.get("id"));
    }

    /** Hides rooms from my list until a new message comes. */
    static Object delRoom(Request r) {
        for (String id : ids(r.p("ids"))) {
            Map<String, Object> m = member(r, Long.parseLong(id), r.userId());
            if (m != null) m.put("hide_fl", "Y");
        }
        return Server.ok(null);
    }

    static Object delMember(Request r) {
        Map<String, Object> m = member(r, r.id("chatting_room_id"), r.userId());
        if (m == null) return Server.refused("채팅방 멤버가 아닙니다.");
        m.put("exit_fl", "Y");
        m.put("hide_fl", "Y");
        return Server.ok(null);
    }

    /** Marks the room's messages read by me and tells the others (push 3). */
    static Object updateReadMsg(Request r) {
        Map<String, Object> room = r.db.get("chatting_room", r.id("chatting_room_id"));
        if (room == null) return Server.refused("채팅방이 없습니다.");
        String me = String.valueOf(r.userId());
        for (Map<String, Object> m : liveMsgs(r, room.get("id"))) {
            Set<String> left = ids(m.get("unread_user_ids"));
            if (left.remove(me)) m.put("unread_user_ids", String.join(",", left));
        }
        for (Map<String, Object> m : members(r, room.get("id"))) {
            if (Db.num(m.get("user_id")) == r.userId()) continue;
            Map<String, String> data = new HashMap<>();
            data.put("push_type", "3");
            data.put("id", Db.s(room.get("id")));
            data.put("room_type", Db.s(room.get("room_type")));
            data.put("user_id", me);
            r.server.push(Db.num(m.get("user_id")), data);
        }
        return Server.ok(null);
    }

    // ---- chatting locations ----

    static Map<String, Object> myLocation(Request r, Object locationId) {
        List<Map<String, Object>> l = r.db.find("user_chattinglocation", "user_id", r.userId(), "chattinglocation_id", locationId);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Makes the location my main one: joins it (and its region room) and sets it on my user row. */
    static void enter(Request r, Map<String, Object> loc) {
        for (Map<String, Object> x : r.db.find("user_chattinglocation", "user_id", r.userId())) x.put("main_fl", "N");
        Map<String, Object> mine = myLocation(r, loc.get("id"));
        if (mine == null) {
            mine = new LinkedHashMap<>();
            mine.put("user_id", r.userId());
            mine.put("chattinglocation_id", loc.get("id"));
            mine.put("created_time", Db.now());
            r.db.insert("user_chattinglocation", mine);
        }
        mine.put("main_fl", "Y");
        mine.put("updated_time", Db.now());
        r.user.put("chattinglocation_id", loc.get("id"));
        r.user.put("full_nm", loc.get("full_nm"));
        List<Map<String, Object>> rooms = r.db.find("chatting_room", "room_type", 5, "chattinglocation_id", loc.get("id"));
        Map<String, Object> room = rooms.isEmpty() ? null : rooms.get(0);
        if (room == null) {
            room = new LinkedHashMap<>();
            room.put("room_type", 5L);
            room.put("title", loc.get("full_nm"));
            room.put("chattinglocation_id", loc.get("id"));
            room.put("created_time", Db.now());
            room.put("updated_time", Db.now());
            r.db.insert("chatting_room", room);
        }
        join(r, room.get("id"), r.userId());
    }

    static Object saveLocation(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> loc = r.has("id") ? r.db.get("chattinglocation", r.id("id")) : null;
        if (loc == null && r.has("full_nm")) {
            List<Map<String, Object>> l = r.db.find("chattinglocation", "full_nm", r.p("full_nm"), "del_fl", "N");
            loc = l.isEmpty() ? r.db.insert("chattinglocation", r.row("country", "address_nm1", "address_nm2", "address_nm3", "full_nm")) : l.get(0);
        }
        if (loc == null) return Server.refused("채팅 지역이 없습니다.");
        enter(r, loc);
        return Server.ok(loc.get("id"));
    }

    static Map<String, Object> locationView(Request r, Map<String, Object> loc, Map<String, Object> mine) {
        Map<String, Object> v = new LinkedHashMap<>(loc);
        v.put("chattinglocation_id", loc.get("id"));
        long total = 0, main = 0;
        for (Map<String, Object> x : r.db.find("user_chattinglocation", "chattinglocation_id", loc.get("id"))) {
            total++;
            if ("Y".equals(x.get("main_fl"))) main++;
        }
        v.put("total_cnt", total);
        v.put("main_cnt", main);
        v.put("location_cnt", (long) r.db.find("chattinglocation", "del_fl", "N").size());
        v.put("main_fl", mine == null ? null : mine.get("main_fl"));
        if (mine != null) {
            v.put("created_time", mine.get("created_time"));
            v.put("updated_time", mine.get("updated_time"));
        }
        return v;
    }

    static boolean within(Request r, Map<String, Object> loc) {
        return !r.has("full_nm_locate") || r.p("full_nm_locate").startsWith(Db.s(loc.get("full_nm")));
    }

    /** Locations whose full name begins the given address; main_fl null when I have not joined. */
    static Object searchLocation(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> loc : r.db.find("chattinglocation", "del_fl", "N"))
            if (within(r, loc)) out.add(locationView(r, loc, myLocation(r, loc.get("id"))));
        return out;
    }

    static Object searchMyLocation(Request r) {
        long user = r.has("user_id") ? r.id("user_id") : r.userId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mine : r.db.find("user_chattinglocation", "user_id", user)) {
            Map<String, Object> loc = r.db.get("chattinglocation", Db.num(mine.get("chattinglocation_id")));
            if (loc != null && within(r, loc)) out.add(locationView(r, loc, mine));
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> Db.num(m.get("updated_time"))).reversed());
        return out;
    }

    static Object updateMainFl(Request r) {
        Map<String, Object> loc = r.db.get("chattinglocation", r.id("chattinglocation_id"));
        if (r.user == null || loc == null || myLocation(r, loc.get("id")) == null) return Server.refused("가입한 채팅 지역이 아닙니다.");
        enter(r, loc);
        return Server.ok(null);
    }

    static Object exitMainFl(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        for (Map<String, Object> x : r.db.find("user_chattinglocation", "user_id", r.userId())) x.put("main_fl", "N");
        r.user.put("chattinglocation_id", 0L);
        r.user.remove("full_nm");
        return Server.ok(null);
    }

    // ---- map options ----

    static List<Map<String, Object>> mapoptions(Request r, long user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : r.db.find("mapoption", "user_id", user))
            if (r.has("chattingroom_id") ? r.id("chattingroom_id") == Db.num(o.get("chattingroom_id")) : o.get("chattingroom_id") == null)
                out.add(o);
        return out;
    }

    static Object searchMapoption(Request r) {
        return mapoptions(r, r.has("user_id") ? r.id("user_id") : r.userId());
    }

    static Object saveMapoption(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        List<Map<String, Object>> had = mapoptions(r, r.userId());
        Map<String, Object> o = had.isEmpty() ? r.db.insert("mapoption", r.row("chattingroom_id")) : had.get(0);
        o.put("user_id", r.userId());
        for (String k : new String[]{"all_type", "me_view_fl", "you_view_fl"}) r.db.update(o, k, r.p(k));
        return Server.ok(null);
    }
}
