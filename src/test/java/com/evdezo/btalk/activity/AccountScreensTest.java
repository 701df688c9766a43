/*
 * Each test resets or seeds the signed-in user, builds a screen under Robolectric, taps through
 * it, then waits on the outcome: a toast, the next started activity, a dialog or a row in
 * server.db. Users are stored directly with a hashed password, so login can be tried with a known
 * plain text. The static MainApplication.mUser and the saved user in mPreferOptions are shared
 * across screens, so the tests check both after a flow.
 */
package com.evdezo.btalk.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.EncryptUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Login, sign-up and profile settings through their screens, against the server replacement. */
public class AccountScreensTest extends AppTest {

    /** A stored user with password "pw1234"; gives its userId. */
    private String storeUser(String st, long chattinglocationId) throws Exception {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", unique("login"));
        // Stored as the MD5 of "pw1234". The tests type the plain text, so login succeeds only if
        // the login path arrives at this same hash.
        row.put("user_pw", EncryptUtil.getEncMD5("pw1234"));
        row.put("nickname", "로그인");
        row.put("phone", unique("010"));
        // st is the status that login reacts to (R, S and P below), and a chattinglocationId of 0
        // is the case with no chatting location.
        row.put("user_gb", 2L);
        row.put("user_st", st);
        row.put("chattinglocation_id", chattinglocationId);
        server.db.insert("user", row);
        return (String) row.get("userId");
    }

