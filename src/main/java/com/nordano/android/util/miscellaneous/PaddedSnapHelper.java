package com.nordano.android.util.miscellaneous;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snap helper that acts only when layoutManager.canScrollHorizontally() is true and the manager is a
 * LinearLayoutManager. It settles the chosen item paddingPx short of the helper's start, one
 * second after scrolling goes idle.
 */
public class PaddedSnapHelper extends LinearSnapHelper {

    /**
     * Converted to pixels in attachToRecyclerView(), truncated toward zero. For example, at density 2.75, 12 × 2.75 =
     * 33 px.
     */
    public static final int PADDING_DP = 12;

    private int paddingPx;
    /**
     * Created on first use and then kept, so a later layout manager reuses the helper built for
     * the first one.
     */
    private OrientationHelper horizontalHelper;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which must have one.
     */
    private final Handler handler = new Handler();
    private Runnable snapRunnable;

    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null)
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);

        return horizontalHelper;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // The gap of paddingPx is left in front of the view. For example, start 150, padding start 0 and
        // padding 33 give 117.
        return (helper.getDecoratedStart(targetView) - helper.getStartAfterPadding()) - paddingPx;
    }

    /**
     * Returns null for non-linear managers and when findFirstVisibleItemPosition() reports -1.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return null;

        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int firstChild = manager.findFirstVisibleItemPosition();
        int lastChild = manager.findLastVisibleItemPosition();

        // No position
        if (firstChild == RecyclerView.NO_POSITION)
            return null;

        // At the end of list
        if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            return layoutManager.findViewByPosition(manager.getItemCount() - 1);
        }

        View firstChildView = layoutManager.findViewByPosition(firstChild);

        // Keeps the first view when its decorated end is above zero and at least half of its
        // measurement. With measurement 200, end 100 keeps it and end 99 moves on.
        if (helper.getDecoratedEnd(firstChildView) >= helper.getDecoratedMeasurement(firstChildView) / 2 &&
                helper.getDecoratedEnd(firstChildView) > 0)
            return firstChildView;
        else {
            View previousFirstChildView = firstChildView;

            firstChild++;
            firstChildView = layoutManager.findViewByPosition(firstChild);

            // Falls back to the first view when the next position has no view or lies beyond the
            // last visible position.
            if (firstChildView == null)
                return previousFirstChildView;
            if (firstChild <= lastChild)
                return firstChildView;

            return previousFirstChildView;
        }

    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);

        if (recyclerView != null) {
            final float density = recyclerView.getResources().getDisplayMetrics().density;
            paddingPx = (int) (PADDING_DP * density);

            // A new listener is added on each non-null attach call, and none is removed here.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                private void snapToTarget(RecyclerView recyclerView) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    if (layoutManager != null) {
                        View snapView = findSnapView(layoutManager);

                        if (snapView != null) {
                            try {
                                // Any exception from the distance or smoothScrollBy() is swallowed, so the list stays
                                // where it stopped.
                                int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);

                                // A zero distance on both axes ends the cycle without another
                                // call.
                                if (snapDistance[0] != 0 || snapDistance[1] != 0)
                                    recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
                            } catch (Exception ignored) {}
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Every state change cancels the pending snap. The snap runs only after a full
                    // second of idle with no new scroll.
                    if (snapRunnable != null)
                        handler.removeCallbacks(snapRunnable);

                    // Scroll state idle
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        snapRunnable = () -> snapToTarget(recyclerView);
                        handler.postDelayed(snapRunnable, 1000);
                    }

                }
            });
        }
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // The second element is always 0, and the first is non-zero only for a horizontal list.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally())
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        else
            out[0] = 0;

        out[1] = 0;

        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return null;

        if (layoutManager.canScrollHorizontally())
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));

        return null;
    }
}
