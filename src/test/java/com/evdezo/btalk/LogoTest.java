/*
 * Drives LogoActivity through Robolectric, with HostGeocoder standing in for the geocoder, and
 * checks where the logo screen sends the user. The cases are a saved, approved user, no saved
 * user, a saved user still awaiting approval, no address found, and a dismissed chatting location
 * dialog. Each test first sets the stored preferences, the server rows and the geocoder answer,
 * then builds the activity. Where a screen is started, started() runs the delayed work and waits
 * for the logo to finish before it reads the next intent.
 */
package com.evdezo.btalk;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.evdezo.btalk.activity.LoginActivity;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: the logo screen with the device's last location, as the launcher opens it. */
@Config(shadows = HostGeocoder.class)
public class LogoTest extends AppTest {

    /**
     * Reads the next started activity only after the logo is finishing, so the intent it returns
     * is the one the logo chose; it gives null if nothing was started.
     */
    private Intent started(LogoActivity a) throws Exception {
        // Moves the main looper's clock ahead by 500 ms, so work posted with a delay up to that
        // long also runs, not just work that is due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The supplier yields null until the activity is finishing, which is the signal await
        // waits for.
        await(() -> a.isFinishing() ? a : null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void autoLoginWithTheSavedUserOpensTheMainScreen() throws Exception {
        HostGeocoder.locate(RuntimeEnvironment.getApplication());
        User me = signIn("logo", 2, false);
        // Gives the stored user row a chatting location id before the logo reads the saved user.
        server.db.get("user", me.getId()).put("chattinglocation_id", 1L);
        MainApplication.mPreferOptions.setUser(me);
        // Clearing the in-memory user means the id checked at the end can only have been set from
        // the saved user during start-up.
        MainApplication.mUser = null;

        ChattingMsg msg = new ChattingMsg();
        // The push item rides on the launching intent, and the test expects it to be forwarded on
        // the intent that opens MainActivity.
        LogoActivity a = Robolectric.buildActivity(LogoActivity.class, new Intent().putExtra("pushItem", msg)).setup().get();
        Intent next = started(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("pushItem"));
        assertEquals(me.getId(), MainApplication.mUser.getId());
    }

    /** Without a saved user the logo opens login; a saved user awaiting approval goes there with its message. */
    @Test
    public void theLogoSendsOthersToLogin() throws Exception {
        HostGeocoder.locate(RuntimeEnvironment.getApplication());
        MainApplication.mPreferOptions.setUser(null);
        LogoActivity a = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

        User waiting = signIn("wait", 1, false);
        // Gives the server's row the status value "S", and with that status the test expects login
        // and the wait-for-approval toast.
        server.db.get("user", waiting.getId()).put("user_st", "S");
        MainApplication.mPreferOptions.setUser(waiting);
        // Clears toasts from the first half, so the latest toast can only come from activity b.
        ShadowToast.reset();
        LogoActivity b = Robolectric.buildActivity(LogoActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(b).getComponent().getClassName());
        assertEquals(b.getString(R.string.wait_join_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALocationTheLogoEndsAtItsDialog() {
        // Sets no addresses and does not call locate, and in this state the test expects the logo
        // to show an alert dialog.
        HostGeocoder.addresses = Collections.emptyList();
        LogoActivity a = Robolectric.buildActivity(LogoActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, after which the activity must be finishing.
        shadowOf(getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** A dismissed chatting location dialog leads to the main screen, but not once it has restarted the logo. */
    @Test
    public void aDismissedDialogOpensTheMainScreenUnlessTheLogoRestarted() {
        HostGeocoder.locate(RuntimeEnvironment.getApplication());
        LogoActivity a = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Calls the dismiss callback directly with a null dialog; while the logo is still running,
        // this starts MainActivity.
        a.onDismiss(null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After finish, a second dismiss must start nothing, so the next started activity is null.
        a.finish();
        a.onDismiss(null);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
