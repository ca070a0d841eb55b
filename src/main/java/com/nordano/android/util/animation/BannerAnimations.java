package com.nordano.android.util.animation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.AppResources;

/**
 * Utility class for handling banner animations within the application.
 * <p>
 * The {@link Banner} class is used for displaying a temporary banner with title and subtitle text. Upon calling
 * {@link Banner#show(String, String, LinearLayout)}, the banner slides in after a delay, stays on screen for a
 * specified display duration, and then slides out again.
 * <p>
 * The horizontal banner slides in from the left and later slides back out to the left; the vertical banner slides
 * down from above and later slides back up.
 * <p>
 * After the banner is hidden, an optional {@code LinearLayout} is faded in again.
 */
public class BannerAnimations {

    /**
     * Creates a new instance of the {@link Banner} class.
     *
     * @param context The context of the activity where the banner will be created
     * @return A newly initialized {@link Banner} instance
     */
    public static Banner create(Context context) {
        // The context must be an Activity, because the constructor casts it.
        return new Banner(context);
    }
    
    /**
     * Inner class representing the animated banner.
     */
    public static class Banner {
        private final View overlay;
        private final View verticalBanner;
        private final View horizontalBanner;
        private final TextView titleView;
        private final TextView subtitleView;
        private final AccelerateDecelerateInterpolator interpolator;
    
        final private static int SHORT_DURATION_MS = 300;
        final private static int LONG_DURATION_MS = 600;
        final private static int DISPLAY_DURATION_MS = 5000;

        /**
         * Constructs an instance of {@link Banner} and prepares UI elements.
         * <p>
         * This constructor initializes the {@link Banner} instance by obtaining references to UI elements from the given
         * activity context. These references include:
         * <ul>
         *     <li>The overlay ({@code overlay})</li>
         *     <li>The vertical banner ({@code verticalBanner})</li>
         *     <li>The horizontal banner ({@code horizontalBanner})</li>
         *     <li>The title view ({@code titleView})</li>
         *     <li>The subtitle view ({@code subtitleView})</li>
         * </ul>
         * Additionally, the constructor creates an instance of the {@link AccelerateDecelerateInterpolator} and assigns
         * it to the {@code interpolator} field.
         *
         * @param activityContext The context of the activity where this instance is being created
         */
        public Banner(Context activityContext) {
            // A non-Activity context, such as the application context, throws ClassCastException
            // here. The views are looked up once, so the activity's layout must already contain
            // them.
            var activity = (Activity) activityContext;
        
            overlay = activity.findViewById(AppResources.ViewIds.bannerOverlay);
            verticalBanner = activity.findViewById(AppResources.ViewIds.verticalBanner);
            horizontalBanner = activity.findViewById(AppResources.ViewIds.horizontalBanner);
            titleView = activity.findViewById(AppResources.ViewIds.bannerTitle);
            subtitleView = activity.findViewById(AppResources.ViewIds.bannerSubtitle);

            interpolator = new AccelerateDecelerateInterpolator();
        }

        /**
         * Utility method to apply a translation animation to a view.
         *
         * @param view the view to animate
         * @param translationX the target X translation
         * @param translationY the target Y translation
         * @param durationMs the animation duration in milliseconds
         * @param onComplete an optional callback to run when the animation ends
         */
        private void animateTranslation(View view, float translationX, float translationY, int durationMs, Runnable onComplete) {
            // view.animate() returns the same animator object on each call for a view, so the end
            // action and the start below apply to this setup.
            view.animate()
                .translationX(translationX)
                .translationY(translationY)
                .setDuration(durationMs)
                .setInterpolator(interpolator);
            
            if (onComplete != null) view.animate().withEndAction(onComplete);
            view.animate().start();
        }

        /**
         * Called after the banner has fully slid out; finalizes transition by hiding the overlay and optionally showing a
         * view.
         */
        private void showLayout(LinearLayout layout) {
            // The overlay is hidden only after the vertical banner has fully slid out.
            overlay.setVisibility(View.GONE);
            
            // Undoes the INVISIBLE fade applied to the layout in startDisplay.
            if (layout != null) FadeAnimator.setVisibilityAnimated(layout, View.VISIBLE);
        }

        /**
         * Animates the vertical (subtitle) banner sliding up and out of view.
         * <p>
         * Transitions it from its initial position (0px) to be completely hidden above its resting position. Once the
         * slide-out animation completes, {@link #showLayout(LinearLayout)} is invoked to perform final transition tasks.
         */
        private void slideOutVertical(LinearLayout layout) {
            // Uses the height at the moment of the call, so the banner slides exactly out of its
            // own height.
            animateTranslation(verticalBanner, 0f, -verticalBanner.getHeight(), SHORT_DURATION_MS, () -> {
                showLayout(layout);
            });
        }

