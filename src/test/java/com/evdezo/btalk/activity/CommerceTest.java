package com.evdezo.btalk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Stores, menus, orders, coupons, points, purchases, certificates and blocked words, through their screens. */
public class CommerceTest extends AppTest {

    /** A small JPEG picked as if cropped. */
    private static String image() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), unique("img") + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    private <T extends android.app.Activity> T open(Class<T> c, String key, java.io.Serializable value) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value)).setup().get();
    }

    private List<Map<String, Object>> rows(String table, Object... kv) {
        return server.db.find(table, kv);
    }

    @Test
    public void ownerAddsAMenuAndSeesItListed() throws Exception {
        User owner = signIn("menu", 1, false);
        AddStoreMenuActivity add = open(AddStoreMenuActivity.class, "user", owner);
        add.onCropImage(image(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ((EditText) add.findViewById(R.id.et_menu_nm)).setText("아메리카노");
        ((EditText) add.findViewById(R.id.et_menu_price)).setText("4000");
        ((EditText) add.findViewById(R.id.et_menu_point)).setText("100");
        shadowOf(add).clickMenuItem(R.id.action_confirm);
        await(() -> add.isFinishing() ? true : null);
        List<Map<String, Object>> menus = rows("storemenu", "user_id", owner.getId());
        assertEquals(1, menus.size());
        assertEquals(4000L, menus.get(0).get("menu_price"));

        MenuSettingActivity list = open(MenuSettingActivity.class, "user", owner);
        ListView lv = list.findViewById(android.R.id.list);
        await(() -> lv.getAdapter().getCount() > 0 ? true : null);
        assertEquals("아메리카노", ((com.evdezo.btalk.model.StoreMenu) lv.getAdapter().getItem(0)).getMenu_nm());
    }
}
