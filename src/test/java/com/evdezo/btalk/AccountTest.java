/*
 * Robolectric tests of the account flows, run against the server object from AppTest, whose db and
 * recorded pushes the tests read directly. Each helper starts one async task and waits through
 * await, either for the task's callback result or for a database row. The tests cover login and
 * the device registration that follows it, joining with an id already taken, and lookups by id and
 * by phone. They also cover deleting a user and filtering banners.
 */
package com.evdezo.btalk;

import com.evdezo.btalk.asyncTask.AddDeviceTask;
import com.evdezo.btalk.asyncTask.DelUserTask;
import com.evdezo.btalk.asyncTask.GetBannerTask;
import com.evdezo.btalk.asyncTask.JoinUserTask;
import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.asyncTask.ValidateTelephoneTask;
import com.evdezo.btalk.asyncTask.ValidateUserTask;
import com.evdezo.btalk.model.Banner;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.EncryptUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * Every model shares the same company, nickname, phone and birthday. Only userId, the password
     * passed through EncryptUtil.getEncMD5 and user_gb vary, so two joins differ by userId alone.
     */
    private User user(String userId, String pw, int gb) throws Exception {
        User u = new User();
        u.setCompany_id(1);
        u.setUserId(userId);
        u.setUser_pw(EncryptUtil.getEncMD5(pw));
        u.setUser_gb(gb);
        u.setNickname("김하나");
        u.setPhone("01012345678");
        u.setBirthday_ymd("1990.01.02");
        u.setLunar_fl("N");
        return u;
    }

    private RequestResult join(User u) throws Exception {
        AtomicReference<RequestResult> r = new AtomicReference<>();
        // The task's callback stores its result in the AtomicReference that await then receives.
        new JoinUserTask(activity, u, (result, user) -> r.set(result)).execute();
        return await(r);
    }

    private ArrayList<User> login(User u) throws Exception {
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, u, (list, user) -> r.set(list)).execute();
        return await(r);
    }

    private Map<String, Object> addDevice(String regId) throws Exception {
        new AddDeviceTask(activity, regId).execute();
        // AddDeviceTask is built here without a callback, so completion is judged by a device row
        // with this reg_id appearing. The first such row is returned.
        return await(() -> server.db.find("device", "reg_id", regId).isEmpty() ? null : server.db.find("device", "reg_id", regId).get(0));
    }

    @Test
    public void loginSavesTheCookieThatNamesTheUserNext() throws Exception {
        // A wrong password is expected to yield an empty list, not an error.
        assertTrue(login(user("admin", "wrong", 0)).isEmpty());
        ArrayList<User> users = login(user("admin", "admin1234", 0));
        assertEquals(1, users.size());
        assertEquals("Y", users.get(0).getAdmin_fl());

        // AddDeviceTask receives only the registration id. The user_id check therefore depends on
        // what the preceding successful login left behind.
        Map<String, Object> device = addDevice("reg-admin");
        assertEquals(users.get(0).getId(), ((Number) device.get("user_id")).longValue());
    }

    @Test
    public void joinRefusesATakenIdAndTellsTheAdministrators() throws Exception {
        // A logged-in administrator device must exist before the join, so the join notice has an
        // administrator to reach.
        login(user("admin", "admin1234", 0));
        addDevice("reg-admin-2");

        String id = unique("store");
        User store = user(id, "pw1", 1);
        store.setStore_nm("하나상회");
        store.setStore_phone1(unique("02"));
        // Status "0" marks success. Joining the same model again must return any other status.
        assertEquals("0", join(store).get_STATUS());
        assertNotEquals("0", join(store).get_STATUS());

        AtomicReference<ArrayList<User>> found = new AtomicReference<>();
        User search = new User();
        search.setUserId(id);
        new ValidateUserTask(activity, search, 7, (list, code) -> found.set(list)).execute();
        assertEquals(1, await(found).size());
        // The newly joined enterprise user is expected to be stored as waiting, with user_st "S".
        assertEquals("S", found.get().get(0).getUser_st());

        AtomicReference<ArrayList<User>> phone = new AtomicReference<>();
        // The lookup with 0 finds the store by its phone. The same lookup with the store's own id
        // must return nothing.
        new ValidateTelephoneTask(activity, store.getStore_phone1(), 0, phone::set).execute();
        assertEquals(1, await(phone).size());
        AtomicReference<ArrayList<User>> other = new AtomicReference<>();
        new ValidateTelephoneTask(activity, store.getStore_phone1(), found.get().get(0).getId(), other::set).execute();
        assertTrue(await(other).isEmpty());

        boolean told = false;
        // Looks for any recorded push to the administrator device whose push_type is "2".
        for (Server.Push p : server.pushes)
            told |= "reg-admin-2".equals(p.to) && "2".equals(p.data.get("push_type"));
        assertTrue(told);
    }

    @Test
    public void deletedUserCannotLogIn() throws Exception {
        // Fresh id, so this join must succeed. Deletion then has to turn a working login into an
        // empty result.
        User u = user(unique("lee"), "pw2", 2);
        assertEquals("0", join(u).get_STATUS());
        ArrayList<User> users = login(u);
        assertEquals(1, users.size());

        AtomicReference<RequestResult> r = new AtomicReference<>();
        new DelUserTask(activity, users.get(0), r::set).execute();
        assertEquals("0", await(r).get_STATUS());
        assertTrue(login(u).isEmpty());
    }

    @Test
    public void bannersAreFilteredAsAsked() throws Exception {
        String name = unique("banner");
        // Inserts one banner for each main_fl value straight into the server table, then asks only
        // for main_fl "Y" with del_fl "N".
        for (String mainFl : new String[]{"Y", "N"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("banner_nm", name + mainFl);
            row.put("main_fl", mainFl);
            row.put("banner_img", "upload/banner/" + mainFl + ".png");
            server.db.insert("banner", row);
        }
        Banner banner = new Banner();
        banner.setDel_fl("N");
        banner.setMain_fl("Y");
        AtomicReference<ArrayList<Banner>> r = new AtomicReference<>();
        // Membership checks on the returned names, not a count, so banners left over from other
        // tests do not disturb the result.
        new GetBannerTask(activity, banner, r::set).execute();
        List<String> names = new ArrayList<>();
        for (Banner b : await(r)) names.add(b.getBanner_nm());
        assertTrue(names.contains(name + "Y"));
        assertTrue(!names.contains(name + "N"));
    }
}
