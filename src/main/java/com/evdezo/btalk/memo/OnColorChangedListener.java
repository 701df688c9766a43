/*
 * Callback pair that reports a color change and a final pick, each with its view.
 */
package com.evdezo.btalk.memo;

import android.view.View;

public interface OnColorChangedListener {
         public void onColorChanged(View view, int color);

         public void onColorPicked(View view, int color);
     }