        /**
         * Dismisses the banner.
         * <p>
         * Initiates the slide-out animations for both the horizontal title banner and the vertical subtitle. The
         * horizontal banner slides left off-screen, while the vertical banner follows it, sliding up to disappear
         * entirely.
         */
        private void dismiss(LinearLayout layout) {
            // Animate those two banners sliding out
            slideOutHorizontal(layout);
        }

        /**
         * Starts the banner display sequence.
         * <p>
         * Sets up the banner and overlay for animation, then starts the sliding animations of both banners and auto-dismisses
         * the banner after a certain amount of time defined in {@link #DISPLAY_DURATION_MS}.
         */
        private void startDisplay(LinearLayout layout) {
            // Hide the given layout while the banner is shown
            if (layout != null) FadeAnimator.setVisibilityAnimated(layout, View.INVISIBLE);
        
            // Show overlay
            overlay.setVisibility(View.VISIBLE);
        
            // Scheduling slide in animations
            scheduleSlideInVertical();
            // The delay equals the vertical slide-in's 300 ms, so the horizontal banner starts
            // about when the vertical one lands.
            scheduleSlideInHorizontal();
        
            // Scheduling auto-dismiss (slide out) animation
            new Handler(Looper.getMainLooper()).postDelayed(() -> dismiss(layout), DISPLAY_DURATION_MS);
        }

        /**
         * Slides the horizontal banner into view from the left side.
         * <p>
         * The banner starts off-screen to the left, becomes visible and slides horizontally to its resting position.
         */
        private void slideInHorizontal() {
            // Position the horizontal banner its own width to the left
            horizontalBanner.setTranslationX(-horizontalBanner.getWidth());
            // Clears any vertical offset left over, so the slide is purely horizontal.
            horizontalBanner.setTranslationY(0f);
            horizontalBanner.setVisibility(View.VISIBLE);
        
            // Animate it sliding in to its resting position
            animateTranslation(horizontalBanner, 0f, 0f, LONG_DURATION_MS, null);
        }

        /**
         * Slides the vertical banner into view from above.
         * <p>
         * The banner starts its own height above its resting position, becomes visible and slides down.
         */
        private void slideInVertical() {
            // Position the vertical banner its own height above its resting position
            verticalBanner.setTranslationX(0f);
            // The height is 0 before layout; scheduleSlideInVertical posts this so it runs after
            // the view is measured.
            verticalBanner.setTranslationY(-verticalBanner.getHeight());
            verticalBanner.setVisibility(View.VISIBLE);
        
            // Animate it sliding down to its resting position
            animateTranslation(verticalBanner, 0f, 0f, SHORT_DURATION_MS, null);
        }

        /**
         * Schedules the horizontal banner's slide in to start after {@link #SHORT_DURATION_MS} milliseconds.
         */
        private void scheduleSlideInHorizontal() {
            // The width read in slideInHorizontal is taken when the runnable runs, after layout.
            horizontalBanner.postDelayed(this::slideInHorizontal, SHORT_DURATION_MS);
        }

        /**
         * Schedules the vertical banner's slide in after the vertical banner layout is ready.
         */
        private void scheduleSlideInVertical() {
            // post() queues the slide-in behind the pending layout pass, so getHeight() returns
            // the measured size.
            verticalBanner.post(this::slideInVertical);
        }

        /**
         * Animates the horizontal banner sliding to the side of the screen.
         * <p>
         * The horizontal banner's translationX is animated to move it leftward by its own width. The vertical
         * banner waits {@link #LONG_DURATION_MS} milliseconds, then starts sliding up.
         */
        public void slideOutHorizontal(LinearLayout layout) {
            // Animate the Horizontal Banner sliding out to the left
            animateTranslation(horizontalBanner, -horizontalBanner.getWidth(), 0f, LONG_DURATION_MS, null);
        
            // Animate the Vertical Banner after the Horizontal Banner has slid out
            verticalBanner.postDelayed(() -> slideOutVertical(layout), LONG_DURATION_MS);
        }

        /**
         * Displays the animated banner with the specified title and subtitle.
         * <p>
         * After a delay of {@link #DISPLAY_DURATION_MS} milliseconds, the banner begins its display animation
         *
         * @param title The title to show in the first banner
         * @param subtitle The subtitle to show in the second banner
         * @param layout An optional layout that is hidden while the banner is shown and faded in afterwards
         */
        public void show(String title, String subtitle, LinearLayout layout) {
            // Setting the title and subtitle in banners
            titleView.setText(title);
            subtitleView.setText(subtitle);

            // Start the display sequence after a delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Timeline from show at 0 ms: display starts at 5000, vertical in by 5300,
                // horizontal in by 5900, dismiss at 10000, horizontal out by 10600, vertical out
                // by 10900, then the overlay hides. Nothing cancels these callbacks, so calling
                // show again while this runs overlaps two sequences.
                startDisplay(layout);
            }, DISPLAY_DURATION_MS);
        }
    }
}
