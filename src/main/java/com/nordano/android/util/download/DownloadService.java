/*
 * Runs downloads as a Media3 foreground service. The constructor names the foreground notification
 * id and channel. getDownloadManager hands the library the manager from DownloadConfig, with a
 * listener attached that posts a separate notification for each download that completes or fails.
 * getForegroundNotification builds the ongoing progress notification from the current download
 * list, and getScheduler lets the platform job scheduler resume work under JOB_ID. The foreground
 * notification uses id 1, while the per-download notifications start at 2 and count upward, so the
 * two never share an id.
 */
package com.nordano.android.util.download;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.util.NotificationUtil;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.R;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;
import androidx.media3.exoplayer.scheduler.Scheduler;

import app.res.AppResources;
import com.nordano.android.util.LinkParser;

import java.util.List;

@OptIn(markerClass = UnstableApi.class)
public class DownloadService extends androidx.media3.exoplayer.offline.DownloadService {
    /**
     * Id of the ongoing progress notification. DownloadNotificationListener starts counting at 2,
     * so completed or failed notices never replace it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int JOB_ID = 1;
    
    /**
     * Arguments in order: foreground notification id, the library's default refresh interval,
     * channel id, channel name resource, and 0 for the channel description resource.
     */
    public DownloadService() {
        super(NOTIFICATION_ID,
              DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
              "download_channel",
              R.string.exo_download_notification_channel_name,
              0);
    }
    
    @NonNull
    @Override
    protected DownloadManager getDownloadManager() {
        DownloadManager manager = DownloadConfig.getDownloadManager(/* context= */ this);
        DownloadNotificationHelper notificationHelper = DownloadConfig.getNotificationHelper(/* context= */ this);
        
        // Every call of this method adds another DownloadNotificationListener to the manager, each
        // with its own id counter starting at 2.
        manager.addListener(
                new DownloadNotificationListener(
                    /* context= */ this, notificationHelper,
                    2));
        return manager;
    }
    
    @NonNull
    @Override
    protected Notification getForegroundNotification(
            @NonNull List<Download> downloads, int notMetRequirements) {
        // Unweighted mean of the per-download percentages: downloads at 40 and 80 show 60,
        // whatever their sizes. A download whose percentage is still unknown counts as 0.
        float totalPercentage = 0;
        for (Download download : downloads) {
            if (download.getPercentDownloaded() != C.PERCENTAGE_UNSET) totalPercentage += download.getPercentDownloaded();
        }
        
        // With an empty list the mean is 0 instead of a division by zero.
        float averagePercentage = !downloads.isEmpty()
                ? totalPercentage / downloads.size() : 0.0f;
        // The message takes three arguments: the download count, the singular or plural word
        // chosen by that count, and the mean percentage. For example, two downloads at 40 and 80
        // pass 2, the plural word and 60.0.
        return DownloadConfig.getNotificationHelper(/* context= */this)
                .buildProgressNotification(/* context= */this,
                                android.R.drawable.stat_sys_download,
                                /* contentIntent= */null,
                                /* message= */getString(
                                                AppResources.StringIds.downloadProgress,
                                                /* args...= */downloads.size(),
                                                getString(
                                                        downloads.size() == 1
                                                                ? AppResources.StringIds.downloadSingular
                                                                : AppResources.StringIds.downloadPlural),
                                                averagePercentage),
                                downloads,
                                notMetRequirements);
    }
    
    @Override
    protected Scheduler getScheduler() {
        // Job id 1 identifies this service's scheduled job, so the platform scheduler can restart
        // downloads once their requirements are met.
        return new PlatformScheduler(/* context= */this, JOB_ID);
    }
    
    /**
     * Turns each download's move into the completed or failed state into its own system
     * notification, titled from the download request's data.
     */
    private static final class DownloadNotificationListener
    implements DownloadManager.Listener {
        
        private final Context appContext;
        private final DownloadNotificationHelper notificationHelper;
        
        /**
         * Id for the next notification. It is incremented after every post, so earlier notices are
         * not overwritten.
         */
        private int nextNotificationId;
        
        public DownloadNotificationListener(
                Context context,
                DownloadNotificationHelper notificationHelper,
                int firstNotificationId) {
            // Keeps the application context, so the listener holds no reference to the service
            // instance.
            appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }
        
        @Override
        public void onDownloadChanged(@NonNull DownloadManager downloadManager,
                                      Download download,
                                      @Nullable Exception finalException) {
            Notification notification;
            if (download.state == Download.STATE_COMPLETED) {
                // The title is the "title" entry of LinkParser.decode, applied to the request's
                // custom data read as UTF-8 text.
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                        /* context= */appContext,
                                        android.R.drawable.stat_sys_download_done,
                                        /* contentIntent= */null,
                                        (String) LinkParser.decode(Util.fromUtf8Bytes(download.request.data))
                                                .get("title"));
            } else if (download.state == Download.STATE_FAILED) {
                notification =
                        notificationHelper.buildDownloadFailedNotification(/* context= */appContext,
                                android.R.drawable.stat_notify_error,
                                /* contentIntent= */null,
                                (String) LinkParser.decode(Util.fromUtf8Bytes(download.request.data))
                                        .get("title"));
            } else {
                // Any other state posts nothing and consumes no notification id.
                return;
            }
            NotificationUtil.setNotification(appContext, nextNotificationId++, notification);
        }
    }
}
