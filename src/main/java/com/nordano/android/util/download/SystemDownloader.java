/*
 * Downloads one video file through Android's system DownloadManager into a folder under the public
 * Downloads directory and reports the result with toasts. startDownload registers a broadcast
 * receiver for finished downloads. It then calls prepareAndStart, which builds the file names and
 * the folder and hands enqueuing to a new thread; that thread submits the request and polls its
 * status until the download succeeds, fails or disappears. The downloadId field connects the two
 * paths: the worker thread writes it and the receiver compares incoming broadcasts against it. The
 * context must be an Activity, because both paths cast it to show toasts on the UI thread.
 */
package com.nordano.android.util.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import app.res.AppResources;

import com.nordano.android.util.AppHelper;

import java.io.File;

@Deprecated
public class SystemDownloader {
    private final Context context;
    public static String legacyKey = "7n902v5";
    /**
     * Id returned by enqueue; it stays 0 until then, so an earlier broadcast, or one without the
     * extra (read as -1), never matches.
     */
    private long downloadId;
    /**
     * Set by startDownload after its attempt, whether or not preparation threw.
     */
    private boolean started = false;

    // completion listener
    private final BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get the finished message which has the downloadId
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The receiver gets completion broadcasts for every system download, so only the id
            // this instance enqueued shows the toast; the outer context is cast to Activity, and
            // any other context would throw ClassCastException.
            if (downloadId == id) {
                // Run on UI thread
                ((Activity) SystemDownloader.this.context).runOnUiThread(() -> {
                    showCompleteToast();
                });
            }
        }

        /**
         * Shows a toast message when the download has finished.
         */
        private void showCompleteToast() {
            String message = SystemDownloader.this.context.getResources().getString(AppResources.StringIds.downloadComplete);
            Toast.makeText(SystemDownloader.this.context, message, Toast.LENGTH_LONG).show();
        }
    };

    public SystemDownloader(Context context) {
        this.context = context;
    }

    private void prepareAndStart(String id, String url, String title) {
        try {
            String fileNamePre = AppHelper.sanitizeFileName(title);

            // Used only for the movie case; for example, a title sanitized to Show gives Show
            // followed by the fixed marker and .mp4.
            final String fileName = fileNamePre + "[FromNordaNoApp]" + ".mp4";
            final String safeTitle = AppHelper.sanitizeFileName(title);

            File downloadFolder = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + "/NordaNo Downloads");

            // Created ahead of time, since the request writes into this same path through
            // setDestinationInExternalPublicDir.
            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }

            // Enqueuing and polling run on a new thread because the polling loop blocks until the
            // download ends.
            new Thread(() -> enqueueDownload(id, url, fileName, safeTitle)).start();
        } catch (Exception ignore) {
        }
    }

    private void showFailedToast() {
        Toast.makeText(this.context,
                        this.context.getResources().getString(AppResources.StringIds.downloadFailed),
                        Toast.LENGTH_SHORT)
                .show();
    }

    private void showSuccessToast() {
        Toast.makeText(
                        this.context,
                        this.context.getResources().getString(AppResources.StringIds.downloadSuccessful),
                        Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The id movie means a single file placed directly in the app folder; any other id is treated
     * as an episode in a per-title subfolder, for example id 3 with sanitized title Show gives
     * Show/EP_3 with the marker and .mp4, and the notification title Show:EP_3.
     */
    private void enqueueDownload(String id, String url, String fileName, String safeTitle) {
        DownloadManager.Request request;
        if (id.equals("movie")) {
            // Reads the same preference files and keys as
            // DownloadConfig.createHttpDataSourceFactory, but falls back to a built-in Referer and
            // an empty User-Agent.
            request = new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/NordaNo Downloads/" + fileName)
                    .addRequestHeader(
                            "Referer",
                            context
                                    .getSharedPreferences("web", Context.MODE_PRIVATE)
                                    .getString("referer", "https://eplayvid.net/")
                    )
                    .addRequestHeader(
                            "User-Agent",
                            context
                                    .getSharedPreferences("s", Context.MODE_PRIVATE)
                                    .getString("user_agent", "")
                    )
                    .setTitle(fileName).setDescription("NordaNo")
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);
        } else {
            request = new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/NordaNo Downloads/" + safeTitle + "/EP_" + id + "[FromNordaNoApp]" + ".mp4")
                    .addRequestHeader("Referer", context.getSharedPreferences("web", Context.MODE_PRIVATE).getString("referer", "https://eplayvid.net/"))
                    .addRequestHeader("User-Agent", context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("user_agent", ""))
                    .setTitle(safeTitle + ":" + "EP_" + id).setDescription("NordaNo")
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Written on this worker thread and read by the receiver on the main thread.
        this.downloadId = manager.enqueue(request);
        boolean isDone = false;
        // poll the download status until it succeeds, fails or is removed
        while (!isDone) {
            // Each pass queries this id again; pending and paused states match no case, so the
            // loop keeps going.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(this.downloadId);
            Cursor cursor = manager.query(query);
            if (cursor.moveToFirst()) {
                switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    case DownloadManager.STATUS_RUNNING: {
                        long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (totalBytes >= 0) {
                            cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        }
                        break;
                    }
                    // Success and failure each post a toast to the UI thread and end the loop; the
                    // completion receiver can show its own toast for the same download as well.
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        ((Activity) this.context).runOnUiThread(this::showSuccessToast);
                        isDone = true;
                        break;
                    }
                    case DownloadManager.STATUS_FAILED: {
                        ((Activity) this.context).runOnUiThread(this::showFailedToast);
                        isDone = true;
                        cursor.close();
                        break;
                    }
                }
            } else {
                // No row means the download was removed, e.g. cancelled from its notification.
                isDone = true;
            }
            // Closed on every pass, including when no row was found.
            cursor.close();
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    /**
     * Registers the receiver before enqueuing so the completion broadcast can't be missed; each
     * call registers it again.
     */
    public void startDownload(String id, String url, String title) {
        // register download completion receiver
        context.registerReceiver(completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        try {
            prepareAndStart(id, url, title);
        } catch (Exception ignored) {
        }
        this.started = true;
    }

    public void unregisterCompletionReceiver() {
        // Call only after startDownload on the same instance, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        this.context.unregisterReceiver(this.completionReceiver);
    }
}