    private LoginActivity login(Intent intent, String id, String pw) {
        // Both the static user and the saved one are cleared, so a sign-in made earlier cannot
        // count as this login.
        MainApplication.mUser = null;
        MainApplication.mPreferOptions.setUser(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_user_id)).setText(id);
        ((EditText) a.findViewById(R.id.et_password)).setText(pw);
        // Reset so the latest toast can only come from this click.
        ShadowToast.reset();
        a.findViewById(R.id.btn_login).performClick();
        // Returns right after the click; the request completes later, so callers wait for its
        // effect.
        return a;
    }

    @Test
    public void loginWithAWrongPasswordStaysOnTheScreen() throws Exception {
        LoginActivity a = login(new Intent(), storeUser("R", 1), "wrong");
        // A failed login shows fail_login_msg, keeps mUser null and leaves the screen open.
        assertEquals(a.getString(R.string.fail_login_msg), await(ShadowToast::getTextOfLatestToast));
        assertNull(MainApplication.mUser);
        assertTrue(!a.isFinishing());
    }

    @Test
    public void loginOpensTheMainScreenWithThePushItemAndSavesTheUser() throws Exception {
        ChattingMsg msg = new ChattingMsg();
        String userId = storeUser("R", 1);
        LoginActivity a = login(new Intent().putExtra("pushItem", msg), userId, "pw1234");
        Intent next = await(() -> shadowOf(a).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The pushItem extra given to the login screen is passed on to MainActivity.
        assertNotNull(next.getSerializableExtra("pushItem"));
        assertTrue(a.isFinishing());
        // The user is saved both as the current user and through getUserGb2, each under the typed
        // userId.
        assertEquals(userId, MainApplication.mPreferOptions.getUser().getUserId());
        assertEquals(userId, MainApplication.mPreferOptions.getUserGb2().getUserId());
    }

    /** Awaiting approval (S) and postponed (P) show their message; a user without a chatting location picks one first. */
    @Test
    public void loginOutcomesByStatus() throws Exception {
        // Status S shows wait_join_msg and signs no one in; status P shows postpone_join_msg.
        LoginActivity a = login(new Intent(), storeUser("S", 1), "pw1234");
        assertEquals(a.getString(R.string.wait_join_msg), await(ShadowToast::getTextOfLatestToast));
        assertNull(MainApplication.mUser);

        a = login(new Intent(), storeUser("P", 1), "pw1234");
        assertEquals(a.getString(R.string.postpone_join_msg), await(ShadowToast::getTextOfLatestToast));

        // An approved user with chatting location 0 is signed in, but gets the "chatting_location"
        // fragment instead of a new screen.
        String userId = storeUser("R", 0);
        LoginActivity b = login(new Intent(), userId, "pw1234");
        assertNotNull(await(() -> b.getSupportFragmentManager().findFragmentByTag("chatting_location")));
        assertEquals(userId, MainApplication.mUser.getUserId());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    private JoinActivity openInfoInput() throws Exception {
        // A fresh developPhoneNumber per sign-up, so each join uses its own phone value, as
        // storeUser does with unique phones.
        MainApplication.developPhoneNumber = unique("010");
        JoinActivity a = Robolectric.buildActivity(JoinActivity.class).setup().get();
        a.findViewById(R.id.btn_next).performClick();
        // Advances the looper 300 ms so the pager can move on; the await then holds until page 1
        // is current and btn_join exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewPager pager = a.findViewById(R.id.pager);
        await(() -> pager.getCurrentItem() == 1 ? a.findViewById(R.id.btn_join) : null);
        return a;
    }

    /** Typing as the user does (with focus), which starts the live duplicate check. */
    private void type(JoinActivity a, int id, String text) {
        EditText et = a.findViewById(id);
        // requestFocus is paired with setCurrentFocus so that the activity reports this field as
        // focused when the text change arrives.
        et.requestFocus();
        shadowOf(a).setCurrentFocus(et);
        et.setText(text);
    }

    private Map<String, Object> joined(String userId) throws Exception {
        // Polls until a user row with this userId exists, then returns it.
        return await(() -> {
            List<Map<String, Object>> l = server.db.find("user", "userId", userId);
            return l.isEmpty() ? null : l.get(0);
        });
    }

    @Test
    public void signUpOfAMemberLogsInAndIsSavedForTheLogo() throws Exception {
        JoinActivity a = openInfoInput();
        String userId = unique("member");
        type(a, R.id.et_nickname, "새회원");
        type(a, R.id.et_user_id, userId);
        type(a, R.id.et_password, "pw1");
        type(a, R.id.et_password_confirm, "pw1");
        ((TextView) a.findViewById(R.id.btn_birthday)).setText("1990.01.02");
        settle();
        a.findViewById(R.id.btn_join).performClick();

        Map<String, Object> row = joined(userId);
        // A member joins approved (R), is saved as the current user and goes on to LogoActivity.
        assertEquals("R", row.get("user_st"));
        // The birthday button text "1990.01.02" is stored without its dots.
        assertEquals("19900102", row.get("birthday_ymd"));
        Intent next = await(() -> shadowOf(a).peekNextStartedActivity());
        assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId, MainApplication.mPreferOptions.getUser().getUserId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void signUpOfABusinessWaitsForApproval() throws Exception {
        JoinActivity a = openInfoInput();
        // rb_user_gb_1 switches to the business form with store name and phone fields, and the row
        // is stored with user_gb 1.
        a.findViewById(R.id.rb_user_gb_1).performClick();
        String userId = unique("store");
        type(a, R.id.et_store_nm, "하나상회");
        type(a, R.id.et_store_phone1, unique("02"));
        type(a, R.id.et_user_id, userId);
        type(a, R.id.et_password, "pw1");
        type(a, R.id.et_password_confirm, "pw1");
        settle();
        a.findViewById(R.id.btn_join).performClick();

        Map<String, Object> row = joined(userId);
        // A business joins awaiting approval (S), and its alert must be confirmed before the
        // screen closes.
        assertEquals("S", row.get("user_st"));
        assertEquals(1L, row.get("user_gb"));
        AlertDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileSettingSavesTheChangesAndKeepsThePassword() throws Exception {
        User me = signIn("profile", 2, false);
        Intent intent = new Intent().putExtra("item", me.clone());
        ProfileSettingActivity a = Robolectric.buildActivity(ProfileSettingActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_nickname)).setText("새별명");
        ((EditText) a.findViewById(R.id.et_msg)).setText("안녕하세요");
        a.findViewById(R.id.btn_save).performClick();

        await(() -> a.isFinishing() ? a : null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Map<String, Object> row = server.db.get("user", me.getId());
        assertEquals("새별명", row.get("nickname"));
        assertEquals("안녕하세요", row.get("msg"));
        // The stored password equals the one the user held before the save, so saving the profile
        // leaves it untouched.
        assertEquals(me.getUser_pw(), row.get("user_pw"));
        // The static signed-in user takes the new nickname too, not only the server row.
        assertEquals("새별명", MainApplication.mUser.getNickname());
    }

    @Test
    public void leavingTheServiceDeletesTheUserAndOpensLogin() throws Exception {
        User me = signIn("leave", 2, false);
        ProfileSettingActivity a = Robolectric.buildActivity(ProfileSettingActivity.class, new Intent().putExtra("item", me.clone())).setup().get();
        // Withdrawing asks for confirmation; the positive button runs it, and idling lets the
        // dialog's click go through.
        a.findViewById(R.id.btn_withdraw).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent next = await(() -> shadowOf(a).peekNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Withdrawal marks the user row del_fl "Y", clears mUser and opens LoginActivity.
        assertEquals("Y", server.db.get("user", me.getId()).get("del_fl"));
        assertNull(MainApplication.mUser);
    }
}
