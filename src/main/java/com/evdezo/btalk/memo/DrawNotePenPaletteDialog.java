/*
 * Activity that lets the user pick a pen stroke width from 0 to 100 on a seek bar and previews it
 * as a black round-capped line, drawn into an offscreen bitmap shown in an ImageView. On confirm
 * it passes the width to the static listener and closes. onCreate reads the starting width from
 * the "strokeWidth" intent extra and then waits for layout. The layout callback sizes the bitmap
 * from the preview view, and only then attaches the seek bar listener and sets the progress, so
 * onProgressChanged has a canvas to draw on.
 */
package com.evdezo.btalk.memo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.utils.ScreenUtil;

public class DrawNotePenPaletteDialog extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	/**
	 * Default used only when the intent carries no width; onCreate replaces it, and it then
	 * follows the seek bar.
	 */
	private int strokeWidth = 12;
	private SeekBar seekbar;
	private TextView tv_pen_width;
	private ImageView iv_pen_ex;
	private Context context;
	private Bitmap pallet;
	private Canvas canvas;
	private View view_pen_ex;

	/**
	 * Static, so every instance shares it and the caller must set it before confirm; when it is
	 * null the chosen width is dropped.
	 */
	public static OnPenSelectedListener listener;

	public interface OnPenSelectedListener {
		public void onPenSelected(int width);
	}

	public DrawNotePenPaletteDialog() {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		strokeWidth = progress;
		Paint pen = new Paint();
		pen.setAntiAlias(true);
		pen.setStrokeCap(Paint.Cap.ROUND);
		pen.setColor(Color.BLACK);
		pen.setStrokeWidth(progress);
		// clear the previous preview so a thinner line is visible
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// The line is inset 32dp from both sides, and its y is (height - width) / 2 of the preview
		// view; for example, height 200 px and width 20 gives y = 90.
		canvas.drawLine(ScreenUtil.getDpToPix(context, 32.0), (view_pen_ex.getHeight()-progress)/2, view_pen_ex.getWidth()-ScreenUtil.getDpToPix(context, 32.0), (view_pen_ex.getHeight()-progress)/2, pen);
		iv_pen_ex.setImageBitmap(pallet);
		tv_pen_width.setText(getString(R.string.pen_width, strokeWidth));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.penpalette);
		context = this;
		setTitle("펜 두께");
		
		strokeWidth = getIntent().getIntExtra("strokeWidth", 12);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		iv_pen_ex = (ImageView) findViewById(R.id.iv_pen_ex);
		view_pen_ex = findViewById(R.id.view_pen_ex);
		tv_pen_width = (TextView) findViewById(R.id.tv_pen_width);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		seekbar.setMax(100);
		seekbar.incrementProgressBy(1);
		view_pen_ex.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
		    public void onGlobalLayout() {
		    	pallet = Bitmap.createBitmap(view_pen_ex.getWidth()-ScreenUtil.getDpToPix(context, 8.0), view_pen_ex.getHeight()-ScreenUtil.getDpToPix(context, 8.0), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(pallet);
		    	
		    	seekbar.setOnSeekBarChangeListener(DrawNotePenPaletteDialog.this);
		    	seekbar.setProgress(strokeWidth);
		    }
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			if(listener!=null){
				listener.onPenSelected(seekbar.getProgress());
			}
			finish();
			break;
		default:
			break;
		}
		
	}
	

}
