/*
 * Reads and writes player and display preferences in SharedPreferences and builds Media3 ExoPlayer
 * components from them. The stored streaming quality feeds createTrackSelectionParameters, and
 * createTrackSelector adds the screen's viewport size on top. createDataSourceFactory sends a user
 * agent from a separate preferences file plus a referer on every HTTP request, and retries failed
 * loads with growing delays. Setters use apply, so later getters in the same process see the new
 * value at once while the disk write happens in the background.
 */
package com.nordano.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import res.R;

import java.util.HashMap;
import java.util.Map;

@OptIn(markerClass = UnstableApi.class)
public final class PlayerSettingsUtil {
  /**
   * Quality levels are stored as plain ints; any value outside 0 to 4 is treated as auto by
   * createTrackSelectionParameters.
   */
  public static final int QUALITY_AUTO = 0;
  public static final int QUALITY_LOW = 1;
  public static final int QUALITY_MEDIUM = 2;
  public static final int QUALITY_HIGH = 3;
  public static final int QUALITY_MAX = 4;
  public static final int CUTOUT_MODE_DEFAULT = 0;
  public static final int CUTOUT_MODE_SHORT_EDGES = 1;

  private PlayerSettingsUtil() {
  }

  @OptIn(markerClass = UnstableApi.class)
  public static DefaultTrackSelector createTrackSelector(Context context) {
    DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Quality limits are built first and the viewport is layered on with buildUpon, so both apply;
    // passing true lets the selector match the screen in either orientation.
    trackSelector.setParameters(createTrackSelectionParameters(context, getStreamingQuality(context))
        .buildUpon()
        .setViewportSize(metrics.widthPixels, metrics.heightPixels, true)
        .build());
    return trackSelector;
  }

  /**
   * Returns the default cutout mode when nothing has been stored yet.
   */
  public static int getCutoutMode(Context context) {
    return context.getSharedPreferences("display_prefs", Context.MODE_PRIVATE)
        .getInt("cutout_mode", CUTOUT_MODE_DEFAULT);
  }

  /**
   * Download quality defaults to medium, unlike streaming quality, which defaults to auto.
   */
  public static int getDownloadQuality(Context context) {
    return context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
        .getInt("download_quality", QUALITY_MEDIUM);
  }

  public static DefaultLoadControl createLoadControl() {
    // Minimum and maximum buffer are both 240000 ms, so the player keeps filling toward four
    // minutes; playback may start once 2500 ms is buffered, and four minutes of back buffer is
    // kept from a keyframe.
    return new DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            240000,
            240000,
            2500,
            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
        .setBackBuffer(240000, true)
        .build();
  }

  public static DefaultMediaSourceFactory createDataSourceFactory(Context context, String referer) {
    Map<String, String> headers = new HashMap<>();
    headers.put(
        "User-Agent",
        context
            .getSharedPreferences("s", Context.MODE_PRIVATE)
            .getString("user_agent", context.getString(R.string.default_user_agent)));
    // A null and an empty referer both give an empty Referer value; the header itself is always
    // sent.
    headers.put("Referer", referer != null && !referer.isEmpty() ? referer : "");

    DefaultHttpDataSource.Factory httpDataSourceFactory =
        new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);

    return new DefaultMediaSourceFactory(context)
        .setDataSourceFactory(httpDataSourceFactory)
        .setLoadErrorHandlingPolicy(
            new DefaultLoadErrorHandlingPolicy() {
              @Override
              public int getMinimumLoadableRetryCount(int dataType) {
                // Applies the same four minimum retries to every data type.
                return 4;
              }

              @Override
              public long getRetryDelayMsFor(@NonNull LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                // Exponential backoff starting at one second, capped at 30 seconds.
                int retryDelayMs = (1 << (loadErrorInfo.errorCount - 1)) * 1000;
                return Math.min(retryDelayMs, 30000);
              }
            });
  }

  @OptIn(markerClass = UnstableApi.class)
  public static TrackSelectionParameters createTrackSelectionParameters(Context context, int quality) {
    TrackSelectionParameters.Builder builder = new TrackSelectionParameters.Builder(context);
    switch (quality) {
      case QUALITY_LOW:
        // Low ignores size limits and picks the lowest bitrate track.
        return builder.setForceLowestBitrate(true).build();
      case QUALITY_MEDIUM:
        // Medium caps video at 1280x720 and 2 Mbps; high uses 1920x1080 and 4 Mbps.
        return builder
            .setMaxVideoSize(1280, 720)
            .setMaxVideoBitrate(2_000_000)
            .build();
      case QUALITY_HIGH:
        return builder
            .setMaxVideoSize(1920, 1080)
            .setMaxVideoBitrate(4_000_000)
            .build();
      case QUALITY_MAX:
        // Max forces the highest bitrate the device supports.
        return builder.setForceHighestSupportedBitrate(true).build();
      case QUALITY_AUTO:
      default:
        return builder.build();
    }
  }

  public static int getStreamingQuality(Context context) {
    return context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
        .getInt("streaming_quality", QUALITY_AUTO);
  }

  public static void setCutoutMode(Context context, int mode) {
    context.getSharedPreferences("display_prefs", Context.MODE_PRIVATE)
        .edit()
        .putInt("cutout_mode", mode)
        .apply();
  }

  public static void setDownloadQuality(Context context, int quality) {
    context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
        .edit()
        .putInt("download_quality", quality)
        .apply();
  }

  /**
   * Affects only selectors created afterwards; a track selector that already exists keeps its
   * parameters.
   */
  public static void setStreamingQuality(Context context, int quality) {
    context.getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
        .edit()
        .putInt("streaming_quality", quality)
        .apply();
  }
}
