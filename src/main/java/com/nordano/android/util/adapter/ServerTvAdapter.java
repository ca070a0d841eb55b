/*
 * Lists one season's episodes as cards with poster, number, name, a watch-progress marker and a
 * download button. Each bind builds a SourceSheet for that episode; the chosen source either
 * starts a download through DownloadTracker or starts playback. Playback writes the chosen episode
 * into shared fields, may show a rewarded ad through RewardedAdManager, then saves a player-data
 * map with AppHelper.savePlayerData and starts VideoPlayerActivity. setSeason must be called
 * before rows are bound, because bindProgress parses seasonInt, and setEpisodes supplies the rows.
 * playNextEpisode starts the same flow for the row after the one named in videoInfo.
 */
package com.nordano.android.util.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.nordano.android.activity.VideoPlayerActivity;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.RewardedAdManager;
import com.nordano.android.util.animation.FadeAnimator;
import com.nordano.android.util.animation.PulseAnimator;
import com.nordano.android.util.animation.ScaleTouchFeedback;
import com.nordano.android.util.download.DownloadConfig;
import com.nordano.android.util.download.DownloadTracker;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.play.EpisodePlayer;
import com.nordano.android.util.ui.sheet.SourceSheet;
import com.nordano.android.util.user.ContinueWatching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.res.AppResources;

public class ServerTvAdapter extends RecyclerView.Adapter<ServerTvAdapter.ServerTvViewHolder> {

    /**
     * Shared state: handleAction and playNextEpisode write episodeInt, episodeNumber and
     * episodeName, setSeason writes the season pair, and saveAndPlay reads all of them later, so
     * the most recent selection is the one saved.
     */
    private String episodeInt, seasonInt;
    private String episodeNumber, seasonNumber, episodeName;
    private final DownloadTracker downloadController;
    /**
     * Each row map is read by the keys "poster", "number", "name" and "request_server_tv".
     */
    private ArrayList<HashMap<String, String>> episodes = new ArrayList<>();
    private final Context context;
    private final HashMap<String, String> videoInfo;
    /**
     * Read by the keys "season", "episode", "position" and "duration"; may be null or empty, which
     * shows no markers.
     */
    private final HashMap<String, String> watchProgressData;
    private final EpisodePlayer playerController;
    private final String showTitle, serverKey;

    public ServerTvAdapter(Context context,
            EpisodePlayer playerController,
            DownloadTracker downloadManager,
            HashMap<String, String> watchProgressData,
            HashMap<String, String> videoInfo,
            String showTitle,
            String serverKey) {
        this.context = context;
        this.playerController = playerController;
        this.videoInfo = videoInfo;
        this.watchProgressData = watchProgressData;
        this.downloadController = downloadManager;
        this.showTitle = showTitle;
        this.serverKey = serverKey;
    }

    public static class ServerTvViewHolder extends RecyclerView.ViewHolder {
        public ImageView posterView;
        public TextView numberView;
        public TextView nameView;
        public MaterialCardView downloadButton;
        public ProgressBar downloadProgress;
        public ImageView downloadIcon;
        public FrameLayout watchedOverlay;
        public ImageView watchedIcon;
        public ProgressBar watchProgress;
        public MaterialCardView container;

        public ServerTvViewHolder(View v) {
            super(v);
            posterView = v.findViewById(AppResources.ViewIds.episode_poster);
            numberView = v.findViewById(AppResources.ViewIds.episode_number);
            nameView = v.findViewById(AppResources.ViewIds.episode_name);
            watchProgress = v.findViewById(AppResources.ViewIds.watch_progress);
            watchedOverlay = v.findViewById(AppResources.ViewIds.episode_overlay);
            watchedIcon = v.findViewById(AppResources.ViewIds.watched_icon);
            downloadButton = v.findViewById(AppResources.ViewIds.download_button);
            downloadProgress = v.findViewById(AppResources.ViewIds.download_progress);
            downloadIcon = v.findViewById(AppResources.ViewIds.download_icon);
            container =  v.findViewById(AppResources.ViewIds.episode_card);
        }
    }

