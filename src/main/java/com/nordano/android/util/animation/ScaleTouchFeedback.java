package com.nordano.android.util.animation;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Utility class to give touch feedback on any view by a scaling animation.
 * <p>
 * The scale animation is 1 (normal) and 1.02 (pressed).
 * The view is scaled from the center.
 */
public class ScaleTouchFeedback {
    
    public interface OnClickCallback {
        void onClick(View view);
    }
    
    /**
     * Replaces any touch and click listeners already on the view. The callback is bound at once,
     * so a null callback throws here.
     */
    public static void attachFeedback(View view, OnClickCallback callback) {
        view.setOnTouchListener(new View.OnTouchListener() {
            
            // One flag per attached view. It is set on down and cleared on cancel or on a move
            // outside the view.
            private boolean pressed = false;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressScale(v);
                        pressed = true;
                        return true; // Consume this action! Else it will perform a click without pressed!
                    case MotionEvent.ACTION_UP:
                        // A release after the finger left the bounds fires no click, and the move
                        // that left has already restored the scale.
                        if (pressed) {
                            resetScale(v);
                            v.performClick();
                        }
                        return true; // Consume it, taking action already done
                    case MotionEvent.ACTION_CANCEL:
                        resetScale(v);
                        pressed = false;
                        return true; // Consume it, taking action already done
                    case MotionEvent.ACTION_MOVE:
                        // ScaleAnimation only changes drawing, not layout, so this check uses the
                        // unscaled width and height.
                        // Only the first move outside while pressed shrinks the view back.
                        if (pressed && (event.getX() < 0 || event.getX() > v.getWidth() // Motion went outside of button bounds,
                            || event.getY() < 0 || event.getY() > v.getHeight())) { // treat it as a cancel
                            resetScale(v);
                            pressed = false;
                        }
                }
                return false; // Do not consume all other actions as click related
            }
        });
        view.setOnClickListener(callback::onClick);
    }
    
    private static void resetScale(View view) {
        // Pivots at 0.5 relative to the view itself, so the view shrinks around its center. Each
        // call starts from the fixed value 1.02, whatever scale is showing at that moment.
        Animation zoomAction = new ScaleAnimation(1.02f, 1f, 1.02f, 1f,
                                                  Animation.RELATIVE_TO_SELF, 0.5f,
                                                  Animation.RELATIVE_TO_SELF, 0.5f);
        // Without fill-after, the view would snap back to scale 1 when the 300 ms run ends, and
        // the pressed state would not hold.
        zoomAction.setFillAfter(true);
        zoomAction.setDuration(300);
        view.startAnimation(zoomAction);
    }
    
    private static void pressScale(View view) {
        // Each call starts from the fixed value 1, so a quick re-press restarts the grow from
        // normal size.
        Animation zoomAction = new ScaleAnimation(1f, 1.02f, 1f, 1.02f,
                                                  Animation.RELATIVE_TO_SELF, 0.5f,
                                                  Animation.RELATIVE_TO_SELF, 0.5f);
        // Fill-after keeps the 1.02 scale for as long as the finger stays down.
        zoomAction.setFillAfter(true);
        zoomAction.setDuration(300);
        view.startAnimation(zoomAction);
    }
}
