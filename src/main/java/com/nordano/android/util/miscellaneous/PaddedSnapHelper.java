package com.nordano.android.util.miscellaneous;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.t_2;

/**
 * Snap helper that acts only when layoutManager.s() is true and the manager is a
 * LinearLayoutManager. It settles the chosen item paddingPx short of the helper's start, one
 * second after scrolling goes idle.
 */
public class PaddedSnapHelper extends t_2 {

    /**
     * Converted to pixels in b(), truncated toward zero. For example, at density 2.75, 12 × 2.75 =
     * 33 px.
     */
    public static final int PADDING_DP = 12;

    private int paddingPx;
    /**
     * Created on first use and then kept, so a later layout manager reuses the helper built for
     * the first one.
     */
    private OrientationHelper verticalHelper;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which must have one.
     */
    private final Handler handler = new Handler();
    private Runnable snapRunnable;

    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null)
            verticalHelper = OrientationHelper.a(layoutManager);

        return verticalHelper;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // The gap of paddingPx is left in front of the view. For example, g = 150, n = 0 and
        // padding 33 give 117.
        return (helper.g(targetView) - helper.n()) - paddingPx;
    }

    /**
     * Returns null for non-linear managers and when B2() reports -1.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return null;

        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int firstChild = manager.B2();
        int lastChild = manager.E2();

        // No position
        if (firstChild == -1)
            return null;

        // At the end of list
        if (manager.C2() == manager.f() - 1) {
            return layoutManager.O(manager.f() - 1);
        }

        View firstChildView = layoutManager.O(firstChild);

        // Keeps the first view when d() is above zero and at least half of e(). With e = 200, d =
        // 100 keeps it and d = 99 moves on.
        if (helper.d(firstChildView) >= helper.e(firstChildView) / 2 &&
                helper.d(firstChildView) > 0)
            return firstChildView;
        else {
            View previousFirstChildView = firstChildView;

            firstChild++;
            firstChildView = layoutManager.O(firstChild);

            // Falls back to the first view when the next position has no view or lies beyond E2().
            if (firstChildView == null)
                return previousFirstChildView;
            if (firstChild <= lastChild)
                return firstChildView;

            return previousFirstChildView;
        }

    }

    @Override
    public void b(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.b(recyclerView);

        if (recyclerView != null) {
            final float densityIndependentPixels = recyclerView.getResources().getDisplayMetrics().density;
            paddingPx = (int) (PADDING_DP * densityIndependentPixels);

            // A new listener is added on each non-null b() call, and none is removed here.
            recyclerView.r(new RecyclerView.OnScrollListener() {

                private void snapToTarget(RecyclerView recyclerView) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    if (layoutManager != null) {
                        View snapView = h(layoutManager);

                        if (snapView != null) {
                            try {
                                // Any exception from c() or R1() is swallowed, so the list stays
                                // where it stopped.
                                int[] snapDistance = c(layoutManager, snapView);

                                // A zero distance on both axes ends the cycle without another
                                // call.
                                if (snapDistance[0] != 0 || snapDistance[1] != 0)
                                    recyclerView.R1(snapDistance[0], snapDistance[1]);
                            } catch (Exception ignored) {}
                        }
                    }
                }

                @Override
                public void a(@NonNull RecyclerView recyclerView, int newState) {
                    super.a(recyclerView, newState);

                    // Every state change cancels the pending snap. The snap runs only after a full
                    // second of idle with no new scroll.
                    if (snapRunnable != null)
                        handler.removeCallbacks(snapRunnable);

                    // Scroll state idle
                    if (newState == 0) {
                        snapRunnable = () -> snapToTarget(recyclerView);
                        handler.postDelayed(snapRunnable, 1000);
                    }

                }
            });
        }
    }

    @Nullable
    @Override
    public int[] c(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // The second element is always 0, and the first is non-zero only when s() is true.
        int[] out = new int[2];

        if (layoutManager.s())
            out[0] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        else
            out[0] = 0;

        out[1] = 0;

        return out;
    }

    @Nullable
    @Override
    public View h(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager))
            return null;

        if (layoutManager.s())
            return findStartView(layoutManager, getVerticalHelper(layoutManager));

        return null;
    }
}
