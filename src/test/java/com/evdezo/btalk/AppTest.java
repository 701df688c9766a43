package com.evdezo.btalk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.evdezo.btalk.asyncTask.LoginAppTask;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import server.Server;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement once, at the port that R.string.base_url names, and an Activity to run tasks on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static Server running;
    protected Server server;
    protected Activity activity;

    @Before
    public void startApp() throws Exception {
        if (running == null)
            running = Server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url, "")).getPort());
        server = running;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Opens a screen and leaves it while the server holds back its answer from path, then lets the answers arrive. */
    protected void leftWhileAsking(Class<? extends Activity> screen, Intent intent, String path) throws Exception {
        AtomicReference<ActivityController<? extends Activity>> opened = new AtomicReference<>();
        leftWhileAsking(path, () -> opened.set(Robolectric.buildActivity(screen, intent).setup()), () -> opened.get().pause().stop().destroy());
    }

    /** Takes the step that asks path, then the step that leaves while the server holds back the answer, then lets the answers arrive. */
    protected void leftWhileAsking(String path, Step ask, Step leave) throws Exception {
        CountDownLatch asked = new CountDownLatch(1), hold = new CountDownLatch(1);
        Server.Handler answer = server.handlers.get(path);
        server.handlers.put(path, r -> {
            asked.countDown();
            hold.await();
            return answer.handle(r);
        });
        try {
            ask.run();
            await(() -> asked.getCount() == 0 ? true : null);
            leave.run();
        } finally {
            server.handlers.put(path, answer);
            hold.countDown();
        }
        settle();
    }

    /** Runs the main looper for a second, so that answers already asked for arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the listener has put its result. */
    protected static <T> T await(AtomicReference<T> result) throws InterruptedException {
        return await(result::get);
    }

    /** Runs the main looper until the supplier gives something other than null. */
    protected static <T> T await(Supplier<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** A name no earlier test has used, so tests sharing the server do not meet. */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000;
    }

    /** A new approved user (user_gb 1 store, 2 member) stored on the server and logged in as the app does: session cookie and MainApplication.mUser. */
    protected User signIn(String prefix, int userGb, boolean admin) throws Exception {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", 1L);
        row.put("userId", unique(prefix));
        row.put("user_pw", EncryptUtil.getEncMD5("pw1234"));
        row.put("nickname", row.get("userId"));
        row.put("phone", String.format("010%08d", System.nanoTime() % 100000000));
        row.put("user_gb", (long) userGb);
        row.put("user_st", "Y");
        row.put("admin_fl", admin ? "Y" : "N");
        server.db.insert("user", row);
        User u = new User();
        u.setUserId((String) row.get("userId"));
        u.setUser_pw((String) row.get("user_pw"));
        AtomicReference<ArrayList<User>> r = new AtomicReference<>();
        new LoginAppTask(activity, u, (list, x) -> r.set(list)).execute();
        MainApplication.mUser = await(r).get(0);
        return MainApplication.mUser;
    }
}
