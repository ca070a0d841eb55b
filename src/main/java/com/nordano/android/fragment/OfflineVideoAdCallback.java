package com.nordano.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.res.AppResources;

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
    public void onComplete() {
        // Undoes the disable done in OfflineVideoAdapter.onItemClick before playback starts.
        view.setEnabled(true);
        adapter.fragment.startActivity(new Intent()
                .putExtra("title", adapter.items.get(holder.m()).get("title"))
                .putExtra("url", adapter.items.get(holder.m()).get("url"))
                .setClass(adapter.fragment.requireActivity(), VideoPlayerOfflineNewActivity.class));
    }

    @Override
    public void onFailed() {
        Toast.makeText(adapter.fragment.requireContext(),
                adapter.fragment.getString(AppResources.StringIds.ad_failed), Toast.LENGTH_LONG).show();
    }

}
