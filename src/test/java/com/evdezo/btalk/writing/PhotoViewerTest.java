/*
 * Opens the photo viewer on three photos at index 1 and checks that the action bar shows a
 * one-based "position/count" title. A leftward drag across the screen then moves to the next photo
 * and shows that photo's caption. The middle photo has a null caption.
 */
package com.evdezo.btalk.writing;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evdezo.btalk.AppTest;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PhotoDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoViewerTest extends AppTest {

    @Test
    public void swipeShowsTheNextPhotoWithItsCaption() {
        Intent intent = new Intent(activity, PhotoDetailsActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("imagePaths", new String[]{"upload/a.png", "upload/b.png", "upload/c.png"});
        intent.putExtra("imageTexts", new String[]{"하나", null, "셋"});
        PhotoDetailsActivity a = Robolectric.buildActivity(PhotoDetailsActivity.class, intent).setup().visible().get();
        // Lets posted work on the main looper run, so the title reflects the starting position.
        shadowOf(getMainLooper()).idle();
        assertEquals("2/3", a.getSupportActionBar().getTitle());

        // The width is known only because visible() laid out the activity.
        int width = a.findViewById(R.id.content).getWidth();
        long t = SystemClock.uptimeMillis();
        // Drags at y 100 from near the right edge to x 10. Every event shares the same down and
        // event time t.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, width - 10}, {MotionEvent.ACTION_MOVE, width / 2}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}})
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 100, 0));
        shadowOf(getMainLooper()).idle();
        // Index 1 moves to index 2, so the title becomes 3/3 and the caption is the third entry.
        assertEquals("3/3", a.getSupportActionBar().getTitle());
        assertEquals("셋", ((TextView) a.findViewById(R.id.tv_text)).getText().toString());
    }
}
