/*
 * Tints an image view with a color filter while it is pressed and clears the filter on release,
 * cancel or an outside touch.
 */
package com.minovex.soniclib.pp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageEffectTouchListener  implements View.OnTouchListener {
    private ImageView iv;
    private final int color;

    public ImageEffectTouchListener(ImageView imageView) {
        this(imageView, Color.parseColor("#33000000"));
    }

    public ImageEffectTouchListener(ImageView imageView, int color) {
        iv = imageView;
        this.color = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_UP){
            iv.clearColorFilter();

        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
            iv.setColorFilter(color);

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
            iv.clearColorFilter();

        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE ) {
            iv.clearColorFilter();
        }

        // Returning false leaves the event unconsumed, so the view's click listener still runs.
        return false;
    }
}
