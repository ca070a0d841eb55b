/*
 * Keeps an in-memory map from a media id to the latest Media3 Download for it, and answers state,
 * progress, listing and playback queries from that map. The map is filled from the
 * DownloadManager's index in the constructor and then kept current by a listener registered on the
 * manager. When a DownloadListener is set, that listener's callbacks post a change notice for the
 * id to the main thread. Each entry is keyed by the url value of the small map encoded into the
 * request data, which startDownload fills with the media item's mediaId, so every lookup uses that
 * id. Adding and removing downloads go through the app's DownloadService rather than through the
 * manager directly.
 */
package com.nordano.android.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;

import app.res.AppResources;

import com.nordano.android.util.LinkParser;
import com.nordano.android.util.PlayerSettingsUtil;
import com.nordano.android.util.ui.dialog.ActionDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@link DownloadTracker2} helps manage downloads in a Media3 application.
 * It tracks download states, handles download operations, and manages download listeners.
 */
@OptIn(markerClass = UnstableApi.class)
public class DownloadTracker2 {

    /**
     * Listener interface for receiving download state updates.
     */
    public interface DownloadListener {
        /**
         * Receives the media id whose download changed; removals are reported here too, so
         * implementations should query the state again rather than assume progress changed.
         */
        void onDownloadChanged(String videoId);
    }

    /**
     * Callback interface for handling completion events, such as removal completion.
     */
    public interface CompletionCallback {
        /**
         * Runs once a remove command has been sent to the service, not once the removal has
         * actually finished.
         */
        void onComplete();
    }

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Media id to latest Download; onDownloadChanged replaces entries and onDownloadRemoved
     * deletes them.
     */
    private final HashMap<String, Download> downloads;
    private final DownloadIndex downloadIndex;
    /**
     * Single optional listener: setting one replaces the previous one, and null stops
     * notifications.
     */
    private DownloadListener listener;

    public DownloadTracker2(
            Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        downloads = new HashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        // From here on, the listener keeps the map current; loadDownloadIndex adds the downloads
        // that already existed before this tracker was created.
        downloadManager.addListener(new DownloadStateListener());
        loadDownloadIndex();
    }

    /**
     * Listener for download state changes.
     */
    private class DownloadStateListener implements DownloadManager.Listener {
        @Override
        public void onDownloadRemoved(@NonNull DownloadManager downloadManager, Download download) {
            // Decodes the request data back into its key-value map to recover the id the entry is
            // stored under.
            String videoId = LinkParser.decode(Util.fromUtf8Bytes(download.request.data)).get("url");
            downloads.remove(videoId);
            if (listener != null) {
                // Posted to the main looper so the listener can update views.
                new Handler(Looper.getMainLooper()).post(() -> notifyDownloadRemoved(videoId));
            }
        }

