/*
 * Builds and holds the Media3 objects that offline downloading needs, each created lazily and then
 * kept for the rest of the process: one database provider, one SimpleCache over the download
 * directory, one DownloadManager, the notification helper and the DownloadTracker2. Every accessor
 * is a static synchronized method, so they all share the class lock and each object is created at
 * most once, even when called from several threads. Objects are created in dependency order: the
 * manager needs the database provider, the cache and an HTTP data source factory, and the cache
 * needs the directory and that same provider. Downloaded media is read back through the read-only
 * cache data source factory.
 */
package com.nordano.android.util.download;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;

import app.res.AppResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Utility class for managing Media3 download-related configurations and actions.
 */
@UnstableApi
public final class DownloadConfig {

    /**
     * Sentinel for unknown progress; -1 lies outside the 0 to 100 range of a download percentage.
     */
    public static final float UNSET_PROGRESS = -1.0F;
    /**
     * Keys of the small map encoded into each DownloadRequest's data; the url entry holds the
     * media id that DownloadTracker2 uses as its lookup key.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String CHANNEL_ID = "download_channel";
    /**
     * Simplified states returned by DownloadTracker2.getDownloadState; every Media3 state other
     * than downloading or completed maps to STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_COMPLETED = 2;
    private static final String DOWNLOAD_DIR_NAME = "downloads";
    /**
     * Each of these is assigned only inside a synchronized method after a null check and is never
     * reset.
     */
    private static DownloadManager downloadManager;
    private static DatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DataSource.Factory cacheDataSourceFactory;
    private static File downloadDirectory;
    private static DownloadNotificationHelper notificationHelper;
    private static DownloadTracker2 downloadTracker;

    private DownloadConfig() {}

    /**
     * Provides a renderers factory used when preparing downloads.
     */
    @OptIn(markerClass = UnstableApi.class)
    public static RenderersFactory createRenderersFactory(Context context) {
        // Uses the application context so the factory keeps no reference to an Activity;
        // DownloadHelper uses the renderers' capabilities when choosing which tracks it can
        // download.
        return new DefaultRenderersFactory(context.getApplicationContext());
    }

    /**
     * Builds the manager only on the first call; later calls do nothing, so callers run this
     * before reading the downloadManager field.
     */
    private static synchronized void initDownloadManager(Context context) {
        if (downloadManager == null) {
            // Shares the database provider and cache with the rest of this class, so data the
            // manager downloads is the same data the cache data source factory reads.
            downloadManager = new DownloadManager(
                    context,
                    getDatabaseProvider(context),
                    getDownloadCache(context),
                    createHttpDataSourceFactory(context),
                    Executors.newFixedThreadPool(32)
            );
            // At most three downloads run at once; further requests stay queued until one
            // finishes.
            downloadManager.setMaxParallelDownloads(3);
        }
    }

    /**
     * Creates a new {@link DefaultDataSource.Factory} that sends the stored User-Agent and Referer headers.
     */
    public static synchronized DataSource.Factory createHttpDataSourceFactory(Context context) {
        context = context.getApplicationContext();
        // Preferences are read on every call, and the header map is not changed once the factory
        // is built, so an earlier factory, such as the manager's or the cached one below, keeps
        // the headers from its own creation.
        SharedPreferences contextPref = context.getSharedPreferences("s", Context.MODE_PRIVATE);
        SharedPreferences webPreferences = context.getSharedPreferences("web", Context.MODE_PRIVATE);

        // request headers for downloads
        Map<String, String> requestProperties = new HashMap<>();
        // Without a stored user agent, the default from the app's string resources is sent.
        requestProperties.put(
                "User-Agent",
                contextPref.getString(
                        "user_agent",
                        context.getString(AppResources.StringIds.defaultUserAgent))
        );
        requestProperties.put(
                "Referer",
                webPreferences.getString(
                        "referer",
                        ""
                )
        );

        DefaultHttpDataSource.Factory defaultHttpDataSourceFactory =
                new DefaultHttpDataSource.Factory();
        defaultHttpDataSourceFactory.setDefaultRequestProperties(requestProperties);
        // DefaultDataSource.Factory sends HTTP(S) requests through the configured HTTP factory and
        // also opens local URIs such as files, assets and content URIs.
        return new DefaultDataSource.Factory(context, defaultHttpDataSourceFactory);
    }

    /**
     * Returns a {@link DataSource.Factory} that reads from the download cache.
     */
    public static synchronized DataSource.Factory createCacheDataSourceFactory(Context context) {
        // Built on the first call only, so it keeps the headers stored in preferences at that
        // time.
        if (cacheDataSourceFactory == null) {
            cacheDataSourceFactory =
                    new CacheDataSource.Factory()
                            .setCache(getDownloadCache(context))
                            .setUpstreamDataSourceFactory(createHttpDataSourceFactory(context))
                            .setCacheWriteDataSinkFactory(null)
                            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        return cacheDataSourceFactory;
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            // One provider serves both the cache and the DownloadManager, so both keep their
            // indexes in the same database.
            databaseProvider = new StandaloneDatabaseProvider(context);
        }
        return databaseProvider;
    }

    /**
     * SimpleCache locks its directory, so a second instance over the same folder would fail; the
     * single instance lives here.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory = getDownloadDirectory(context);
            downloadCache = new SimpleCache(
                    downloadContentDirectory,
                    new NoOpCacheEvictor(),
                    getDatabaseProvider(context));
        }
        return downloadCache;
    }

    private static synchronized File getDownloadDirectory(Context context) {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable; the app-private
            // internal files directory is then used.
            downloadDirectory = context.getExternalFilesDir(DOWNLOAD_DIR_NAME);
            if (downloadDirectory == null) {
                downloadDirectory = new File(context.getFilesDir(), DOWNLOAD_DIR_NAME);
            }
        }
        return downloadDirectory;
    }

    /**
     * Returns a {@link DownloadManager}.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        initDownloadManager(context);
        return downloadManager;
    }

    /**
     * Returns a {@link DownloadNotificationHelper}.
     */
    public static synchronized DownloadNotificationHelper getNotificationHelper(Context context) {
        if (notificationHelper == null) {
            // Tied to CHANNEL_ID; on Android 8 and later its notifications appear only if a
            // channel with that id exists.
            notificationHelper = new DownloadNotificationHelper(context, CHANNEL_ID);
        }
        return notificationHelper;
    }

    /**
     * The manager must exist first, because the tracker's constructor registers a listener on it
     * and loads its index; the tracker gets a fresh HTTP factory, so DownloadHelper prepares media
     * from the network rather than from the read-only cache.
     */
    public static synchronized DownloadTracker2 getDownloadTracker(Context context) {
        initDownloadManager(context);
        if (downloadTracker == null) {
            downloadTracker =
                    new DownloadTracker2(
                            context,
                            createHttpDataSourceFactory(context),
                            downloadManager);
        }
        return downloadTracker;
    }

    /**
     * Holds the url, title and media id for one download; the package-private fields are set once
     * in the constructor.
     */
    public static class DownloadParams {
        final String url;
        final String title;
        final String mediaId;

        public DownloadParams(String url, String title, String mediaId) {
            this.url = url;
            this.title = title;
            this.mediaId = mediaId;
        }
    }
}
