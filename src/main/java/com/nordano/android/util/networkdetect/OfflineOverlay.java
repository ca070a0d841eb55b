/*
 * Replaces an activity's content with a full-screen no-internet layout while offline, and puts the
 * content back when a network returns. NetworkMonitor's loss and availability events go through
 * runOnUi() to addOverlay() and removeOverlay(). Those two methods share the container, the
 * detached content view and the overlay view. stopMonitoring() unregisters the monitor and
 * restores the content.
 */
package com.nordano.android.util.networkdetect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import app.res.AppResources;

public class OfflineOverlay {
    /**
     * Held weakly so the overlay does not keep the activity reachable; each step returns early
     * once it is gone or finishing.
     */
    private final WeakReference<Activity> activityRef;
    private final NetworkMonitor networkMonitor;

    private View overlayView;
    /**
     * The content frame's first child, detached while the overlay shows and re-added by
     * removeOverlay().
     */
    private View contentView;
    private ViewGroup container;

    public OfflineOverlay(Activity activity) {
        activityRef = new WeakReference<>(activity);
        networkMonitor = new NetworkMonitor(activity);
    }

    private void removeOverlay() {
        Activity activity = activityRef.get();

        if(activity == null || overlayView == null || activity.isFinishing())
            return;

        try {
            container.removeView(overlayView);
            overlayView = null;

            // addView() throws for a view that already has a parent, so the content is re-added
            // only when it is detached.
            if(contentView != null && contentView.getParent() == null)
                container.addView(contentView);
        } catch (Exception ignored) {}
    }

    private void postAddOverlay() {
        runOnUi(this::addOverlay);
    }

    private void postRemoveOverlay() {
        runOnUi(this::removeOverlay);
    }

    private void runOnUi(Runnable action) {
        Activity activity = activityRef.get();

        if(activity != null)
            activity.runOnUiThread(action);
    }

    @SuppressLint("InflateParams")
    private void addOverlay() {
        Activity activity = activityRef.get();

        // A non-null overlayView makes repeated offline events do nothing, so the content view is
        // detached only once.
        if(activity == null || overlayView != null || activity.isFinishing())
            return;

        try {
            container = activity.findViewById(android.R.id.content);
            // The first child of the content frame is taken to be the activity layout; removing it
            // leaves only the overlay visible.
            contentView = container.getChildAt(0);
            container.removeView(contentView);

            overlayView = LayoutInflater.from(activity).inflate(AppResources.LayoutIds.view_no_internet, null);
            container.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception ignored) {}
    }

    public void startMonitoring() {
        removeOverlay();
        // Loss maps to adding the overlay and availability to removing it; both are posted to the
        // UI thread because they arrive from connectivity callbacks.
        networkMonitor.start(this::postAddOverlay, this::postRemoveOverlay);
        // With no network at all no lost event ever comes, so the overlay is shown at once.
        Activity activity = activityRef.get();
        if (activity != null && !new ConnectivityChecker(activity).isOnline())
            postAddOverlay();
    }

    public void stopMonitoring() {
        networkMonitor.stop();
        removeOverlay();
    }
}
