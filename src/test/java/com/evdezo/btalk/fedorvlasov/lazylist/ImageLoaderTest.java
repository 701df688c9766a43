/*
 * Serves a generated PNG from the test server's file area and checks that ImageLoader shows the
 * default drawable first, then the downloaded bitmap, then the same bitmap from its cache once the
 * file is gone. A cleared cache or a file that never existed gives the default again. The helpers
 * tell the default from a loaded image by the resource id Robolectric records for each drawable.
 */
package com.evdezo.btalk.fedorvlasov.lazylist;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.R;
import com.evdezo.btalk.myUtils.StaticValues;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ImageLoaderTest extends AppTest {

    /**
     * Each call builds a new loader, so a later call finding the bitmap shows that the cache
     * outlives one loader.
     */
    private ImageLoader loader() {
        ImageLoader loader = new ImageLoader(activity, StaticValues.ImageType.Src);
        loader.setDefaultDrawable(R.drawable.noimage);
        return loader;
    }

    private static int defaultOf(ImageView iv) {
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    /** The loaded bitmap the view shows, or null while it shows the default. */
    private static Bitmap loaded(ImageView iv) {
        // The resource-id check separates a bitmap decoded from the download from one built from
        // the noimage resource.
        return iv.getDrawable() instanceof BitmapDrawable && defaultOf(iv) != R.drawable.noimage ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    @Test
    public void aServedImageIsShownAndThenComesFromTheCache() throws Exception {
        String rel = "upload/user/" + unique("img") + ".png";
        // The image is 40 by 30 and solid red, so the width and the pixel at its centre, (20, 15),
        // identify it after decoding.
        Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        Path file = server.file(rel);
        Files.createDirectories(file.getParent());
        Files.write(file, out.toByteArray());
        // base_url is formatted with the leading-slash path to give the address the server serves
        // the file at.
        String url = activity.getString(R.string.base_url, "/" + rel);

        ImageView row = new ImageView(activity);
        loader().DisplayImage(url, row);
        // The default is set at once, before the download finishes.
        assertEquals(R.drawable.noimage, defaultOf(row));
        Bitmap shown = await(() -> loaded(row));
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 15));

        // The file is deleted so that the next load can only come from the cache.
        Files.delete(file);
        ImageView again = new ImageView(activity);
        loader().DisplayImage(url, again);
        // No wait is needed: the cached bitmap, 30 high, is shown at once.
        assertEquals(30, loaded(again).getHeight());

        ImageLoader fresh = loader();
        fresh.clearCache();
        ImageView cleared = new ImageView(activity);
        fresh.DisplayImage(url, cleared);
        // The default set at once is cleared, so the wait detects the drawable set after the
        // failed load, not the one set before it.
        cleared.setImageDrawable(null);
        await(cleared::getDrawable);
        assertEquals(R.drawable.noimage, defaultOf(cleared));
    }

    @Test
    public void aMissingImageShowsTheDefault() throws Exception {
        ImageView row = new ImageView(activity);
        loader().DisplayImage(activity.getString(R.string.base_url, "/upload/user/" + unique("none") + ".png"), row);
        // As above, the drawable is cleared so the wait sees the one set after the load fails.
        row.setImageDrawable(null);
        Drawable shown = await(row::getDrawable);
        assertEquals(R.drawable.noimage, shadowOf(shown).getCreatedFromResId());
    }
}