    /**
     * Compares the saved season and episode with the active season and this row's index. Example:
     * saved season 2, episode 3 while season 2 is shown highlights row 3 with a progress bar,
     * marks rows 0 to 2 as watched and leaves row 4 on plain; with season 1 shown every row is
     * marked watched, and with season 3 none is.
     */
    private void bindProgress(int episodeIndex, ServerTvViewHolder holder) {
        HashMap<String, String> progress = watchProgressData;
        if (progress == null || progress.isEmpty() || progress.get("season") == null || progress.get("episode") == null) {
            holder.watchedOverlay.setBackground(null);
            holder.watchProgress.setVisibility(View.GONE);
            holder.watchedIcon.setVisibility(View.GONE);
            return;
        }

        int savedSeason = Integer.parseInt(Objects.requireNonNull(progress.get("season")));
        int savedEpisode = Integer.parseInt(Objects.requireNonNull(progress.get("episode")));
        // Throws NumberFormatException if setSeason has not been called yet or was given a
        // non-numeric index.
        int activeSeason = Integer.parseInt(seasonInt);

        if (savedSeason == activeSeason) {
            // The saved episode is compared with the list position, so it must be stored as a row
            // index, not as the displayed episode number.
            if (episodeIndex == savedEpisode) {
                holder.watchedOverlay.setBackgroundResource(AppResources.DrawableIds.current_episode_background);
                holder.watchProgress.setVisibility(View.VISIBLE);
                holder.watchedIcon.setVisibility(View.GONE);
                if (progress.get("position") != null && progress.get("duration") != null) {
                    // Duration and position are both divided by 1000 the same way, so the bar's
                    // fill ratio holds while large long values fit in an int: 2,700,000 and
                    // 900,000 become 2700 and 900, one third full.
                    holder.watchProgress.setMax((int) (Long.parseLong(Objects.requireNonNull(progress.get("duration"))) / 1000));
                    holder.watchProgress.setProgress((int) (Long.parseLong(Objects.requireNonNull(progress.get("position"))) / 1000));
                }
            } else if (episodeIndex < savedEpisode) {
                holder.watchedOverlay.setBackground(null);
                holder.watchProgress.setVisibility(View.GONE);
                holder.watchedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.watchedOverlay.setBackground(null);
                holder.watchProgress.setVisibility(View.GONE);
                holder.watchedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.watchedOverlay.setBackground(null);
            holder.watchProgress.setVisibility(View.GONE);
            if (savedSeason > activeSeason) {
                holder.watchedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.watchedIcon.setVisibility(View.GONE);
            }
        }
    }

    private void handleAction(String rowEpisodeNumber,
            String serverId,
            ServerTvViewHolder holder,
            int currentEpisodeIndex,
            String rowEpisodeName,
            SourceSheet.ActionMode mode,
            String sourceName,
            String sourceId,
            List<String> files,
            BottomSheetDialog sheet) {
        if (mode == SourceSheet.ActionMode.DOWNLOAD) {
            if (sheet.isShowing()) {
                sheet.dismiss();
            }
            // Names the download after the show and the displayed episode number, e.g. "Show: 5".
            String title = showTitle + ": " + rowEpisodeNumber;
            downloadController.startDownload(context, new DownloadConfig.DownloadParams(sourceId, title, serverId));
            PulseAnimator.pulse(holder.downloadButton, 2);
        } else if (mode == SourceSheet.ActionMode.PLAY) {
            // Set before playVideo because saveAndPlay reads these fields rather than parameters.
            episodeInt = String.valueOf(currentEpisodeIndex);
            episodeNumber = rowEpisodeNumber;
            episodeName = rowEpisodeName;
            playVideo(sourceName, sourceId, files, sheet);
        }
    }

    /**
     * Updates only when the episode at index holder.getAdapterPosition() has this serverId. An observer left from
     * an earlier bind of a recycled holder then cannot change another episode's row.
     */
    private void updateDownloadState(ServerTvViewHolder holder, String serverId, int status) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (Objects.equals(serverId, episodes.get(holder.getAdapterPosition()).get("request_server_tv"))) {
                switch(status) {
                    case DownloadConfig.STATE_DOWNLOADING:
                        holder.downloadIcon.setVisibility(View.GONE);
                        FadeAnimator.setVisibilityAnimated(holder.downloadProgress, View.VISIBLE);
                        break;
                    // The bar is reset to zero after being hidden, so the next download for this
                    // row starts from empty.
                    case DownloadConfig.STATE_COMPLETED:
                        FadeAnimator.setImageWithFade(holder.downloadIcon, AppResources.DrawableIds.ic_download_done);
                        holder.downloadProgress.setVisibility(View.GONE);
                        FadeAnimator.setVisibilityAnimated(holder.downloadIcon, View.VISIBLE);
                        holder.downloadProgress.setProgress(0, true);
                        break;
                    // Back to the plain download icon, with the bar hidden and emptied, the same
                    // as after completion.
                    case DownloadConfig.STATE_NONE:
                        FadeAnimator.setImageWithFade(holder.downloadIcon, AppResources.DrawableIds.ic_download);
                        holder.downloadProgress.setVisibility(View.GONE);
                        FadeAnimator.setVisibilityAnimated(holder.downloadIcon, View.VISIBLE);
                        holder.downloadProgress.setProgress(0, true);
                        break;
                }
            }
        }
    }

    /**
     * Uses the same position and serverId guard as updateDownloadState, so stale observers on a
     * recycled holder are ignored.
     */
    private void updateDownloadProgress(ServerTvViewHolder holder, String serverId, float progress) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            if (Objects.equals(serverId, episodes.get(holder.getAdapterPosition()).get("request_server_tv"))) {
                // A value of -1 leaves the bar's number unchanged but still swaps the icon for the
                // bar.
                if (progress != -1) {
                    holder.downloadProgress.setProgress((int) progress, true);
                }
                holder.downloadIcon.setVisibility(View.GONE);
                FadeAnimator.setVisibilityAnimated(holder.downloadProgress, View.VISIBLE);
            }
        }
    }

    private void onDownloadClick(String serverId, SourceSheet sheet, View view) {
        if (AppHelper.isRestricted(context)) return;

        // The download picker opens only when removeDownload returns false.
        if (!downloadController.removeDownload(context, serverId, null)) {
            sheet.showMode(SourceSheet.ActionMode.DOWNLOAD);
        }
    }

    /**
     * The tapped view is not used; the sheet only opens in play mode.
     */
    private static void onPlayClick(SourceSheet sheet, View view) {
        sheet.showMode(SourceSheet.ActionMode.PLAY);
    }

    /**
     * Used by playNextEpisode, whose episode fields are already set, so only PLAY is handled and
     * any other mode does nothing.
     */
    private void onPlayAction(SourceSheet.ActionMode mode, String sourceName, String sourceId, List<String> files, BottomSheetDialog sheet) {
        if (mode == SourceSheet.ActionMode.PLAY) {
            playVideo(sourceName, sourceId, files, sheet);
        }
    }

    /**
     * Control goes through the ad manager's callback: onAdStarted only shows a notice, and
     * onProceed looks up the saved watch entry for the show's url and hands it to saveAndPlay.
     */
    private void playVideo(String sourceName, String sourceId, List<String> files, BottomSheetDialog sheet) {
        RewardedAdManager manager = RewardedAdManager.getInstance();
        RewardedAdManager.AdCallback adCallback = new RewardedAdManager.AdCallback() {
            @Override
            public void onAdStarted() {
                Toast.makeText(context, context.getString(AppResources.StringIds.rewarded_ad_notice), Toast.LENGTH_LONG).show();
            }

            @Override
            @OptIn(markerClass = UnstableApi.class)
            public void onProceed() {
                ContinueWatching provider = new ContinueWatching(context);
                provider.findItem(videoInfo.get("url"), map -> saveAndPlay(sheet, files, sourceName, sourceId, map));
            }

            private void saveAndPlay(BottomSheetDialog sheet, List<String> files, String sourceName, String sourceId, HashMap<String, String> map) {
                if (sheet.isShowing()) {
                    sheet.dismiss();
                }
                // Gathers everything the player screen needs into one string map: show fields from
                // videoInfo, the chosen source, the episode and season fields and the whole
                // episode list as JSON.
                HashMap<String, String> data = new HashMap<>();
                data.put("type_cw", "tv");
                data.put("vtt", new Gson().toJson(files));
                data.put("type", videoInfo.get("type"));
                data.put("year", videoInfo.get("year"));
                data.put("poster", videoInfo.get("poster"));
                data.put("title", videoInfo.get("title"));
                data.put("url", videoInfo.get("url"));
                data.put("referer", sourceName);
                data.put("video", sourceId);
                data.put("episode_number", episodeNumber);
                data.put("episode_name", episodeName);
                data.put("season_number", seasonNumber);
                data.put("episode_int", episodeInt);
                data.put("season_int", seasonInt);
                data.put("cwData", new Gson().toJson(map));
                data.put("episodes_map", new Gson().toJson(episodes));
                // Resumes only when the saved entry matches both the chosen episode and season.
                // Example: saved episode "4", season "1" with episodeInt "4" and seasonInt "1"
                // adds seekTo from the saved position; any other pair adds no seekTo key.
                if (!map.isEmpty()) {
                    if (Objects.equals(map.get("episode"), episodeInt)) {
                        if (Objects.equals(map.get("season"), seasonInt)) {
                            data.put("seekTo", map.get("position"));
                        }
                    }
                }
                AppHelper.savePlayerData(context, data);
                context.startActivity(new Intent(context, VideoPlayerActivity.class));
                // When the adapter lives inside a player screen, the new screen is started first,
                // then the current player is released and its activity finished so the two do not
                // keep playing.
                if (context instanceof VideoPlayerActivity) {
                    if (playerController != null) {
                        playerController.release();
                    }
                    if (!((VideoPlayerActivity) context).isFinishing()) {
                        ((VideoPlayerActivity) context).finish();
                    }
                }
            }
        };

        // With no ad manager yet, initVungle is called and playback goes on at once without an ad.
        if (manager == null) {
            ApplicationClass.initVungle(context.getApplicationContext());
            adCallback.onProceed();
            return;
        }
        manager.showAd(adCallback);
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    public void onBindViewHolder(ServerTvViewHolder holder, int position) {
        final String poster = episodes.get(position).get("poster");
        final String episodeNumber = episodes.get(position).get("number");
        final String episodeName = episodes.get(position).get("name");
        final String serverId = episodes.get(position).get("request_server_tv");
        // The bind-time position, used for the progress marker and for the episode index saved on
        // play; the download observers instead read the holder's current position.
        final int episodeIndex = position;

        com.bumptech.glide.Glide.with(context).load(poster).into(holder.posterView);
        holder.numberView.setText(episodeNumber);
        holder.nameView.setText(episodeName);
        bindProgress(position, holder);

        // A new sheet per bind whose callback captures this row's number, name, serverId and
        // index.
        SourceSheet sheet = new SourceSheet(context, SourceSheet.SheetType.SERVER_TV, serverKey, serverId, episodeName, episodeNumber, (mode, sourceName, sourceId, files, dialog) -> {
            handleAction(episodeNumber, serverId, holder, episodeIndex, episodeName, mode, sourceName, sourceId, files, dialog);
        });

        if (downloadController != null) {
            // Observers are registered under this row's serverId; the update methods check the
            // holder's current row before changing it.
            downloadController.setListeners(serverId,
                    state -> updateDownloadState(holder, serverId, state),
                    progress -> updateDownloadProgress(holder, serverId, progress));

            holder.downloadButton.setOnClickListener(view -> onDownloadClick(serverId, sheet, view));
        } else {
            // Without a DownloadTracker the download button is hidden, since there is nothing to
            // start or remove.
            holder.downloadButton.setVisibility(View.GONE);
        }

        ScaleTouchFeedback.attachFeedback(holder.posterView, view -> onPlayClick(sheet, view));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEpisodes(ArrayList<HashMap<String, String>> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    /**
     * index is parsed as an int in bindProgress and compared as a string in saveAndPlay; number is
     * only passed on in the player data.
     */
    public void setSeason(String index, String number) {
        this.seasonInt = index;
        this.seasonNumber = number;
    }

    @Override
    @NonNull
    public ServerTvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServerTvViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutIds.item_server_tv, parent, false));
    }

    /**
     * Reads the current episode's index from videoInfo and plays the next row, e.g. "3" selects
     * row 4. The season fields are left as they are, and a missing "episode_int" or a current last
     * row makes this method throw.
     */
    public void playNextEpisode() {
        int episodeIndex = Integer.parseInt(Objects.requireNonNull(videoInfo.get("episode_int")));
        int nextIndex = episodeIndex + 1;

        episodeInt = String.valueOf(nextIndex);
        episodeNumber = episodes.get(nextIndex).get("number");
        episodeName = episodes.get(nextIndex).get("name");

        SourceSheet sheet = new SourceSheet(context, SourceSheet.SheetType.SERVER_TV, serverKey, episodes.get(nextIndex).get("request_server_tv"), episodeName, episodeNumber, (mode, sourceName, sourceId, files, dialog) -> onPlayAction(mode, sourceName, sourceId, files, dialog));
        sheet.showMode(SourceSheet.ActionMode.PLAY);
    }
}
