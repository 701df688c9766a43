/*
 * Exercises the owner's and the buyer's commerce screens end to end: owners add menus, coupons,
 * stores and certificates, and buyers claim coupons, order with points and mark purchases used.
 * Fixtures go straight into server.db through insert, menu and coupon. A screen is then opened
 * with its extras, driven by typing and menu clicks, and checked against the rows it leaves.
 * Several tests switch users part way through with signIn or logIn, so the seller's rows exist
 * before the buyer acts. Times in rows are Unix seconds.
 */
package com.evdezo.btalk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.HostGeocoder;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.UpdateCertificateStTask;
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.myUtils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Stores, menus, orders, coupons, points, purchases, certificates and blocked words, through their screens. */
public class CommerceTest extends AppTest {
    /**
     * One day in seconds (86400), matching the start_time and end_time values and the now values
     * computed as currentTimeMillis / 1000.
     */
    private static final long DAY = 24L * 3600;

    /** A small JPEG picked as if cropped. */
    private static String image() throws Exception {
        // A unique name in the cache directory keeps each call's file apart; the 8 by 8 bitmap
        // only serves to make a valid JPEG.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), unique("img") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is handed to onCropImage as the picked image.
        return f.getPath();
    }

    private static <T extends Activity> T open(Class<T> c, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        // extras are name and value pairs. Boolean values use the boolean overload so they land as
        // boolean extras, such as "isMy"; every other value must be Serializable or the cast
        // throws.
        for (int i = 0; i < extras.length; i += 2)
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void finished(Activity a) throws InterruptedException {
        // Saves end with the screen finishing once the server answers, so this marks the usual end
        // of a flow.
        await(() -> a.isFinishing() ? true : null);
    }

    /**
     * The latest dialog must be an AlertDialog; its positive button is clicked.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Map<String, Object> insert(String table, Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Same pair layout as open's extras. The returned map is later read for changes such as
        // storemenu_st and del_fl, so the tests need it to reflect the stored row.
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        return server.db.insert(table, row);
    }

    private StoreMenu menu(long owner, long price, long point) {
        StoreMenu m = new StoreMenu();
        // Only the id, owner, price and point are set on the returned object, and the name stays
        // in the row alone. Price and point are narrowed to int for the model.
        m.setId((Long) insert("storemenu", "user_id", owner, "menu_nm", unique("메뉴"), "menu_price", price, "menu_point", point).get("id"));
        m.setUser_id(owner);
        m.setMenu_price((int) price);
        m.setMenu_point((int) point);
        return m;
    }

    private Coupon coupon(long owner, StoreMenu m, long gb, long discount, long start, long end, long limit) {
        Coupon c = new Coupon();
        // storemenu_id is stored as the menu id in text form, coupon_st starts as "S", and start
        // and end are Unix seconds.
        c.setId((Long) insert("coupon", "user_id", owner, "coupon_nm", unique("쿠폰"), "discount_gb", gb, "discount", discount,
                "start_time", start, "end_time", end, "limit_cnt", limit, "storemenu_id", String.valueOf(m.getId()), "coupon_st", "S").get("id"));
        // Like menu, the returned Coupon carries just its id and owner, so callers that need the
        // discount set it themselves.
        c.setUser_id(owner);
        return c;
    }

    private String claim(Coupon c) throws Exception {
        // Each claim opens a new details screen for the coupon; the toast is reset so the returned
        // text answers this claim.
        CouponDetailsActivity details = open(CouponDetailsActivity.class, "item", c);
        ShadowToast.reset();
        details.findViewById(R.id.btn_buy).performClick();
        return await(ShadowToast::getTextOfLatestToast);
    }

    private List<Map<String, Object>> rows(String table, Object... kv) {
        return server.db.find(table, kv);
    }

    @Test
    public void ownerAddsAMenuAndSeesItListed() throws Exception {
        User owner = signIn("menu", 1, false);
        AddStoreMenuActivity add = open(AddStoreMenuActivity.class, "user", owner);
        // Calls onCropImage directly in place of picking and cropping a photo.
        add.onCropImage(image(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        type(add, R.id.et_menu_nm, "아메리카노");
        type(add, R.id.et_menu_price, "4000");
        type(add, R.id.et_menu_point, "100");
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        finished(add);
        List<Map<String, Object>> menus = rows("storemenu", "user_id", owner.getId());
        // The owner had no menus before, so exactly one row appears, with the price stored as a
        // long.
        assertEquals(1, menus.size());
        assertEquals(4000L, menus.get(0).get("menu_price"));

        MenuSettingActivity list = open(MenuSettingActivity.class, "user", owner);
        ListView lv = list.findViewById(android.R.id.list);
        // Waits until the list has loaded at least one menu before reading item 0.
        await(() -> lv.getAdapter().getCount() > 0 ? true : null);
        assertEquals("아메리카노", ((StoreMenu) lv.getAdapter().getItem(0)).getMenu_nm());
    }

    @Test
    public void ownerIssuesACouponForChosenMenus() throws Exception {
        User owner = signIn("issuer", 1, false);
        StoreMenu m = menu(owner.getId(), 5000, 0);
        AddCouponActivity add = open(AddCouponActivity.class, "user", owner);
        add.findViewById(R.id.tv_storemenu).performClick();
        // Taking the Intent that the coupon screen started for a result lets the test build the
        // picker from it and hand the picker's result back with receiveResult.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        SelectStoreMenuActivity select = Robolectric.buildActivity(SelectStoreMenuActivity.class, pick).setup().get();
        ListView menus = select.findViewById(android.R.id.list);
        await(() -> menus.getAdapter());
        // Clicking the first row's view checks that menu, the only one this owner has.
        menus.getAdapter().getView(0, null, menus).performClick();
        shadowOf(select).clickMenuItem(R.id.action_complete);
        shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        type(add, R.id.et_coupon_nm, "오픈 기념 😀");
        // Dates are typed as yyyy.MM.dd; the checks below show the start saved at 00:00:00 and the
        // end at 23:59:59 of their days.
        type(add, R.id.et_start_time, "2020.01.01");
        type(add, R.id.et_end_time, "2099.12.31");
        type(add, R.id.et_limit_cnt, "10");
        type(add, R.id.et_discount, "500");
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        finished(add);
        Map<String, Object> c = rows("coupon", "user_id", owner.getId()).get(0);
        assertEquals(String.valueOf(m.getId()), String.valueOf(c.get("storemenu_id")));
        assertEquals("2020.01.01 00:00:00", DateUtil.longToFormat((Long) c.get("start_time")));
        assertEquals("2099.12.31 23:59:59", DateUtil.longToFormat((Long) c.get("end_time")));
        // No discount type was chosen, and the coupon is saved with discount_gb 1; the emoji in
        // the name survives the round trip.
        assertEquals(1L, c.get("discount_gb"));
        assertEquals("오픈 기념 😀", c.get("coupon_nm"));
    }

    @Test
    public void claimingChecksPeriodLimitAndEarlierClaims() throws Exception {
        User owner = signIn("limit", 1, false);
        StoreMenu m = menu(owner.getId(), 3000, 0);
        long now = System.currentTimeMillis() / 1000;
        // open is valid from a day ago to a day ahead, with limit 1; expired ended a day ago.
        Coupon open = coupon(owner.getId(), m, 1, 500, now - DAY, now + DAY, 1);
        Coupon expired = coupon(owner.getId(), m, 1, 500, now - 3 * DAY, now - DAY, 0);

        signIn("first", 2, false);
        // The first claim succeeds. Repeating it gets the earlier-claim message, and the expired
        // coupon gets the out-of-period message. After switching users, the single allowed claim
        // is already used up, so only one usercoupon row exists.
        assertEquals(activity.getString(R.string.buy_coupon_success_msg), claim(open));
        assertEquals("이미 받은 쿠폰입니다.", claim(open));
        assertEquals("사용 기간이 아닙니다.", claim(expired));
        signIn("second", 2, false);
        assertEquals("쿠폰이 모두 소진되었습니다.", claim(open));
        assertEquals(1, rows("usercoupon", "coupon_id", open.getId()).size());
    }

    @Test
    public void orderTakesTheCouponAndPointsOffAndSavesTheMenuPoints() throws Exception {
        User owner = signIn("seller", 1, false);
        StoreMenu m = menu(owner.getId(), 10000, 300);
        long now = System.currentTimeMillis() / 1000;
        // A limit of 0 here does not stop the claim below, since the usercoupon row it makes is
        // read right after.
        Coupon c = coupon(owner.getId(), m, 2, 10, now - DAY, now + DAY, 0);
        User buyer = signIn("buyer", 2, false);
        // The buyer holds 1000 points with this seller.
        insert("point", "user_id", buyer.getId(), "seller_id", owner.getId(), "point", 1000L);
        claim(c);
        // The usercoupon id and the discount are copied onto c, which coupon returned with only
        // its id and owner, so the order screen receives a complete coupon.
        c.setUsercoupon_id((Long) rows("usercoupon", "coupon_id", c.getId()).get(0).get("id"));
        c.setDiscount_gb(2);
        c.setDiscount(10);

        MenuDetailsActivity details = open(MenuDetailsActivity.class, "item", m, "user", owner);
        TextView total = details.findViewById(R.id.tv_total_point);
        // Waits for the point total to load before acting.
        await(() -> total.getText().length() > 0 ? true : null);
        details.findViewById(R.id.tv_coupon).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        ArrayList<Coupon> chosen = new ArrayList<>();
        chosen.add(c);
        // The coupon picker is skipped: its result is delivered directly as a "checkList" holding
        // the claimed coupon.
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("checkList", chosen));
        type(details, R.id.et_use_point, "1500");
        details.findViewById(R.id.btn_order).performClick();
        // 1500 points exceed the 1000 held, so the order is refused with point_lack_msg.
        assertEquals(activity.getString(R.string.point_lack_msg), ShadowToast.getTextOfLatestToast());
        type(details, R.id.et_use_point, "1000");
        // With discount_gb 2 and discount 10, the price of 10000 loses 1000, and 1000 points bring
        // it to 9000 - 1000 = 8000, shown as "8,000원".
        assertEquals("8,000원", ((TextView) details.findViewById(R.id.tv_total_price)).getText().toString());
        details.findViewById(R.id.btn_order).performClick();
        finished(details);

        Map<String, Object> buy = rows("userstoremenu", "user_id", buyer.getId()).get(0);
        assertEquals(8000L, buy.get("total_price"));
        // Ordering marks the used coupon "U", and a later claim still counts it as already taken.
        assertEquals("U", rows("usercoupon", "coupon_id", c.getId()).get(0).get("coupon_st"));
        assertEquals("이미 받은 쿠폰입니다.", claim(c));

        PointActivity points = open(PointActivity.class, "user", buyer);
        ListView lv = points.findViewById(android.R.id.list);
        // The list holds three entries and the total is 300, which fits 1000 held, 1000 spent and
        // the menu's 300 earned.
        await(() -> lv.getAdapter().getCount() == 3 ? true : null);
        TextView sum = points.findViewById(R.id.tv_total_point);
        await(() -> sum.getText().length() > 0 ? true : null);
        assertEquals(activity.getString(R.string.total_point, 300), sum.getText().toString());
    }

    @Test
    public void pointsAboveThePriceStayWithTheBuyer() throws Exception {
        User owner = signIn("cheap", 1, false);
        StoreMenu m = menu(owner.getId(), 500, 0);
        User buyer = signIn("saver", 2, false);
        insert("point", "user_id", buyer.getId(), "seller_id", owner.getId(), "point", 1000L);
        MenuDetailsActivity details = open(MenuDetailsActivity.class, "item", m, "user", owner);
        TextView total = details.findViewById(R.id.tv_total_point);
        await(() -> total.getText().length() > 0 ? true : null);
        type(details, R.id.et_use_point, "800");
        details.findViewById(R.id.btn_order).performClick();
        finished(details);
        // With a price of 500, asking for 800 points records only 500 as used.
        assertEquals(500L, rows("userstoremenu", "user_id", buyer.getId()).get(0).get("use_point"));
    }

    @Test
    public void buyerMarksAPurchaseUsedOnce() throws Exception {
        User owner = signIn("shop", 1, false);
        StoreMenu m = menu(owner.getId(), 2000, 0);
        User buyer = signIn("user", 2, false);
        // The purchase is inserted in state "S"; the live row is then polled for "U".
        Map<String, Object> row = insert("userstoremenu", "user_id", buyer.getId(), "seller_id", owner.getId(),
                "storemenu_id", m.getId(), "price", 2000L, "total_price", 2000L, "storemenu_st", "S");
        UserStoreMenu item = new UserStoreMenu();
        item.setId((Long) row.get("id"));
        PaymentDetailsActivity details = open(PaymentDetailsActivity.class, "item", item);
        details.findViewById(R.id.btn_use).performClick();
        confirmDialog();
        await(() -> "U".equals(row.get("storemenu_st")) ? true : null);
        // After marking, the use button is hidden, so the purchase is not offered for marking
        // again.
        await(() -> details.findViewById(R.id.btn_use).getVisibility() != android.view.View.VISIBLE ? true : null);
    }

    @Test
    public void myPurchasesAndClaimedCouponsAreListed() throws Exception {
        User owner = signIn("mall", 1, false);
        StoreMenu m = menu(owner.getId(), 2000, 0);
        long now = System.currentTimeMillis() / 1000;
        Coupon c = coupon(owner.getId(), m, 1, 100, now - DAY, now + DAY, 0);
        User buyer = signIn("shopper", 2, false);
        // Three purchases in states S, U and C, of which the bought page lists two.
        for (String st : new String[]{"S", "U", "C"})
            insert("userstoremenu", "user_id", buyer.getId(), "seller_id", owner.getId(), "storemenu_id", m.getId(),
                    "price", 2000L, "total_price", 2000L, "storemenu_st", st);
        claim(c);

        // A bare AppCompatActivity hosts the two pages, added with commitNow so their views exist
        // at once.
        android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        com.evdezo.btalk.pagerAdapter.MyBuyPagerAdapter pages = new com.evdezo.btalk.pagerAdapter.MyBuyPagerAdapter(host.getSupportFragmentManager(), host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages.getItem(0)).add(android.R.id.content, pages.getItem(1)).commitNow();
        ListView bought = pages.getItem(0).getView().findViewById(android.R.id.list);
        ListView claimed = pages.getItem(1).getView().findViewById(android.R.id.list);
        await(() -> bought.getAdapter().getCount() == 2 && claimed.getAdapter().getCount() == 1 ? true : null);
        // The buy date line shows today in yyyy.MM.dd after "구입 : ".
        assertEquals("구입 : " + DateUtil.longToFormat(System.currentTimeMillis() / 1000, "yyyy.MM.dd"),
                ((TextView) bought.getAdapter().getView(0, null, bought).findViewById(R.id.tv_buy_date)).getText().toString());
        assertEquals(c.getId(), ((Coupon) claimed.getAdapter().getItem(0)).getId());
    }

    @Test
    public void storesOfAChattingLocationComeNearestFirst() throws Exception {
        User owner = signIn("stores", 1, false);
        // A location id from 900000 to 999999 that other store rows are unlikely to share, so only
        // this test's stores match.
        String place = String.valueOf(900000 + System.nanoTime() % 100000);
        long far = (Long) insert("store", "user_id", owner.getId(), "store_gb", 1L, "store_nm", "먼 가게", "chattinglocation_id", place,
                "store_latitude", 37.60, "store_longitude", 127.0).get("id");
        // near lists its location as "1," plus place, and it still matches place.
        long near = (Long) insert("store", "user_id", owner.getId(), "store_gb", 1L, "store_nm", "가까운 가게", "chattinglocation_id", "1," + place,
                "store_latitude", 37.50, "store_longitude", 127.0).get("id");
        // The facility with store_gb 2, and the store that is only in location "1", must both be
        // left out by the query.
        insert("store", "user_id", owner.getId(), "store_gb", 2L, "store_nm", "시설", "chattinglocation_id", place);
        insert("store", "user_id", owner.getId(), "store_gb", 1L, "store_nm", "다른 동네", "chattinglocation_id", "1");
        com.evdezo.btalk.model.Store q = new com.evdezo.btalk.model.Store();
        q.setDel_fl("N");
        q.setStore_gb(1);
        q.setChattinglocation_id(place);
        // The query point at latitude 37.49 is 0.01 degrees from near at 37.50 and 0.11 degrees
        // from far at 37.60, all on longitude 127.0, so near comes first.
        q.setStore_latitude(37.49);
        q.setStore_longitude(127.0);
        q.setOrderBy("-(((acos(sin((A.store_latitude * pi()/180)) ... DESC");
        AtomicReference<ArrayList<com.evdezo.btalk.model.Store>> r = new AtomicReference<>();
        new com.evdezo.btalk.asyncTask.GetStoreTask(activity, q, r::set).execute();
        // The task's callback stores the list in r, and await returns it once it is set.
        ArrayList<com.evdezo.btalk.model.Store> found = await(r);
        assertEquals(2, found.size());
        assertEquals(near, found.get(0).getId());
        assertEquals(far, found.get(1).getId());
        // Distances come back filled in, positive and growing in list order.
        assertTrue(found.get(0).getDistance() > 0 && found.get(0).getDistance() < found.get(1).getDistance());
    }

    @Test
    public void blockedWordsAreAddedAndListed() throws Exception {
        User me = signIn("block", 2, false);
        AddBlockMsgActivity add = open(AddBlockMsgActivity.class);
        type(add, R.id.et_block_msg, "광고");
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        finished(add);
        // The typed word is saved for the signed-in user, and the list then shows exactly one
        // entry.
        assertEquals("광고", rows("blockmsg", "user_id", me.getId()).get(0).get("block_msg"));

        BlockMsgActivity list = open(BlockMsgActivity.class);
        ListView lv = list.findViewById(android.R.id.list);
        await(() -> lv.getAdapter().getCount() == 1 ? true : null);
    }

    @Test
    public void certificateIsRequestedRejectedAndRequestedAgain() throws Exception {
        User me = signIn("cert", 1, false);
        CertificateActivity mine = open(CertificateActivity.class);
        // A user with no certificate sees view_empty first.
        await(() -> mine.findViewById(R.id.view_empty).getVisibility() == android.view.View.VISIBLE ? true : null);
        mine.findViewById(R.id.btn_go_request).performClick();
        // started reads the Intent opened for a result and builds the add screen from it.
        AddCertificateActivity add = started(mine, AddCertificateActivity.class);
        add.onCropImage(image(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        type(add, R.id.et_certificate_msg, "알림 보내고 싶어요");
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        finished(add);
        Map<String, Object> row = rows("certificate", "user_id", me.getId()).get(0);
        // A new request is stored as "S".
        assertEquals("S", row.get("certificate_st"));

        Certificate c = new Certificate();
        c.setId((Long) row.get("id"));
        c.setCertificate_st("P");
        // Setting status "P" through the update task answers with status "1".
        assertEquals("1", review(c).get_STATUS());

        // Another user is signed in to review; the list is searched by id because other
        // certificates may be listed.
        signIn("boss", 2, true);
        CertificateManagementActivity all = open(CertificateManagementActivity.class);
        ListView lv = all.findViewById(android.R.id.list);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 ? true : null);
        int at = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Certificate) lv.getAdapter().getItem(i)).getId() == c.getId()) at = i;
        // Clicking the matching row opens CertificateActivity for review.
        lv.getAdapter().getView(at, null, lv).performClick();
        CertificateActivity review = started(all, CertificateActivity.class);
        await(() -> review.findViewById(R.id.btn_status_d).getVisibility() == android.view.View.VISIBLE ? true : null);
        review.findViewById(R.id.btn_status_d).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reject reason goes into the first EditText found in the dialog's window.
        editText(dialog.getWindow().getDecorView()).setText("사진이 흐립니다");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rejection stores "D", with the typed reason as reject_msg.
        await(() -> "D".equals(row.get("certificate_st")) ? true : null);
        assertEquals("사진이 흐립니다", row.get("reject_msg"));

        // Switches back to the requesting user without going through the login screen.
        logIn(me);
        CertificateActivity rejected = open(CertificateActivity.class);
        await(() -> rejected.findViewById(R.id.btn_go_re_request).getVisibility() == android.view.View.VISIBLE ? true : null);
        rejected.findViewById(R.id.btn_go_re_request).performClick();
        AddCertificateActivity again = started(rejected, AddCertificateActivity.class);
        // Resubmitting with nothing changed puts the row back to "S" and sets re_fl "Y".
        shadowOf(again).clickMenuItem(R.id.action_confirm);
        finished(again);
        assertEquals("S", row.get("certificate_st"));
        assertEquals("Y", row.get("re_fl"));
    }

    @Test
    public void ownerFindsEditsAndDeletesAStoreOfTheChattingLocation() throws Exception {
        User owner = signIn("owner", 1, false);
        // A location id from 800000 to 899999, set on the owner and on the store row, so the
        // owner's store tab lists just this store.
        long place = 800000 + System.nanoTime() % 100000;
        owner.setChattinglocation_id(place);
        Map<String, Object> row = insert("store", "user_id", owner.getId(), "store_gb", 1L, "store_nm", "옛 이름", "chattinglocation_id", String.valueOf(place));
        // isMy is true, and the first tab's fragment holds the list.
        StorePagerActivity pager = open(StorePagerActivity.class, "isMy", true);
        com.evdezo.btalk.pagerAdapter.StorePagerAdapter tabs = (com.evdezo.btalk.pagerAdapter.StorePagerAdapter)
                ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).getAdapter();
        ListView lv = tabs.getCurrentFragment(0).getView().findViewById(android.R.id.list);
        await(() -> lv.getAdapter().getCount() == 1 ? true : null);
        lv.getAdapter().getView(0, null, lv).performClick();
        // The row click opens StoreDetailsActivity for a result; its Intent is reused below to
        // open the screen twice.
        Intent opened = shadowOf(pager).getNextStartedActivityForResult().intent;
        StoreDetailsActivity details = Robolectric.buildActivity(StoreDetailsActivity.class, opened).setup().get();
        type(details, R.id.et_store_nm, "새 이름");
        shadowOf(details).clickMenuItem(R.id.action_confirm);
        finished(details);
        assertEquals("새 이름", row.get("store_nm"));
        // Handing RESULT_OK back to the pager makes the list reload and show the new name.
        shadowOf(pager).receiveResult(opened, Activity.RESULT_OK, null);
        await(() -> lv.getAdapter().getCount() == 1 && "새 이름".equals(((com.evdezo.btalk.model.Store) lv.getAdapter().getItem(0)).getStore_nm()) ? true : null);

        // A second details screen, built from the same Intent, deletes the store after
        // confirmation and sets del_fl "Y".
        StoreDetailsActivity again = Robolectric.buildActivity(StoreDetailsActivity.class, opened).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_delete);
        confirmDialog();
        finished(again);
        assertEquals("Y", row.get("del_fl"));
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void storeProfileIsSaved() throws Exception {
        User owner = signIn("profile", 1, false);
        // The owner is also saved as the preferred user, because the saved user is checked for the
        // new store text at the end.
        com.evdezo.btalk.MainApplication.mPreferOptions.setUser(owner);
        StoreSettingActivity setting = open(StoreSettingActivity.class, "item", owner);
        android.widget.Spinner categories = setting.findViewById(R.id.sp_category);
        // Categories load asynchronously, so position 1 is picked once more than one entry exists.
        await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1 ? true : null);
        categories.setSelection(1);
        type(setting, R.id.et_store_nm, "하나 커피");
        type(setting, R.id.et_store_content, "동네 커피집");
        setting.onCropImage(image(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        android.location.Address found = new android.location.Address(java.util.Locale.KOREA);
        found.setAddressLine(0, "서울특별시 중구 세종대로 110");
        found.setLatitude(37.5663);
        found.setLongitude(126.9779);
        // With HostGeocoder as a shadow, the address search answers with HostGeocoder.addresses,
        // here set to this one Address.
        HostGeocoder.addresses = java.util.Collections.singletonList(found);
        type(setting, R.id.et_way_address, "세종대로");
        setting.findViewById(R.id.btn_search_address).performClick();
        shadowOf(getMainLooper()).idle();
        // The search shows a "select_address" dialog fragment; tapping the first row's root view
        // copies its address line into et_way_address.
        ListView picks = ((DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("select_address")).getDialog().findViewById(android.R.id.list);
        picks.getAdapter().getView(0, null, picks).findViewById(R.id.root).performClick();
        assertEquals("서울특별시 중구 세종대로 110", ((EditText) setting.findViewById(R.id.et_way_address)).getText().toString());
        shadowOf(setting).clickMenuItem(R.id.action_confirm);
        finished(setting);
        Map<String, Object> u = server.db.get("user", owner.getId());
        assertEquals("하나 커피", u.get("store_nm"));
        assertEquals("동네 커피집", u.get("store_content"));
        assertEquals("서울특별시 중구 세종대로 110", u.get("way_address"));
        // The coordinates come from the picked Address, at latitude 37.5663.
        assertEquals(37.5663, (Double) u.get("store_latitude"), 1e-9);
        assertEquals(((com.evdezo.btalk.model.Category) categories.getItemAtPosition(1)).getId(), u.get("category_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The cropped image is stored as one file row of type "image" tied to the user row.
        assertEquals(1, rows("file", "tb_nm", "user", "tb_id", owner.getId(), "file_type", "image").size());

        // the more tab opens the screen again with the signed-in user, which is now the saved one
        StoreSettingActivity again = open(StoreSettingActivity.class, "item", com.evdezo.btalk.MainApplication.mUser.clone());
        assertEquals("하나 커피", ((EditText) again.findViewById(R.id.et_store_nm)).getText().toString());
        assertEquals("동네 커피집", com.evdezo.btalk.MainApplication.mPreferOptions.getUser().getStore_content());
    }

    /** The screen the activity started for a result, built from the Intent it put. */
    private static <T extends Activity> T started(Activity from, Class<T> c) {
        // Asserts the started screen's class before building it, so a wrong navigation fails here.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static EditText editText(android.view.View v) {
        // Depth-first search that returns the first EditText, or null if the tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private void logIn(User u) throws Exception {
        User login = new User();
        login.setUserId(u.getUserId());
        // Sends the MD5 of "pw1234", so it only works for users stored with that password; the
        // first user returned becomes mUser.
        login.setUser_pw(com.evdezo.btalk.utils.EncryptUtil.getEncMD5("pw1234"));
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new com.evdezo.btalk.asyncTask.LoginAppTask(activity, login, (list, x) -> r.set(list)).execute();
        com.evdezo.btalk.MainApplication.mUser = await(r).get(0);
    }

    private RequestResult review(Certificate c) throws Exception {
        AtomicReference<RequestResult> r = new AtomicReference<>();
        // Runs UpdateCertificateStTask with a callback that stores its RequestResult, which await
        // then returns.
        new UpdateCertificateStTask(activity, c, r::set).execute();
        return await(r);
    }
}
