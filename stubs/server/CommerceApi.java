// Small working replacement of the app's backend (not the real one): store, store menu, order, coupon, point, certificate and blocked-word endpoints.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server.Request;

public class CommerceApi {
    static final String[] MENU = {"menu_nm", "menu_content", "menu_price", "menu_point"};
    static final String[] COUPON = {"coupon_nm", "coupon_content", "limit_cnt", "discount_gb", "discount", "storemenu_id"};
    static final String[] STORE = {"business_time", "delivery_time", "chattinglocation_id", "phoneJson", "addressJson",
            "business_num", "store_nm", "store_phone", "store_content", "way_address", "jibun_address", "detail_address",
            "store_latitude", "store_longitude", "category_id", "store_url"};
    static final String[] OWNER = {"userId", "nickname", "user_nm", "phone", "birthday_ymd", "store_nm", "store_phone1",
            "way_address", "detail_address"};

    static void register(Server s) {
        s.handlers.put("/mobile/storeMenu/search.do", CommerceApi::menus);
        s.handlers.put("/mobile/storeMenu/save.do", CommerceApi::saveMenu);
        s.handlers.put("/mobile/storeMenu/update.do", CommerceApi::updateMenu);
        s.handlers.put("/mobile/storeMenu/del.do", CommerceApi::delMenu);
        s.handlers.put("/mobile/storeMenu/order.do", CommerceApi::order);
        s.handlers.put("/mobile/storeMenu/searchUserStoreMenu.do", CommerceApi::purchases);
        s.handlers.put("/mobile/storeMenu/updateStoreMenuSt.do", CommerceApi::usePurchase);
        s.handlers.put("/mobile/coupon/search.do", CommerceApi::coupons);
        s.handlers.put("/mobile/coupon/save.do", CommerceApi::saveCoupon);
        s.handlers.put("/mobile/coupon/update.do", CommerceApi::updateCoupon);
        s.handlers.put("/mobile/coupon/updateCouponSt.do", CommerceApi::couponSt);
        s.handlers.put("/mobile/coupon/searchStoreMenu.do", CommerceApi::couponMenus);
        s.handlers.put("/mobile/coupon/buy.do", CommerceApi::buyCoupon);
        s.handlers.put("/mobile/coupon/searchUserCoupon.do", CommerceApi::myCoupons);
        s.handlers.put("/mobile/point/search.do", CommerceApi::points);
        s.handlers.put("/mobile/point/searchTotal.do", CommerceApi::totalPoint);
        s.handlers.put("/mobile/certificate/search.do", CommerceApi::certificates);
        s.handlers.put("/mobile/certificate/save.do", CommerceApi::saveCertificate);
        s.handlers.put("/mobile/certificate/update.do", CommerceApi::saveCertificate);
        s.handlers.put("/mobile/certificate/updateCertificateSt.do", CommerceApi::certificateSt);
        s.handlers.put("/mobile/blockMsg/search.do", CommerceApi::blockMsgs);
        s.handlers.put("/mobile/blockMsg/save.do", CommerceApi::saveBlockMsg);
        s.handlers.put("/mobile/blockMsg/update.do", CommerceApi::saveBlockMsg);
        s.handlers.put("/mobile/blockMsg/del.do", CommerceApi::delBlockMsg);
        s.handlers.put("/mobile/store/search.do", CommerceApi::stores);
        s.handlers.put("/mobile/store/add.do", CommerceApi::saveStore);
        s.handlers.put("/mobile/store/update.do", CommerceApi::saveStore);
        s.handlers.put("/mobile/store/del.do", CommerceApi::delStore);
        s.handlers.put("/mobile/store/searchStoreChattingLocation.do", CommerceApi::storeLocations);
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

    /** The caller's row of a table by "id", or null when missing, deleted or someone else's. */
    static Map<String, Object> mine(Request r, String table) {
        Map<String, Object> row = r.db.get(table, r.id("id"));
        if (row == null || "Y".equals(row.get("del_fl")) || r.user == null) return null;
        return Db.num(row.get("user_id")) == r.userId() || "Y".equals(r.user.get("admin_fl")) ? row : null;
    }

    static List<Object> newestFirst(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong((Map<String, Object> x) -> Db.num(x.get("created_time"))).reversed()
                .thenComparing(Comparator.comparingLong((Map<String, Object> x) -> Db.num(x.get("id"))).reversed()));
        return new ArrayList<Object>(rows);
    }

    // ---- orders and points

