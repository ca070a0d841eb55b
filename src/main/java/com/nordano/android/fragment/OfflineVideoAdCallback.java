package com.nordano.android.fragment;

import android.content.Intent;
import android.view.View;

import com.nordano.android.activity.VideoPlayerOfflineNewActivity;
import com.nordano.android.util.ad.RewardedAdManager;

/**
 * Runs after a rewarded ad, or directly when no ad manager exists, to open the offline player for
 * the tapped item.
 */
class OfflineVideoAdCallback implements RewardedAdManager.AdCallback {

    final View view;
    final OfflineVideosFragment.OfflineVideoAdapter.OfflineVideoViewHolder holder;
    final OfflineVideosFragment.OfflineVideoAdapter adapter;

    OfflineVideoAdCallback(OfflineVideosFragment.OfflineVideoAdapter adapter, View view,
                           OfflineVideosFragment.OfflineVideoAdapter.OfflineVideoViewHolder holder) {
        this.adapter = adapter;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public void onAdStarted() {
        // The ad covers the list now, so the row can take taps again once it closes, also when it
        // closes before its reward; the player opens only in onProceed.
        view.setEnabled(true);
    }

    @Override
    public void onProceed() {
        // Undoes the disable done in OfflineVideoAdapter.onItemClick before playback starts.
        view.setEnabled(true);
        adapter.fragment.startActivity(new Intent()
                .putExtra("title", adapter.items.get(holder.getBindingAdapterPosition()).get("title"))
                .putExtra("url", adapter.items.get(holder.getBindingAdapterPosition()).get("url"))
                .setClass(adapter.fragment.requireActivity(), VideoPlayerOfflineNewActivity.class));
    }

}
