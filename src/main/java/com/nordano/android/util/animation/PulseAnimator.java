package com.nordano.android.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class to create a pulse animation for a view in Android.
 * <p>
 * The scaling effect is a smooth, sinusoidal pulse animation that scales from 1.0 to 1.1 and
 * back to 1.0.
 */
public class PulseAnimator {
    
    /**
     * At MIN_SCALE 1.0, the view ends each cycle at its normal size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.1f;
    private static final int DURATION_MS = 2000;
    
    /**
     * For each ancestor that running pulses hold unclipped: how many pulses hold it, and its
     * clipChildren and clipToPadding (1 or 0) from before the first of them.
     */
    private static final Map<ViewGroup, int[]> clipHolds = new HashMap<>();
    
    /**
     * Creates a pulse animation for a view with a fixed duration ({@link #DURATION_MS} milliseconds).
     * <p>
     * This method starts a scaling animation on the provided view. The view scales between
     * {@link #MIN_SCALE} and {@link #MAX_SCALE} using a sine wave motion for a smooth, pulsing effect.
     * The animation runs a specified number of times.
     * <p>
     * To accommodate the scaling animation and prevent clipping, all parent views of the animated view
     * will have their {@code clipChildren} and {@code clipToPadding} properties set to {@code false}.
     * These properties are restored to their earlier values once the last pulse holding them ends.
     *
     * @param view the view to animate with the pulse effect
     * @param repeats the number of times the animation should run
     */
    public static void pulse(View view, int repeats) {
        // First, we make sure all the parents up to the top of the view's hierarchy can
        // accommodate the scaling so that it doesn't become clipped
        List<ViewGroup> parentViewGroups = new ArrayList<>();
        
        // The direct parent must be a ViewGroup or null, or this cast throws. A view with no
        // parent gets no clipping changes and still pulses.
        var parent = (ViewGroup) view.getParent();
        while (parent != null) {
            parentViewGroups.add(parent);
            int[] hold = clipHolds.get(parent);
            if (hold == null) clipHolds.put(parent, hold = new int[] {0, parent.getClipChildren() ? 1 : 0, parent.getClipToPadding() ? 1 : 0});
            hold[0]++;
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
            
            // Stops at the first parent that is not a ViewGroup, which is the top of the window's
            // hierarchy.
            if (parent.getParent() instanceof ViewGroup) parent = (ViewGroup) parent.getParent();
            else break;
        }
        
        // Apply the scaling
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.setDuration(DURATION_MS);
        // repeats is the total number of runs: 3 gives a repeat count of 2. A repeats value of 0
        // gives -1, which is ValueAnimator.INFINITE, so the end listener never runs.
        scaleAnimator.setRepeatCount(repeats - 1);
        scaleAnimator.addUpdateListener(animation -> {
            applyPulseScale(view, animation);
        });
        
        // Then we reset back all the parent's clipping properties to its default value after
        // the animation is done
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each parent gets its earlier clipping back, but only when no other running pulse
                // still holds it unclipped.
                for (var parentToRestore : parentViewGroups) {
                    int[] hold = clipHolds.get(parentToRestore);
                    if (--hold[0] > 0) continue;
                    clipHolds.remove(parentToRestore);
                    parentToRestore.setClipChildren(hold[1] == 1);
                    parentToRestore.setClipToPadding(hold[2] == 1);
                }
            }
        });
        
        // Ease the progress in and out
        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        
        scaleAnimator.start();
    }
    
    /**
     * Applies the pulse scaling effect to a view based on the current animation progress.
     *
     * @param view the view to apply scaling to
     * @param animation the {@link ValueAnimator} controlling the scaling
     */
    private static void applyPulseScale(View view, ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        
        // Apply: scale = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * sin(PI * progress)
        // The scale is MIN_SCALE at progress 0 and 1 and MAX_SCALE at progress 0.5
        float scale = (float) (Math.sin(progress * Math.PI) * (MAX_SCALE - MIN_SCALE)) + MIN_SCALE;
        
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
