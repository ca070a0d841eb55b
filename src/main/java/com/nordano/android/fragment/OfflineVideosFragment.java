/*
 * Lists downloaded videos from DownloadTracker and opens one in VideoPlayerOfflineNewActivity. On
 * view creation it binds views, attaches listeners, then checks the notification permission. The
 * list loads only after that check passes, either at once or when the system answers in
 * onRequestPermissionsResult. Pull to refresh repeats the check with its own request code, so the
 * list setup is not run again. While online, a tap on a row goes through a rewarded ad via
 * OfflineVideoAdCallback before the player opens; a long press removes the download and reloads
 * the list a second later.
 */
package com.nordano.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.AppResources;

import com.nordano.android.activity.VideoPlayerOfflineNewActivity;
import com.nordano.android.util.ad.RewardedAdManager;
import com.nordano.android.util.download.DownloadTracker;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.ui.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.HashMap;

@UnstableApi
public class OfflineVideosFragment extends Fragment {

    private LinearLayout emptyView;

    private ImageView permissionIcon;
    private LinearLayout permissionPrompt;
    private TextView messageText;

    private SwipeRefreshLayout refreshLayout;
    private DownloadTracker downloadTracker;
    private RecyclerView recyclerView;

    /**
     * Read from the "offline" argument in onCreateView; when true, bindViews hides the header
     * icon. It stays false when the fragment has no arguments.
     */
    private boolean offline = false;

    /**
     * Shows an explanation that cannot be dismissed before asking the system. Allow passes the
     * same permissions and code to requestPermissions, so the answer arrives in
     * onRequestPermissionsResult. Deny skips the system prompt and goes straight to the denied
     * state. Codes 153 and 154 pick the notification message, and any other code picks the general
     * one.
     */
    private void requestPermissionsWithRationale(String[] permissions, int requestCode) {
        new ActionDialog(requireActivity())
                .setTitle(getString(AppResources.StringIds.permission_title))
                .setMessage(getString(requestCode == 154 || requestCode == 153 ? AppResources.StringIds.notification_permission_message : AppResources.StringIds.permission_message))
                .setPositiveButton(getString(AppResources.StringIds.allow), () -> requestPermissionsNow(permissions, requestCode))
                .setNegativeButton(getString(AppResources.StringIds.deny), this::showPermissionDeniedDialog)
                .setCancelable(false)
                .show();
    }

    private void setListeners() {
        permissionPrompt.setOnClickListener(this::openSettingsOnClick);
        refreshLayout.setOnRefreshListener(this::refresh);
    }

    /**
     * Puts the screen into the denied state: the settings prompt replaces the empty view and the
     * refresh spinner stops. The dialog cannot be dismissed, and its only button opens this app's
     * system settings page.
     */
    private void showPermissionDeniedDialog() {
        messageText.setText(getString(AppResources.StringIds.permission_denied_message));
        permissionPrompt.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);