        @Override
        public void onDownloadChanged(@NonNull DownloadManager downloadManager,
                      @NonNull Download download, @Nullable Exception exception) {
            String videoId = LinkParser.decode(Util.fromUtf8Bytes(download.request.data)).get("url");
            // Download objects are immutable snapshots, so the entry has to be replaced on every
            // change to reflect new progress or state.
            downloads.put(videoId, download);
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> notifyDownloadChanged(videoId));
            }
        }

        /**
         * A removal reaches the listener through the same onDownloadChanged call; the id has
         * already left the map, so getDownloadState then returns STATE_NONE.
         */
        private void notifyDownloadRemoved(String videoId) {
            listener.onDownloadChanged(videoId);
        }

        private void notifyDownloadChanged(String videoId) {
            listener.onDownloadChanged(videoId);
        }
    }

    /**
     * Sets the download state listener.
     *
     * @param listener The listener to be set.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the percentage of download completion for a given video identifier.
     *
     * @param videoId Identifier of the video.
     * @return The percentage of download completion.
     */
    public float getDownloadPercent(String videoId) {
        Download download = downloads.get(videoId);
        if (download != null && download.state == Download.STATE_DOWNLOADING) {
            // getPercentDownloaded can return C.PERCENTAGE_UNSET (-1) while the total size is
            // unknown; any other state, or an unknown id, gives 0.
            return download.getPercentDownloaded();
        }
        return 0;
    }

    /**
     * Returns the state of download for a given video identifier.
     *
     * @param videoId Identifier of the video.
     * @return The state of the download.
     */
    public int getDownloadState(String videoId) {
        // Queued, stopped, failed, removing and restarting downloads all return STATE_NONE, like
        // an id with no download; for example a download in STATE_QUEUED returns 0.
        Download download = downloads.get(videoId);
        if (download != null) {
            if (download.state == Download.STATE_COMPLETED) {
                return DownloadConfig.STATE_COMPLETED;
            } else if (download.state == Download.STATE_DOWNLOADING) {
                return DownloadConfig.STATE_DOWNLOADING;
            }
        } else {
            return DownloadConfig.STATE_NONE;
        }
        return DownloadConfig.STATE_NONE;
    }

    /**
     * Returns a list of hashmaps containing video data for completed downloads.
     *
     * @return List of completed downloads.
     */
    public ArrayList<HashMap<String, String>> getCompletedDownloads() {
        // Builds a new list on each call from completed entries only; each element holds just the
        // decoded title and url, in no set order because the source is a HashMap.
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        for (Download value : downloads.values()) {
            if (value != null) {
                if (value.state == Download.STATE_COMPLETED) {
                    HashMap<String, String> linkParsed = LinkParser
                            .decode(Util.fromUtf8Bytes(value.request.data));
                    // Double-brace initialization creates an anonymous HashMap subclass for each
                    // element.
                    result.add(new HashMap<String, String>() {{
                        put(DownloadConfig.KEY_TITLE, linkParsed.get(DownloadConfig.KEY_TITLE));
                        put(DownloadConfig.KEY_URL, linkParsed.get(DownloadConfig.KEY_URL));
                    }});
                }
            }
        }
        return result;
    }

    /**
     * Returns a MediaItem corresponding to a completed download.
     *
     * @param videoId Identifier of the video.
     * @return MediaItem for the completed download, or null if not found.
     */
    public MediaItem getMediaItem(String videoId) {
        // The custom cache key, mime type and stream keys must match the ones used while
        // downloading, or playback would not find the cached data or would read tracks that were
        // never cached. Returns null unless the download has completed.
        Download download = downloads.get(videoId);
        if (download != null && download.state == Download.STATE_COMPLETED) {
            return MediaItem.fromUri(download.request.uri).buildUpon()
                    .setCustomCacheKey(download.request.customCacheKey)
                    .setMimeType(download.request.mimeType)
                    .setStreamKeys(download.request.streamKeys).build();
        }
        return null;
    }

    /**
     * Removes a download in progress, or asks for confirmation before removing a completed one.
     *
     * @param videoId Identifier of the video.
     * @return Whether a removal was started or offered.
     */
    public boolean removeDownload(Context context, String videoId, @Nullable CompletionCallback callback) {
        // An unknown id or a failed download returns false and changes nothing.
        Download download = downloads.get(videoId);
        if (download != null) {
            // Unfinished downloads, such as queued, downloading or stopped ones, are removed at
            // once without asking, and the callback runs right after the command is sent.
            if (download.state != Download.STATE_FAILED
                    && download.state != Download.STATE_COMPLETED) {
                // The service command uses the stored application context, while the dialog below
                // uses the caller's context, which must be able to show a dialog.
                androidx.media3.exoplayer.offline.DownloadService.sendRemoveDownload(
                        this.context,
                        DownloadService.class,
                        download.request.id,
                        /* foreground= */ false);
                if (callback != null)
                    callback.onComplete();
                return true;
            }
            if (download.state == Download.STATE_COMPLETED) {
                // Here true means the dialog was shown, not that anything was removed; removal and
                // the callback happen only if the user confirms.
                new ActionDialog(context)
                        .setMessage(this.context.getString(AppResources.StringIds.removeDownloadMessage))
                        .setTitle(this.context.getString(AppResources.StringIds.removeDownloadTitle))
                        .setPositiveButton(this.context.getString(AppResources.StringIds.remove),
                                () -> sendRemoveDownload(download, callback))
                        .setNegativeButton(this.context.getString(AppResources.StringIds.cancel), null)
                        .show();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the downloading process for the given media item, or removes its existing download.
     *
     * @param mediaItem Media item to be downloaded.
     */
    public void startDownload(MediaItem mediaItem) {
        // Works as a toggle on mediaId: a download that exists and has not failed is removed,
        // while a missing or failed one is prepared and started again.
        Download download = downloads.get(mediaItem.mediaId);
        if (download != null && download.state != Download.STATE_FAILED) {
            androidx.media3.exoplayer.offline.DownloadService.sendRemoveDownload(
                    context,
                    DownloadService.class,
                    download.request.id,
                    /* foreground= */ false);
        } else {
            // Prepared with the HTTP factory given to the constructor, so the media is loaded over
            // the network with the stored headers.
            DownloadHelper downloadHelper =
                    DownloadHelper.forMediaItem(
                            context,
                            mediaItem,
                            DownloadConfig.createRenderersFactory(context),
                            dataSourceFactory);

            // Posted to the main looper so the toast can show even when this method runs on a
            // background thread.
            new Handler(Looper.getMainLooper())
                    .post(() -> Toast.makeText(
                            context,
                            context.getString(AppResources.StringIds.downloadStarting),
                            Toast.LENGTH_LONG
                    ).show());

            downloadHelper.prepare(
                    new DownloadHelper.Callback() {

                        @Override
                        public void onPrepared(@NonNull DownloadHelper downloadHelper) {
                            // For each period, the default track choices are cleared and replaced
                            // by parameters built from the download quality setting, so only
                            // tracks matching that setting are fetched.
                            for (int p = 0; p < downloadHelper.getPeriodCount(); p++) {
                                downloadHelper.clearTrackSelections(p);
                                downloadHelper.addTrackSelection(p, PlayerSettingsUtil
                                        .createTrackSelectionParameters(
                                                context,
                                                PlayerSettingsUtil
                                                        .getDownloadQuality(context)
                                        ));
                            }
                            HashMap<String, String> requestData = new HashMap<>();
                            CharSequence mediaItemTitle = mediaItem.mediaMetadata.title;
                            // A null title is stored as an empty string, so the encoded data
                            // always carries both keys.
                            requestData.put(DownloadConfig.KEY_TITLE, mediaItemTitle != null ? mediaItemTitle.toString() : "");
                            // The media id goes under the url key; the listener and
                            // loadDownloadIndex decode this same entry as the map key, so the two
                            // must stay in step.
                            requestData.put(DownloadConfig.KEY_URL, mediaItem.mediaId);
                            String data = LinkParser.encode(requestData);
                            // The encoded map is attached as the request's data bytes and is
                            // stored with the download in the index.
                            DownloadRequest request = downloadHelper.getDownloadRequest(Util.getUtf8Bytes(data));

                            // The false argument asks the service to start without running as a
                            // foreground service.
                            androidx.media3.exoplayer.offline.DownloadService.sendAddDownload(
                                    context, DownloadService.class, request, false);

                            // Released once the request is built, because the helper holds media
                            // resources; the error path releases it too.
                            downloadHelper.release();
                        }

                        @Override
                        public void onPrepareError(@NonNull DownloadHelper downloadHelper, @NonNull IOException e) {
                            // Uses the Toast.makeText overload that takes a string resource id.
                            Toast.makeText(
                                    context,
                                    AppResources.StringIds.downloadPrepareFailed,
                                    Toast.LENGTH_LONG
                            ).show();
                            downloadHelper.release();
                        }
                    });
        }
    }

    /**
     * Runs from the confirmation dialog's positive button; the callback fires right after the
     * command is sent.
     */
    private void sendRemoveDownload(Download download, @Nullable CompletionCallback callback) {
        androidx.media3.exoplayer.offline.DownloadService.sendRemoveDownload(
                this.context,
                DownloadService.class,
                download.request.id,
                /* foreground= */ false);
        if (callback != null)
            callback.onComplete();
    }

    private void loadDownloadIndex() {
        // try-with-resources closes the cursor; on an IOException the scan stops and the map keeps
        // the entries read before it.
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            HashMap<String, String> linkParsed;
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                linkParsed = LinkParser
                        .decode(Util.fromUtf8Bytes(download.request.data));
                // The literal key "url" has the same value as DownloadConfig.KEY_URL.
                downloads.put(linkParsed.get("url"), download);
            }
        } catch (IOException ignored) {
        }
    }
}
