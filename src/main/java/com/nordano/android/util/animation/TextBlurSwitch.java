package com.nordano.android.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.BlurMaskFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Utility class to give on screen text a blur-fade in effect when changing.
 */
public class TextBlurSwitch {
    
    /**
     * Apply a blur filter to the UI element.
     */
    private static void applyBlur(TextView view) {
        // Draw using a software layer to get the blur effect
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        // Use BlurMaskFilter to actually give it a blur effect
        view.getPaint().setMaskFilter(new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL));
    }
    
    /**
     * Animates the text change with blur and fade effects.
     *
     * @param textView The TextView to be animated
     * @param newText The new text to be set after animation
     */
    public static void changeTextWithBlur(TextView textView, String newText) {
        // The blur is applied 150 ms into the 300 ms fade-out, so the old text blurs while it
        // fades.
        new Handler(Looper.getMainLooper()).postDelayed(() -> applyBlur(textView), 150);
        
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            private static void removeBlur(TextView view) {
                // Keep the software layer and remove the blurring effect
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // The paint is shared by all of this view's text drawing. Without the null filter,
                // every later text would stay blurred.
                view.getPaint().setMaskFilter(null);
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // The text is swapped while alpha is 0 at the end of the fade-out, so the change
                // itself is never seen.
                textView.setText(newText);
                
                // Remove the blur shortly after the text has changed
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Runs 150 ms into the 300 ms fade-in, so the new text appears blurred and
                    // then sharpens. The whole switch takes about 600 ms.
                    removeBlur(textView);
                }, 150);
                
                // Animate the fade-in effect
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
                fadeIn.setDuration(300);
                fadeIn.start();
            }
        });
        fadeOut.start();
    }
}