    /** The price after a claimed coupon: 1 takes an amount off, 2 a percentage, 3 sets the price. */
    static long discounted(long price, Map<String, Object> coupon) {
        if (coupon == null) return price;
        long d = Db.num(coupon.get("discount")), gb = Db.num(coupon.get("discount_gb"));
        long p = gb == 1 ? price - d : gb == 2 ? price - price * d / 100 : gb == 3 ? d : price;
        return Math.max(0, p);
    }

    static long totalPoint(Db db, long userId, long sellerId) {
        long t = 0;
        for (Map<String, Object> p : db.find("point", "user_id", userId, "seller_id", sellerId > 0 ? sellerId : null))
            t += Db.num(p.get("point"));
        return t;
    }

    static synchronized Object order(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> menu = r.db.get("storemenu", r.id("storemenu_id"));
        if (menu == null || "Y".equals(menu.get("del_fl"))) return Server.refused("없는 메뉴입니다.");
        long seller = Db.num(menu.get("user_id")), price = Db.num(menu.get("menu_price")), usePoint = Math.max(0, r.id("use_point"));
        Map<String, Object> uc = null, coupon = null;
        if (r.id("use_coupon_id") > 0) {
            uc = r.db.get("usercoupon", r.id("use_coupon_id"));
            coupon = uc == null ? null : r.db.get("coupon", Db.num(uc.get("coupon_id")));
            if (coupon == null || Db.num(uc.get("user_id")) != r.userId() || !"S".equals(uc.get("coupon_st"))
                    || !menuIds(coupon).contains(Db.s(menu.get("id"))) || !inPeriod(coupon))
                return Server.refused("사용할 수 없는 쿠폰입니다.");
        }
        if (usePoint > totalPoint(r.db, r.userId(), seller)) return Server.refused("포인트가 부족합니다.");
        long total = Math.max(0, discounted(price, coupon) - usePoint);
        if (r.has("total_price") && r.id("total_price") != total) return Server.refused("결제 금액이 맞지 않습니다.");
        if (uc != null) {
            r.db.update(uc, "coupon_st", "U");
            r.db.update(uc, "used_time", String.valueOf(Db.now()));
        }
        Map<String, Object> buy = new LinkedHashMap<>();
        buy.put("user_id", r.userId());
        buy.put("seller_id", seller);
        buy.put("storemenu_id", menu.get("id"));
        buy.put("price", price);
        buy.put("use_coupon_id", uc == null ? 0L : uc.get("id"));
        buy.put("use_point", usePoint);
        buy.put("save_point", Db.num(menu.get("menu_point")));
        buy.put("total_price", total);
        buy.put("storemenu_st", "S");
        r.db.insert("userstoremenu", buy);
        if (usePoint > 0) point(r, seller, menu, -usePoint);
        if (Db.num(menu.get("menu_point")) > 0) point(r, seller, menu, Db.num(menu.get("menu_point")));
        List<Object> out = Server.ok(buy.get("id"));
        out.add(purchase(r, buy));
        return out;
    }