        new ActionDialog(requireActivity())
                .setTitle(getString(AppResources.StringIds.permission_denied_title))
                .setMessage(getString(AppResources.StringIds.permission_denied_dialog_message))
                .setNegativeButton(getString(AppResources.StringIds.open_settings), this::openAppSettings)
                .setCancelable(false)
                .show();
    }

    /**
     * Rebuilds the list from the tracker's current downloads, installing a new adapter each time
     * rather than updating the old one. It also ends the pull-to-refresh spinner, so a refresh
     * that gets this far stops it.
     */
    private void loadDownloads() {
        ArrayList<HashMap<String, String>> downloads = downloadTracker.getDownloads();

        if (downloads.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new OfflineVideoAdapter(downloads));
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Replaces the plain layout manager set in bindViews with an explicit vertical, non-reversed
     * one. Taps on the header icon get a listener that does nothing.
     */
    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        permissionIcon.setOnClickListener(OfflineVideosFragment::ignoreClick);
    }

    private void bindViews(View root) {
        refreshLayout = root.findViewById(AppResources.ViewIds.swipe_refresh);
        emptyView = root.findViewById(AppResources.ViewIds.downloads_empty_view);
        permissionPrompt = root.findViewById(AppResources.ViewIds.permission_prompt);
        messageText = root.findViewById(AppResources.ViewIds.permission_message_text);
        recyclerView = root.findViewById(AppResources.ViewIds.recycler_view);
        permissionIcon = root.findViewById(AppResources.ViewIds.header_icon);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (offline) {
            permissionIcon.setVisibility(View.GONE);
        }
    }

    // Request code 153 is used for a refresh, 154 for the first check that also sets up the list
    private void checkPermissions(boolean refresh) {
        // Below Android 13, notifications need no runtime grant, so the list loads at once; from
        // 13 on, it waits until the permission is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsWithRationale(
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    refresh ? 153 : 154
            );
        } else {
            // setupList runs only on the first check; a refresh just reloads the data.
            if (!refresh) setupList();
            loadDownloads();
        }
    }

    private void openAppSettings() {
        startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", requireActivity().getPackageName(),
                        null)));
    }

    private static void ignoreClick(View view) {}

    private void requestPermissionsNow(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    private void openSettingsOnClick(View v) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", requireActivity().getPackageName(), null)));
    }

    private void refresh() {
        checkPermissions(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // requireArguments throws when no arguments were set; the exception is caught, so
            // offline keeps its false default.
            offline = requireArguments().getBoolean("offline");
        } catch (Exception ignored) {}
        return inflater.inflate(AppResources.LayoutIds.fragment_offline_videos, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two codes from checkPermissions are handled. Only the first result is read,
        // since a single permission is requested.
        if (requestCode == 153 || requestCode == 154) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Code 154 came from the first check, which has not set up the list yet; 153 came
                // from a refresh.
                if (requestCode != 153) setupList();
                loadDownloads();
                // Hides the settings prompt that an earlier denial may have shown.
                permissionPrompt.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(AppResources.StringIds.permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tracker must exist before checkPermissions, which may call loadDownloads right away.
        // Views are bound before setListeners attaches listeners to them.
        downloadTracker = DownloadTracker.getInstance(requireContext());
        bindViews(view);
        setListeners();
        checkPermissions(false);
    }

    /**
     * Adapter over the tracker's download maps, each read by its "title" and "url" keys. items and
     * fragment are package-visible so OfflineVideoAdCallback can read the tapped row and start the
     * player from the fragment.
     */
    public class OfflineVideoAdapter extends RecyclerView.Adapter<OfflineVideoAdapter.OfflineVideoViewHolder> {
        ArrayList<HashMap<String, String>> items;
        final OfflineVideosFragment fragment = OfflineVideosFragment.this;

        public OfflineVideoAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        public class OfflineVideoViewHolder extends RecyclerView.ViewHolder {
            public OfflineVideoViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Online, the row is disabled and a rewarded ad is shown first. If RewardedAdManager has
         * no instance yet, ApplicationClass.initVungle runs and the callback's onProceed is called
         * at once, which enables the row and opens the player. Offline, the player opens directly
         * with the row's title and url. In both cases the position is read at tap time, not bind
         * time.
         */
        private void onItemClick(OfflineVideoViewHolder holder, View view) {
            Toast.makeText(requireActivity(), AppResources.StringIds.opening_video, Toast.LENGTH_SHORT).show();

            if (new ConnectivityChecker(requireContext()).isOnline()) {
                // Disabled to block repeat taps until the ad starts.
                // OfflineVideoAdCallback.onAdStarted or onProceed enables it again.
                view.setEnabled(false);

                RewardedAdManager adManager = RewardedAdManager.getInstance();
                RewardedAdManager.AdCallback adCallback = new OfflineVideoAdCallback(this, view, holder);

                if (adManager == null) {
                    ApplicationClass.initVungle(requireContext().getApplicationContext());
                    adCallback.onProceed();
                } else {
                    adManager.showAd(adCallback);
                }
            } else {
                startActivity(new Intent().putExtra("title", items.get(holder.getBindingAdapterPosition()).get("title"))
                        .putExtra("url", items.get(holder.getBindingAdapterPosition()).get("url"))
                        .setClass(requireActivity(), VideoPlayerOfflineNewActivity.class));
            }
        }

        private static void reloadDownloads(OfflineVideosFragment fragment) {
            fragment.loadDownloads();
        }

        /**
         * Posts the reload to the main looper one second later, so the list is rebuilt on the main
         * thread whatever thread the removal callback runs on.
         */
        private void scheduleReload() {
            new Handler(Looper.getMainLooper()).postDelayed(() -> reloadDownloads(OfflineVideosFragment.this), 1000);
        }

        /**
         * Removes the download by the row's url and schedules a reload once the tracker calls
         * back. Returning true consumes the long press, so no tap follows it.
         */
        private boolean onItemLongClick(OfflineVideoViewHolder holder, View view) {
            downloadTracker.removeDownload(requireContext(),
                    items.get(holder.getBindingAdapterPosition()).get("url"), this::scheduleReload);
            return true;
        }

        @NonNull
        @Override
        public OfflineVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.item_offline_video, parent, false);
            return new OfflineVideoViewHolder(view);
        }

        @OptIn(markerClass = UnstableApi.class)
        @Override
        public void onBindViewHolder(OfflineVideoViewHolder holder, int position) {
            View itemView = holder.itemView;
            TextView videoTitle = itemView.findViewById(AppResources.ViewIds.video_title);
            LinearLayout clickContainer = itemView.findViewById(AppResources.ViewIds.item_container);

            videoTitle.setText(items.get(position).get("title"));

            // The listeners capture the holder rather than position, so a click reads the row's
            // current position.
            clickContainer.setOnClickListener(v -> onItemClick(holder, v));

            clickContainer.setOnLongClickListener(v -> onItemLongClick(holder, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
