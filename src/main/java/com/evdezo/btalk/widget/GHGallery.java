/*
 * Pages horizontally through an adapter while holding at most three of its views: previous,
 * current and next, kept in mPages. The pages are laid side by side through translationX.
 * setAdapter and setIsGalleryCircular bind the three slots around mCurrentPosition, using
 * positionAt, which yields -1 for a missing neighbour. Touch handling shifts the pages by the drag
 * offset with placePages. On release, moveTo rotates the slots, rebinds the new neighbour and
 * animates every page back to its rest spot.
 */
package com.evdezo.btalk.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Swipe gallery: the adapter's page at the current position fills the view, its neighbours wait
 * beside it (paddingWidth apart). The host forwards touches to onGalleryTouchEvent; a drag past a
 * quarter of the width moves one page, and the gallery wraps around while circular. Pages are
 * bound neighbours first, then the current one, so the last bind is always the current page.
 */
public class GHGallery extends FrameLayout {
    /**
     * Horizontal distance a gesture must cover before it counts as a drag; below it the events are
     * reported as not consumed.
     */
    private final int mTouchSlop;
    /**
     * Slot 0 holds the previous page, slot 1 the current one and slot 2 the next. A slot is null
     * whenever positionAt gives -1 for it.
     */
    private final View[] mPages = new View[3];
    private Adapter mAdapter;
    private int mCurrentPosition, mPaddingWidth;
    private boolean mCircular = true, mDragging;
    private float mDownX, mOffset;

    public GHGallery(Context context, int viewId) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPaddingWidth(int paddingWidth) {
        mPaddingWidth = paddingWidth;
        placePages(0);
    }

    public void setIsGalleryCircular(boolean circular) {
        mCircular = circular;
        if (mAdapter == null) return;
        bindPages();
        placePages(0);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getGalleryCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void setAdapter(Adapter adapter, int position) {
        mAdapter = adapter;
        // Clamps the start into range. With 5 items, 7 becomes 4 and -2 becomes 0; with no items,
        // min gives -1 and max lifts it to 0.
        mCurrentPosition = Math.max(0, Math.min(position, getGalleryCount() - 1));
        bindPages();
        placePages(0);
    }

    private int positionAt(int offset) {
        int count = getGalleryCount(), position = mCurrentPosition + offset;
        // With a single item, a wrapped neighbour would be the current item itself, so every
        // non-zero offset yields -1 when count is below 2.
        if (count == 0 || (offset != 0 && count < 2)) return -1;
        // Adding count once before the modulo makes -1 wrap: at position 0 with 5 items, (-1 + 5)
        // % 5 = 4. Every caller passes an offset of -1, 0 or 1.
        if (mCircular) return (position + count) % count;
        return position < 0 || position >= count ? -1 : position;
    }

    private void bindPages() {
        // Neighbours are bound before the current page, which is bound last.
        for (int offset : new int[]{-1, 1, 0}) {
            int position = positionAt(offset);
            // The slot's previous view is offered to getView as convertView. If the adapter
            // returns a different view, the old one is detached from this layout.
            View old = mPages[offset + 1];
            View page = position < 0 ? null : mAdapter.getView(position, old, this);
            if (page != old && old != null) removeView(old);
            // A returned view that is still attached is not added again; addView throws for a
            // child that already has a parent.
            if (page != null && page.getParent() == null) addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPages[offset + 1] = page;
        }
    }

    private void placePages(float offset) {
        for (int i = 0; i < 3; i++)
            if (mPages[i] != null) {
                // Stops a running settle animation so it cannot overwrite the translation set
                // next.
                mPages[i].animate().cancel();
                // Rest position of slot i is (i - 1) × (width + padding), plus the offset. With
                // width 1000, padding 20 and offset -300, slot 0 sits at -1320, slot 1 at -300 and
                // slot 2 at 720.
                mPages[i].setTranslationX((i - 1) * (getWidth() + mPaddingWidth) + offset);
            }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rest positions depend on getWidth, so they are recomputed on every size change. Before
        // the first layout the width is 0 and the neighbours sit only a padding apart.
        placePages(0);
    }

    public boolean onGalleryTouchEvent(MotionEvent event) {
        // Without an adapter, or before the view has a width, the events are not consumed and no
        // drag state changes.
        if (mAdapter == null || getWidth() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the offset independent of which view the host
                // received the forwarded events on.
                mDownX = event.getRawX();
                mOffset = 0;
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                mOffset = event.getRawX() - mDownX;
                // Returning false until the slop is exceeded leaves taps and small jitters to the
                // host's own handling.
                if (!mDragging && Math.abs(mOffset) < mTouchSlop) return false;
                mDragging = true;
                // When no page exists in the drag direction, the pages move only a third as far: a
                // 300-pixel pull shows as 100. The offset is recomputed from mDownX on every move,
                // so the division never compounds.
                if (positionAt(mOffset > 0 ? -1 : 1) < 0) mOffset /= 3;
                placePages(mOffset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) return false;
                mDragging = false;
                // A drag to the left (negative offset) beyond a quarter of the width advances; a
                // drag to the right goes back. With width 1000, offset -260 gives direction 1 and
                // offset 200 gives 0.
                int direction = Math.abs(mOffset) > getWidth() / 4f ? (mOffset < 0 ? 1 : -1) : 0;
                // A cancelled gesture, or a release toward a missing page, settles back on the
                // current page.
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || positionAt(direction) < 0) direction = 0;
                moveTo(direction);
                return true;
        }
        return false;
    }

    private void moveTo(int direction) {
        if (direction != 0) {
            // The new position must be computed from the old one before the slots rotate.
            mCurrentPosition = positionAt(direction);
            // Rotating the array keeps the view already showing the target as the new current
            // page. The view leaving on the far side becomes the old view for the new neighbour
            // slot, so bindPages offers it to getView as convertView.
            View left = mPages[0], right = mPages[2];
            if (direction > 0) {
                mPages[0] = mPages[1];
                mPages[1] = right;
                mPages[2] = left;
            } else {
                mPages[2] = mPages[1];
                mPages[1] = left;
                mPages[0] = right;
            }
            bindPages();
            // Starts each rotated page where it was during the drag. For direction 1, the new
            // current page had been at width + padding + offset, and adding direction × (width +
            // padding) to slot 1's zero base reproduces that, so nothing jumps before the
            // animation.
            placePages(direction * (getWidth() + mPaddingWidth) + mOffset);
        }
        // Every attached page then animates for 200 ms to its rest position. When direction is 0,
        // this only returns a partial drag to the resting layout.
        for (int i = 0; i < 3; i++)
            if (mPages[i] != null)
                mPages[i].animate().translationX((i - 1) * (getWidth() + mPaddingWidth)).setDuration(200).start();
    }
}
