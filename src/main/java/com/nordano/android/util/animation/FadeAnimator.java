package com.nordano.android.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Class that provides methods for handling fade animations on UI elements.
 * <p>
 * The methods provided by this class are:
 * <ul>
 *     <li>{@link #fadeIn(View)}: Fades in a view.</li>
 *     <li>{@link #fadeOut(View, int)}: Fades out a view.</li>
 *     <li>{@link #setBackgroundWithFade(LinearLayout, Drawable)}: Sets the background of a {@link LinearLayout} with a fade effect.</li>
 *     <li>{@link #setImageWithFade(ImageView, int)}: Sets the image of an {@link ImageView} with a fade effect.</li>
 *     <li>{@link #setVisibilityAnimated(View, int)}: Sets the visibility of a view with an animation.</li>
 * </ul>
 */
public class FadeAnimator {
    /**
     * Shared by every fade in this class, so changing it retimes fade-in, fade-out and both setter
     * fades together.
     */
    private static final int ANIMATION_DURATION_MS = 300;
    
    /**
     * The fade-out still running on each view, so a later request to show the view can cancel it.
     */
    private static final Map<View, Animator> runningFadeOuts = new WeakHashMap<>();
    
    /**
     * Fades in a view over {@link #ANIMATION_DURATION_MS} milliseconds.
     * <p>
     * The view's visibility is set to {@link View#VISIBLE} right away and its alpha is animated from 0 to 1.
     * 
     * @param view the view to fade in
     */
    private static void fadeIn(View view) {
        // Alpha is zeroed before the view becomes visible, so the view never shows at full opacity
        // for a frame before the animator's first update.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(ANIMATION_DURATION_MS);
        fadeIn.start();
    }
    
    /**
     * Fades out a view over {@link #ANIMATION_DURATION_MS} milliseconds.
     * <p>
     * The view's visibility will be set to the given <code>visibility</code> once the animation ends.
     * 
     * @param view the view to fade out
     * @param visibility the visibility that will be applied to the view after fade out
     */
    private static void fadeOut(View view, int visibility) {
        // The fade always starts from 1, not from the current alpha, so a view that is already
        // partly faded jumps to full opacity first.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(ANIMATION_DURATION_MS);
        // Visibility changes only when the animation ends. The view stays in layout and can take
        // touches while it fades, and a GONE target collapses the layout only after 300 ms.
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runningFadeOuts.get(view) == animation) runningFadeOuts.remove(view);
                view.setVisibility(visibility);
            }
        });
        runningFadeOuts.put(view, fadeOut);
        fadeOut.start();
    }
    
    /**
     * Sets the background of a {@link LinearLayout} with a fade animation.
     * <p>
     * If the LinearLayout already has a background with the same constant state as the given drawable, nothing is
     * changed and no animation is started.
     *
     * @param view The LinearLayout to set the background drawable for
     * @param drawable The drawable to set the background to
     */
    public static void setBackgroundWithFade(LinearLayout view, Drawable drawable) {
        // Prevent replacement and restarting of animation when old and new drawable are exactly the same
        var oldDrawable = view.getBackground();
        // Constant states are compared by reference. Drawables loaded from the same resource share
        // one, so reapplying that resource changes nothing. If either drawable is null, the
        // background is always replaced.
        if (oldDrawable != null && drawable != null) {
            if (oldDrawable.getConstantState() == drawable.getConstantState()) return;
        }
        
        // The alpha is set on the drawable, not on the view, so the layout's children stay opaque.
        // A null drawable clears the background at once, with no animation.
        if (drawable != null) drawable.setAlpha(0);
        view.setBackground(drawable);
        
        if (drawable != null) {
            // Drawable alpha is an int from 0 to 255, so this uses ofInt up to 0xFF rather than
            // the 0..1 float range used for views.
            ObjectAnimator anim = ObjectAnimator.ofInt(drawable, "alpha", 0, 0xFF);
            anim.setDuration(ANIMATION_DURATION_MS);
            anim.start();
        }
    }
    
    /**
     * Sets the image resource for the given ImageView, replacing the old image and fading the new image in.
     * 
     * @param view the ImageView to update
     * @param resId the resource ID of the new image, or 0 to clear the image
     */
    public static void setImageWithFade(ImageView view, int resId) {
        var oldDrawable = view.getDrawable();
        
        Drawable newDrawable = null;
        // A resId of 0 leaves newDrawable null. This clears the image, and the fade-in below still
        // runs on the empty view.
        if (resId != 0) newDrawable = ResourcesCompat.getDrawable(view.getResources(), resId, null);
        
        // Prevent replacement and restarting of animation when old and new drawable are exactly the same
        // Simply return if this method is called with a new value that's exactly the same as the previous one
        if (oldDrawable != null && newDrawable != null) {
            if (oldDrawable.getConstantState() == newDrawable.getConstantState()) return;
        }
        
        // Unlike setBackgroundWithFade, this fades the whole ImageView and not only its drawable.
        view.setAlpha(0f);
        view.setImageDrawable(newDrawable);
        
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(ANIMATION_DURATION_MS);
        fadeIn.start();
    }
    
    /**
     * Sets the visibility of a view with an animation. Will fade out or fade in the view using specified animations.
     * <p>
     * {@link #fadeIn(View)} is used if the given visibility is {@link View#VISIBLE} and the view's current visibility
     * is not, or a fade-out is still running on it; that fade-out is cancelled first.<br>
     * {@link #fadeOut(View, int)} is used if the given visibility is {@link View#INVISIBLE} or {@link View#GONE} and
     * the view's current visibility is not; the new visibility is applied after the animation ends.
     * <p>
     * No animation will be performed if the given visibility value is equal to the view's current visibility, except
     * for {@link View#VISIBLE} while a fade-out is still running.
     * 
     * @param view The view whose visibility will be manipulated
     * @param visibility The new visibility. Can either be {@link View#VISIBLE}, {@link View#GONE} or
     *     {@link View#INVISIBLE}
     */
    public static void setVisibilityAnimated(View view, int visibility) {
        // Only VISIBLE, INVISIBLE and GONE are handled; any other value is ignored. The comparison
        // reads getVisibility() now, and that value stays unchanged until a running fade-out ends,
        // so a request to show the view also looks for a running fade-out.
        Animator fadeOut = runningFadeOuts.get(view);
        if (visibility == View.VISIBLE && (view.getVisibility() != View.VISIBLE || fadeOut != null)) {
            if (fadeOut != null) fadeOut.cancel();
            fadeIn(view);
        } else if (visibility == View.INVISIBLE && view.getVisibility() != View.INVISIBLE) {
            fadeOut(view, View.INVISIBLE);
        } else if (visibility == View.GONE && view.getVisibility() != View.GONE) {
            fadeOut(view, View.GONE);
        }
    }
}