    static void point(Request r, long seller, Map<String, Object> menu, long point) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("user_id", r.userId());
        p.put("seller_id", seller);
        p.put("storemenu_id", menu.get("id"));
        p.put("point", point);
        r.db.insert("point", p);
    }

    /** A purchase with its menu, store and coupon shown. */
    static Map<String, Object> purchase(Request r, Map<String, Object> buy) {
        Map<String, Object> v = withStore(r, buy, "seller_id");
        Map<String, Object> menu = r.db.get("storemenu", Db.num(buy.get("storemenu_id")));
        if (menu != null) {
            v.put("menu_nm", menu.get("menu_nm"));
            v.put("menu_img", menu.get("menu_img"));
        }
        Map<String, Object> uc = r.db.get("usercoupon", Db.num(buy.get("use_coupon_id")));
        Map<String, Object> c = uc == null ? null : r.db.get("coupon", Db.num(uc.get("coupon_id")));
        if (c != null) {
            v.put("discount", c.get("discount"));
            v.put("discount_gb", c.get("discount_gb"));
        }
        return v;
    }

    static Object purchases(Request r) {
        List<String> sts = new ArrayList<>();
        Matcher m = Pattern.compile("[A-Za-z]+").matcher(r.has("storemenu_st_in") ? r.p("storemenu_st_in") : "");
        while (m.find()) sts.add(m.group());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : r.db.find("userstoremenu", "id", r.p("id"), "user_id", r.userId(), "del_fl", "N"))
            if (sts.isEmpty() || sts.contains(Db.s(b.get("storemenu_st")))) out.add(purchase(r, b));
        return newestFirst(out);
    }

    static Object usePurchase(Request r) {
        Map<String, Object> b = mine(r, "userstoremenu");
        if (b == null) return Server.refused("없는 구매입니다.");
        if (!"S".equals(b.get("storemenu_st"))) return Server.refused("이미 사용했습니다.");
        r.db.update(b, "storemenu_st", r.p("storemenu_st"));
        r.db.update(b, "used_time", String.valueOf(Db.now()));
        return Server.ok(b.get("id"));
    }

    static Object points(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : r.db.find("point", "user_id", r.has("user_id") ? r.p("user_id") : String.valueOf(r.userId()))) {
            Map<String, Object> v = withStore(r, p, "seller_id");
            Map<String, Object> menu = r.db.get("storemenu", Db.num(p.get("storemenu_id")));
            if (menu != null) {
                v.put("menu_nm", menu.get("menu_nm"));
                v.put("menu_img", menu.get("menu_img"));
            }
            out.add(v);
        }
        return newestFirst(out);
    }

    static Object totalPoint(Request r) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("total_point", totalPoint(r.db, r.has("user_id") ? r.id("user_id") : r.userId(), r.id("seller_id")));
        List<Object> out = new ArrayList<>();
        out.add(t);
        return out;
    }

    // ---- coupons

    static List<String> menuIds(Map<String, Object> coupon) {
        List<String> ids = new ArrayList<>();
        for (String s : String.valueOf(coupon.get("storemenu_id")).split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
        return ids;
    }

    static boolean inPeriod(Map<String, Object> coupon) {
        long now = Db.now();
        return Db.num(coupon.get("start_time")) <= now && now <= Db.num(coupon.get("end_time"));
    }

    static Map<String, Object> couponView(Request r, Map<String, Object> c) {
        Map<String, Object> v = withStore(r, c, "user_id");
        for (Map<String, Object> uc : r.db.find("usercoupon", "coupon_id", c.get("id"), "user_id", r.userId(), "del_fl", "N")) {
            v.put("usercoupon_id", uc.get("id"));
            v.put("coupon_st", uc.get("coupon_st"));
        }
        return v;
    }

    static Object coupons(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : r.db.find("coupon", "id", r.p("id"), "user_id", r.p("user_id"), "del_fl", "N"))
            out.add(couponView(r, c));
        return newestFirst(out);
    }

    static Object saveCoupon(Request r) throws Exception {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> c = r.row(COUPON);
        c.put("user_id", r.has("user_id") ? r.id("user_id") : r.userId());
        c.put("coupon_st", "S");
        return couponFields(r, r.db.insert("coupon", c));
    }

    static Object updateCoupon(Request r) throws Exception {
        Map<String, Object> c = mine(r, "coupon");
        if (c == null) return Server.refused("없는 쿠폰입니다.");
        for (String k : COUPON) if (r.p(k) != null) r.db.update(c, k, r.p(k));
        return couponFields(r, c);
    }

    static Object couponFields(Request r, Map<String, Object> c) throws Exception {
        Long start = Db.day(r.p("start_time"), false), end = Db.day(r.p("end_time"), true);
        if (start != null) c.put("start_time", start);
        if (end != null) c.put("end_time", end);
        if (r.files.containsKey("coupon_img")) c.put("coupon_img", r.server.save(r.files.get("coupon_img"), "coupon"));
        return Server.ok(c.get("id"));
    }

    static Object couponSt(Request r) {
        Map<String, Object> c = mine(r, "coupon");
        if (c == null) return Server.refused("없는 쿠폰입니다.");
        r.db.update(c, "coupon_st", r.p("coupon_st"));
        return Server.ok(c.get("id"));
    }

    static Object couponMenus(Request r) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> c = r.db.get("coupon", r.id("coupon_id"));
        if (c != null) for (String id : menuIds(c)) {
            Map<String, Object> m = r.db.get("storemenu", Db.num(id));
            if (m != null && !"Y".equals(m.get("del_fl"))) out.add(withStore(r, m, "user_id"));
        }
        return out;
    }

    static synchronized Object buyCoupon(Request r) {
        if (r.user == null) return Server.refused("로그인이 필요합니다.");
        Map<String, Object> c = r.db.get("coupon", r.id("coupon_id"));
        if (c == null || "Y".equals(c.get("del_fl")) || !"S".equals(c.get("coupon_st"))) return Server.refused("없는 쿠폰입니다.");
        if (!inPeriod(c)) return Server.refused("사용 기간이 아닙니다.");
        if (!r.db.find("usercoupon", "coupon_id", c.get("id"), "user_id", r.userId(), "del_fl", "N").isEmpty())
            return Server.refused("이미 받은 쿠폰입니다.");
        if (Db.num(c.get("limit_cnt")) > 0 && r.db.find("usercoupon", "coupon_id", c.get("id"), "del_fl", "N").size() >= Db.num(c.get("limit_cnt")))
            return Server.refused("쿠폰이 모두 소진되었습니다.");
        Map<String, Object> uc = new LinkedHashMap<>();
        uc.put("user_id", r.userId());
        uc.put("coupon_id", c.get("id"));
        uc.put("coupon_st", "S");
        return Server.ok(r.db.insert("usercoupon", uc).get("id"));
    }

    /** The caller's claimed coupons, by issuer, menu and claim status. */
    static Object myCoupons(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> uc : r.db.find("usercoupon", "user_id", r.userId(), "coupon_st", r.p("coupon_st"), "del_fl", "N")) {
            Map<String, Object> c = r.db.get("coupon", Db.num(uc.get("coupon_id")));
            if (c == null || "Y".equals(c.get("del_fl")) || r.has("user_id") && r.id("user_id") != Db.num(c.get("user_id"))) continue;
            if (r.has("my_storemenu_id") && !menuIds(c).contains(r.p("my_storemenu_id"))) continue;
            Map<String, Object> v = withStore(r, c, "user_id");
            v.put("usercoupon_id", uc.get("id"));
            v.put("coupon_st", uc.get("coupon_st"));
            v.put("created_time", uc.get("created_time"));
            out.add(v);
        }
        return newestFirst(out);
    }

    // ---- push certificates

    static Object certificates(Request r) {
        String uid = r.params.containsKey("user_id") ? r.p("user_id") : String.valueOf(r.userId());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : r.db.find("certificate", "id", r.p("id"), "user_id", uid, "certificate_st", r.p("certificate_st"),
                "certificate_location", r.p("certificate_location"), "del_fl", "N")) {
            Map<String, Object> v = new LinkedHashMap<>(c);
            Map<String, Object> u = r.db.get("user", Db.num(c.get("user_id")));
            if (u != null) for (String k : OWNER) if (u.get(k) != null) v.put(k, u.get(k));
            out.add(v);
        }
        return newestFirst(out);
    }

    static Object saveCertificate(Request r) throws Exception {
        Map<String, Object> c;
        if (r.has("id")) {
            c = mine(r, "certificate");
            if (c == null) return Server.refused("없는 신청입니다.");
            c.put("re_fl", "Y");
        } else {
            if (r.user == null) return Server.refused("로그인이 필요합니다.");
            if (!r.db.find("certificate", "user_id", r.userId(), "del_fl", "N").isEmpty()) return Server.refused("이미 신청했습니다.");
            c = new LinkedHashMap<>();
            c.put("user_id", r.userId());
            c.put("re_fl", "N");
            r.db.insert("certificate", c);
        }
        r.db.update(c, "certificate_msg", r.p("certificate_msg"));
        r.db.update(c, "certificate_st", "S");
        if (r.files.containsKey("certificate_img")) c.put("certificate_img", r.server.save(r.files.get("certificate_img"), "certificate"));
        for (Map.Entry<String, Server.Upload> e : r.files.entrySet())
            if (e.getKey().matches("file\\d+")) r.server.addFile(e.getValue(), "certificate", Db.num(c.get("id")), "file", "");
        return Server.ok(c.get("id"));
    }

    /** An administrator approves (P), rejects with a reason (D) or resets (S) a request. */
    static Object certificateSt(Request r) {
        if (r.user == null || !"Y".equals(r.user.get("admin_fl"))) return Server.refused("관리자만 할 수 있습니다.");
        Map<String, Object> c = r.db.get("certificate", r.id("id"));
        if (c == null || !r.has("certificate_st") || !"PDS".contains(r.p("certificate_st"))) return Server.refused("없는 신청입니다.");
        r.db.update(c, "certificate_st", r.p("certificate_st"));
        r.db.update(c, "reject_msg", "D".equals(r.p("certificate_st")) ? r.p("reject_msg") : null);
        return Server.ok(c.get("id"));
    }

    // ---- blocked words

    static Object blockMsgs(Request r) {
        return newestFirst(r.db.find("blockmsg", "user_id", r.userId(), "del_fl", "N"));
    }

    static Object saveBlockMsg(Request r) {
        if (r.user == null || !r.has("block_msg")) return Server.refused("내용을 입력 해주세요.");
        Map<String, Object> b = r.has("id") ? mine(r, "blockmsg") : r.db.insert("blockmsg", r.row("block_msg"));
        if (b == null) return Server.refused("없는 메시지입니다.");
        b.put("user_id", b.containsKey("user_id") ? b.get("user_id") : r.userId());
        r.db.update(b, "block_msg", r.p("block_msg"));
        return Server.ok(b.get("id"));
    }

    static Object delBlockMsg(Request r) {
        Map<String, Object> b = mine(r, "blockmsg");
        if (b == null) return Server.refused("없는 메시지입니다.");
        r.db.delete(b);
        return Server.ok(b.get("id"));
    }

    // ---- stores

    /** Stores of a chatting location (sent as store_id), of an owner, or one by id, nearest first. */
    static Object stores(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> st : r.db.find("store", "id", r.p("id"), "user_id", r.p("user_id"), "store_gb", r.p("store_gb"),
                "store_phone", r.p("store_phone"), "del_fl", r.has("del_fl") ? r.p("del_fl") : "N")) {
            if (r.has("store_id") && !("," + st.get("chattinglocation_id") + ",").replace(" ", "").contains("," + r.p("store_id") + ",")) continue;
            Map<String, Object> v = new LinkedHashMap<>(st);
            Map<String, Object> cat = r.db.get("category", Db.num(st.get("category_id")));
            if (cat != null) v.put("category_nm", cat.get("category_nm"));
            Map<String, Object> u = r.db.get("user", Db.num(st.get("user_id")));
            if (u != null) {
                v.put("nickname", u.get("nickname"));
                v.put("phone", u.get("phone"));
            }
            double la = Db.dbl(st.get("store_latitude")), lo = Db.dbl(st.get("store_longitude"));
            if (r.has("store_latitude") && (la != 0 || lo != 0)) {
                v.put("distance", Server.metres(la, lo, Db.dbl(r.p("store_latitude")), Db.dbl(r.p("store_longitude"))) / 1000);
            }
            out.add(v);
        }
        out.sort(Comparator.comparingDouble((Map<String, Object> x) -> x.containsKey("distance") ? Db.dbl(x.get("distance")) : Double.MAX_VALUE)
                .thenComparingLong(x -> Db.num(x.get("id"))));
        return out;
    }

    static Object saveStore(Request r) throws Exception {
        Map<String, Object> res = new LinkedHashMap<>(), st;
        List<Object> result = new ArrayList<>();
        res.put("result", result);
        if (r.has("id")) {
            st = mine(r, "store");
            if (st == null) {
                res.put("list", Server.refused("없는 상점입니다."));
                return res;
            }
            for (String k : STORE) if (r.p(k) != null) r.db.update(st, k, r.p(k));
            result.add(st);
        } else {
            if (r.user == null) {
                res.put("list", Server.refused("로그인이 필요합니다."));
                return res;
            }
            st = r.row(STORE);
            st.put("store_gb", r.id("store_gb") > 0 ? r.id("store_gb") : 1L);
            st.put("user_id", r.id("user_id") > 0 ? r.id("user_id") : r.userId());
            r.db.insert("store", st);
            Map<String, Object> u = r.db.get("user", Db.num(st.get("user_id")));
            if (u != null) result.add(AccountApi.view(r, u));
        }
        for (String k : new String[]{"store_img", "certificate_img"})
            if (r.files.containsKey(k)) st.put(k, r.server.save(r.files.get(k), "store"));
        for (Map.Entry<String, Server.Upload> e : r.files.entrySet())
            if (e.getKey().matches("image\\d+")) r.server.addFile(e.getValue(), "store", Db.num(st.get("id")), "image", "");
        res.put("list", Server.ok(st.get("id")));
        return res;
    }

    static Object delStore(Request r) {
        Map<String, Object> st = mine(r, "store");
        if (st == null) return Server.refused("없는 상점입니다.");
        r.db.delete(st);
        return Server.ok(st.get("id"));
    }

    /** The chatting locations a store is listed in. */
    static Object storeLocations(Request r) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> st = r.db.get("store", r.id("store_id"));
        if (st != null) for (String id : String.valueOf(st.get("chattinglocation_id")).split(",")) {
            Map<String, Object> l = r.db.get("chattinglocation", Db.num(id.trim()));
            if (l != null) out.add(l);
        }
        return out;
    }
}
