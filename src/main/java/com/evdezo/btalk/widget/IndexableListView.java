/*
 * Paints a column of section labels over the right edge of a ListView and turns touches on that
 * column into jumps. getSections gates everything. It yields labels only when the last
 * setFastScrollEnabled call passed true and the adapter is a SectionIndexer with a non-empty
 * section array; a HeaderViewListAdapter is first unwrapped. draw paints the labels after the
 * list, and onInterceptTouchEvent claims downs inside the bar. onTouchEvent maps the finger's y to
 * a section and selects that section's first position.
 */
package com.evdezo.btalk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar on its right edge, drawn from the adapter's SectionIndexer sections
 * while fast scroll is enabled. Touching a section jumps to its first row. Adapters that are not
 * SectionIndexers get no bar.
 */
public class IndexableListView extends ListView {
    /**
     * mIndexEnabled holds the last setFastScrollEnabled value. mIndexing is true from a down
     * inside the bar until the matching up or cancel.
     */
    private boolean mIndexEnabled, mIndexing;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar width and vertical inset in pixels, converted from dp: at density 2 the bar is 48 px
     * wide and the inset is 16 px.
     */
    private final float mBarWidth, mPadding;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mBarWidth = 24 * density;
        mPadding = 8 * density;
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Label size uses scaledDensity so it follows the font scale: 12 sp is 36 px at a
        // scaledDensity of 3.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // The flag is stored here instead of being passed on to ListView.
        mIndexEnabled = enabled;
        // Redraws so the bar appears or disappears at once.
        invalidate();
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter in a HeaderViewListAdapter when headers or footers are
        // present, so the indexer is looked for on the wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getIndexer();
        Object[] sections = indexer == null || !mIndexEnabled ? null : indexer.getSections();
        // A null array and an empty array both become null. Callers then check a single condition,
        // and the divisions by sections.length never see zero.
        return sections == null || sections.length == 0 ? null : sections;
    }

    private boolean inBar(float x, float y) {
        // Hit area spans the bar width at the right edge, excluding the inset at the top and
        // bottom.
        return x >= getWidth() - mBarWidth && y >= mPadding && y <= getHeight() - mPadding;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) return;
        // Each label gets an equal slice of the height inside the insets. With height 816, inset 8
        // and 10 sections, each slice is 80 px.
        float sectionHeight = (getHeight() - 2 * mPadding) / sections.length;
        float x = getWidth() - mBarWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // Baseline equals slice top + (slice height − ascent − descent) / 2. Because ascent is
            // negative, this places the text's visual middle at the middle of the slice.
            float y = mPadding + sectionHeight * i + (sectionHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the down here keeps list rows from taking a touch that starts on the bar.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getSections() != null && inBar(ev.getX(), ev.getY()))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        // When no bar is shown, every event goes straight to the normal list handling.
        if (sections == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the bar leaves mIndexing false, so the moves that follow also
                // fall through to the list.
                if (!inBar(ev.getX(), ev.getY())) return super.onTouchEvent(ev);
                // There is no break: a down in the bar falls into the move case, so the first
                // touch already jumps.
                mIndexing = true;
            case MotionEvent.ACTION_MOVE:
                if (!mIndexing) break;
                // Uses the same slice height as draw. With inset 8 and 80 px slices, y 250 gives
                // (250 − 8) / 80 = section 3; positions above or below the bar are clamped to the
                // first or last section.
                int section = (int) ((ev.getY() - mPadding) / ((getHeight() - 2 * mPadding) / sections.length));
                section = Math.max(0, Math.min(sections.length - 1, section));
                // getIndexer cannot be null here, because getSections only returns sections when
                // an indexer exists.
                setSelection(getIndexer().getPositionForSection(section));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Consumes the up or cancel that ends an indexing gesture, whose down and moves
                // the list never received.
                if (mIndexing) {
                    mIndexing = false;
                    return true;
                }
        }
        return super.onTouchEvent(ev);
    }
}
