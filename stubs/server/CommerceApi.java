// Small working replacement of the app's backend (not the real one): store, store menu, order, coupon, point, certificate and blocked-word endpoints.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Server.Request;

public class CommerceApi {
    static final String[] MENU = {"menu_nm", "menu_content", "menu_price", "menu_point"};

    static void register(Server s) {
        s.handlers.put("/mobile/storeMenu/search.do", CommerceApi::menus);
        s.handlers.put("/mobile/storeMenu/save.do", CommerceApi::saveMenu);
        s.handlers.put("/mobile/storeMenu/update.do", CommerceApi::updateMenu);
        s.handlers.put("/mobile/storeMenu/del.do", CommerceApi::delMenu);
    }

    /** A copy of the row with the seller's store name joined. */
    static Map<String, Object> withStore(Request r, Map<String, Object> row, String sellerKey) {
        Map<String, Object> v = new LinkedHashMap<>(row);
        Map<String, Object> u = r.db.get("user", Db.num(row.get(sellerKey)));
        if (u != null) v.put("store_nm", u.get("store_nm") != null ? u.get("store_nm") : u.get("nickname"));
        return v;
    }

    static Object menus(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : r.db.find("storemenu", "id", r.p("id"), "user_id", r.p("user_id"), "del_fl", "N"))
            out.add(withStore(r, m, "user_id"));
        return out;
    }

    static Object saveMenu(Request r) throws Exception {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> m = r.row(MENU);
        m.put("user_id", r.has("user_id") ? r.id("user_id") : r.userId());
        if (r.files.containsKey("menu_img")) m.put("menu_img", r.server.save(r.files.get("menu_img"), "storemenu"));
        return Server.ok(r.db.insert("storemenu", m).get("id"));
    }

    static Object updateMenu(Request r) throws Exception {
        Map<String, Object> m = r.db.get("storemenu", r.id("id"));
        if (m == null || "Y".equals(m.get("del_fl"))) return Server.refused("없는 메뉴입니다.");
        for (String k : MENU) if (r.p(k) != null) r.db.update(m, k, r.p(k));
        if (r.files.containsKey("menu_img")) r.db.update(m, "menu_img", r.server.save(r.files.get("menu_img"), "storemenu"));
        return Server.ok(m.get("id"));
    }

    static Object delMenu(Request r) {
        Map<String, Object> m = r.db.get("storemenu", r.id("id"));
        if (m == null) return Server.refused("없는 메뉴입니다.");
        r.db.delete(m);
        return Server.ok(m.get("id"));
    }
}
