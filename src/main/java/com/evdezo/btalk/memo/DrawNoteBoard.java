/*
 * A finger-drawing activity built on one shared Paint that both the live stroke and the committed
 * strokes are drawn with. BoardView keeps the stroke in progress in a Path and draws it over its
 * bitmap; when the finger lifts, the Path is painted into the bitmap and cleared. The pen dialog
 * is a separate activity that reports back through a static listener field. That field is set
 * before the dialog starts and cleared in onDestroy. Width and colour changes only alter the
 * Paint, so pixels already in the bitmap keep their old look.
 */
package com.evdezo.btalk.memo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evdezo.btalk.R;
import com.evdezo.btalk.myUtils.ImageUtil;

/**
 * Memo board: draws with the finger in the chosen pen width (DrawNotePenPaletteDialog) and colour
 * (the colour views, OnColorChangedListener); save stores the drawing and returns its path as
 * "memoPath" with RESULT_OK.
 */
public class DrawNoteBoard extends AppCompatActivity implements View.OnClickListener, OnColorChangedListener,
		DrawNotePenPaletteDialog.OnPenSelectedListener {
	/**
	 * COLOR_VIEWS and COLORS are parallel arrays: the view at index i selects the colour at index
	 * i, so both must keep the same order and length.
	 */
	private static final int[] COLOR_VIEWS = {R.id.view_color_black, R.id.view_color_red, R.id.view_color_blue, R.id.view_color_green};
	private static final int[] COLORS = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN};

	private BoardView board;
	/**
	 * Shared with BoardView, which draws both the preview and the committed stroke with it;
	 * strokes already drawn into the bitmap are pixels and keep the values they had.
	 */
	private Paint paint = new Paint();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_note_board);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.memo);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.BLACK);
		// Default width of 12 px, which is also the width the pen dialog is opened with until
		// another one is picked.
		paint.setStrokeWidth(12);

		board = new BoardView(this);
		((FrameLayout) findViewById(R.id.view_board)).addView(board);
		findViewById(R.id.btn_pen).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		for (int id : COLOR_VIEWS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pen:
				// The dialog is handed this object through a static field, not through the Intent;
				// onDestroy clears it again.
				DrawNotePenPaletteDialog.listener = this;
				Intent intent = new Intent(this, DrawNotePenPaletteDialog.class);
				// Cast to int, so a fractional width is truncated, e.g. 12.0 becomes 12.
				intent.putExtra("strokeWidth", (int) paint.getStrokeWidth());
				startActivity(intent);
				break;
			case R.id.btn_clear:
				board.clear();
				break;
			case R.id.btn_save:
				// Saves only what is in the bitmap, i.e. committed strokes; a stroke whose finger
				// has not lifted is not included.
				String path = ImageUtil.storeImage(board.bitmap, true);
				Intent data = new Intent();
				data.putExtra("memoPath", path);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				// Any other id is looked up among the colour views; an id not found there does
				// nothing.
				for (int i = 0; i < COLOR_VIEWS.length; i++) {
					if (COLOR_VIEWS[i] == v.getId()) {
						onColorPicked(v, COLORS[i]);
					}
				}
				break;
		}
	}

	@Override
	public void onPenSelected(int width) {
		paint.setStrokeWidth(width);
	}

	@Override
	public void onColorChanged(View view, int color) {
		paint.setColor(color);
	}

	@Override
	public void onColorPicked(View view, int color) {
		onColorChanged(view, color);
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if it still points here, so a newer board that registered itself
		// keeps its registration, and the static field no longer holds this destroyed activity.
		if (DrawNotePenPaletteDialog.listener == this) {
			DrawNotePenPaletteDialog.listener = null;
		}
		super.onDestroy();
	}

	/** The white drawing surface; each stroke is drawn onto its bitmap when the finger lifts. */
	class BoardView extends View {
		/**
		 * Package-visible so the save button can read it. It is null until the first
		 * onSizeChanged, and a new blank bitmap replaces it whenever the view's size changes.
		 */
		Bitmap bitmap;
		private Canvas canvas;
		private Path path = new Path();

		BoardView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// createBitmap rejects a zero width or height, so a 0x0 view gets a 1x1 bitmap.
			bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
		}

		void clear() {
			// Whitens the existing bitmap instead of making a new one; the path in progress is
			// left as it is.
			canvas.drawColor(Color.WHITE);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas c) {
			// The committed bitmap first, then the stroke in progress on top of it.
			c.drawBitmap(bitmap, 0, 0, null);
			c.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// getAction is not masked, so multi-touch actions such as ACTION_POINTER_DOWN fall to
			// default and are not consumed.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					path.moveTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					path.lineTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					path.lineTo(event.getX(), event.getY());
					// Commits the stroke into the bitmap, then resets the path so the next
					// ACTION_DOWN starts a new stroke.
					canvas.drawPath(path, paint);
					path.reset();
					break;
				default:
					// Other actions skip the invalidate and are reported as not handled.
					return false;
			}
			invalidate();
			// Returning true for ACTION_DOWN is what makes the view receive the following MOVE and
			// UP events.
			return true;
		}
	}
}
