/*
 * Exposes one app-wide tracker that sits between screens and DownloadTracker2. It registers itself
 * as that tracker's listener, keeps at most one state listener and one progress listener per
 * download id, and starts the download service when it is first created. State changes arrive in
 * onDownloadChanged, which reports the new state and, while a download is in STATE_DOWNLOADING,
 * polls its percentage once a second on the main thread until the state changes. startDownload
 * builds the media item and starts it either from the rewarded ad's onProceed or immediately when
 * no ad manager exists.
 */
package com.nordano.android.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.UnstableApi;

import com.nordano.android.util.ad.RewardedAdManager;
import com.nordano.android.util.miscellaneous.ApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

@OptIn(markerClass = UnstableApi.class)
public class DownloadTracker implements DownloadTracker2.DownloadListener {
    
    public interface StateListener {
        void onStateChanged(int state);
    }
    
    public interface ProgressListener {
        void onProgress(float percentage);
    }
    
    /**
     * Source of states, percentages and stored downloads; every query in this class goes through
     * it.
     */
    private final DownloadTracker2 downloadTracker;
    
    // Hash maps for callbacks
    private final HashMap<String, StateListener> stateListeners;
    /**
     * Both listener maps are keyed by download id, so a second setListeners call for the same id
     * replaces the earlier listener.
     */
    private final HashMap<String, ProgressListener> progressListeners;
    
    // Handler for progress updates
    private final Handler handler;
    /**
     * Polling runnable per download id, kept so it can later be removed from the handler's queue;
     * at most one exists per id.
     */
    private final HashMap<String, Runnable> progressRunnables = new HashMap<>();
    
    /**
     * Created lazily by getInstance and guarded by that method's synchronized modifier.
     */
    private static DownloadTracker instance;
    
    // Constructor
    private DownloadTracker(@NonNull Context context) {
        downloadTracker = DownloadConfig.getDownloadTracker(context);
        // Registering here makes DownloadTracker2 call onDownloadChanged on this instance.
        downloadTracker.setListener(this);
        
        stateListeners = new HashMap<>();
        progressListeners = new HashMap<>();
        handler = new Handler(Looper.getMainLooper());
    
        try {
            androidx.media3.exoplayer.offline.DownloadService.start(context, DownloadService.class);
        } catch (IllegalStateException e) {
            // Fall back to starting it as a foreground service
            androidx.media3.exoplayer.offline.DownloadService.startForeground(context, DownloadService.class);
        }
    }
    
    // Singleton getInstance method
    public synchronized static DownloadTracker getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is passed, so the singleton keeps no activity alive.
            instance = new DownloadTracker(context.getApplicationContext());
        }
        return instance;
    }
    
    // Private method to start progress updates for a specific downloadId
    private void startProgressUpdates(String downloadId) {
        var progressListener = progressListeners.get(downloadId);
        if (progressListener == null) return;
        
        // Removing any earlier runnable first keeps a single poll per id, even when
        // onDownloadChanged and setListeners both start one.
        stopProgressUpdates(downloadId);
        
        var progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run reports the percentage and re-posts itself 1000 ms later. The first
                // state other than STATE_DOWNLOADING ends the loop, so polling resumes only after
                // a later onDownloadChanged or setListeners call.
                if (downloadTracker.getDownloadState(downloadId) == DownloadConfig.STATE_DOWNLOADING) {
                    var percentage = downloadTracker.getDownloadPercent(downloadId);
                    progressListener.onProgress(percentage);
                    handler.postDelayed(this, 1000);
                } else {
                    stopProgressUpdates(downloadId);
                }
            }
        };
        
        progressRunnables.put(downloadId, progressRunnable);
        // The first report runs on the next pass of the main loop rather than a second later.
        handler.post(progressRunnable);
    }
    
    // Private method to stop progress updates for a specific downloadId
    private void stopProgressUpdates(String downloadId) {
        Runnable progressRunnable = progressRunnables.remove(downloadId);
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }
    
    @Override
    public void onDownloadChanged(String downloadId) {
        int downloadState = downloadTracker.getDownloadState(downloadId);
        
        // Notify state listener
        StateListener stateListener = stateListeners.get(downloadId);
        if (stateListener != null) stateListener.onStateChanged(downloadState);
        
        // Start progress updates while the download is in state 1
        if (downloadState == DownloadConfig.STATE_DOWNLOADING) {
            startProgressUpdates(downloadId);
        }
    }
    
    public ArrayList<HashMap<String, String>> getDownloads() {
        return downloadTracker.getCompletedDownloads();
    }
    
    public MediaItem getDownload(String downloadId) {
        return downloadTracker.getMediaItem(downloadId);
    }
    
    /**
     * Drops all listeners and pending polls but leaves DownloadTracker2 and the downloads
     * untouched. onDownloadChanged still fires afterwards and simply finds no listeners.
     */
    public void clearAll() {
        // Stop all progress updates
        for (Runnable progressRunnable : progressRunnables.values()) {
            handler.removeCallbacks(progressRunnable);
        }
        progressRunnables.clear();
        
        stateListeners.clear();
        progressListeners.clear();
    }
    
    public boolean removeDownload(Context context, String downloadId,
                                  @Nullable DownloadTracker2.CompletionCallback callback) {
        return downloadTracker.removeDownload(context, downloadId, callback);
    }
    
    public void setListeners(String downloadId,
                             @Nullable StateListener stateListener,
                             @Nullable ProgressListener progressListener) {
        if (stateListener != null) {
            stateListeners.put(downloadId, stateListener);
            // The new listener hears the current state at once, without waiting for the next
            // change.
            stateListener.onStateChanged(downloadTracker.getDownloadState(downloadId));
        }
        
        if (progressListener != null) {
            progressListeners.put(downloadId, progressListener);
            // Start progress updates if the download is in state 1
            int state = downloadTracker.getDownloadState(downloadId);
            if (state == DownloadConfig.STATE_DOWNLOADING) {
                startProgressUpdates(downloadId);
            }
        }
    }
    
    public void startDownload(Context context, DownloadConfig.DownloadParams params) {
        // An empty URL, title or media id returns silently; a null one throws
        // NullPointerException.
        if (params.url.isEmpty() || params.title.isEmpty() || params.mediaId.isEmpty()) return;
        
        var rewardedAdManager = RewardedAdManager.getInstance();
        
        var adCallback = new RewardedAdManager.AdCallback() {
            @Override
            public void onAdStarted() {
                // Nothing to show while the ad plays; the download starts in onProceed.
            }

            @Override
            public void onProceed() {
                var media = new MediaItem.Builder()
                        .setUri(params.url)
                        .setMediaId(params.mediaId)
                        .setMediaMetadata(new MediaMetadata.Builder().setTitle(params.title).build())
                        .build();
                
                downloadTracker.startDownload(media);
            }
        };
        // Without an ad manager, the ApplicationClass initializer is called with the application
        // context and the download starts immediately through onProceed.
        if (rewardedAdManager == null) {
            ApplicationClass.initVungle(context.getApplicationContext());
            adCallback.onProceed();
        } else {
            // With an ad manager, the download starts only when it calls onProceed on this
            // callback.
            rewardedAdManager.showAd(adCallback);
        }
    }
}
