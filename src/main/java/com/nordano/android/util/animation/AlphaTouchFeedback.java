package com.nordano.android.util.animation;

import android.view.MotionEvent;
import android.view.View;

/**
 * Utility class to give touch feedback on any view by alpha changing.
 * Pressed alpha is set to 0.6 and normal alpha is 1.
 * Alpha goes back to normal when the press is cancelled or the touch moves outside the view.
 */
public class AlphaTouchFeedback {
    
    public interface OnClickCallback {
        void onClick(View view);
    }
    
    /**
     * Replaces any touch and click listeners already on the view. The callback is bound at once,
     * so a null callback throws here.
     */
    public static void attachFeedback(View view, AlphaTouchFeedback.OnClickCallback callback) {
        view.setOnTouchListener(new View.OnTouchListener() {
            
            // One flag per attached view. It is set on down and cleared on cancel or on a move
            // outside the view.
            private boolean pressed = false;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressAlpha(v);
                        pressed = true;
                        return true; // Consume this action! Else it will perform a click without pressed!
                    case MotionEvent.ACTION_UP:
                        resetAlpha(v);
                        // A release after the finger left the bounds restores the alpha but fires
                        // no click.
                        if (pressed) v.performClick();
                        return true; // Consume it, taking action already done
                    case MotionEvent.ACTION_CANCEL:
                        resetAlpha(v);
                        pressed = false;
                        return true; // Consume it, taking action already done
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so 0..width and 0..height is
                        // the view's own box.
                        if (event.getX() < 0 || event.getX() > v.getWidth() // Motion went outside of button bounds,
                            || event.getY() < 0 || event.getY() > v.getHeight()) { // treat it as a cancel
                            resetAlpha(v);
                            pressed = false;
                        }
                }
                return false; // Do not consume all other actions as click related
            }
        });
        view.setOnClickListener(callback::onClick);
    }
    
    private static void resetAlpha(View view) {
        view.setAlpha(1f);
    }
    
    private static void pressAlpha(View view) {
        view.setAlpha(0.6f);
    }
}
