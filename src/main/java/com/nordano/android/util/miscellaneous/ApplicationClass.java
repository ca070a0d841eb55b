/*
 * Sets up process-wide services when the app starts. onCreate starts the ad SDK, then registers
 * push notifications with their app id and tap handler, and last chains a crash handler in front
 * of whatever default handler already exists. The ad managers are started only from the SDK's
 * success callback. The crash path turns the throwable into a flat string map, stores it as JSON
 * with a synchronous write, and then passes the crash on.
 */
package com.nordano.android.util.miscellaneous;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.ad.PeriodicAdManager;
import com.nordano.android.util.ad.RewardedAdManager;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.HashMap;

import res.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide setup: ad SDK, push notifications, and a crash handler that stores a report for
 * OpenNordaNo to upload on the next launch.
 */
public class ApplicationClass extends Application {


    /**
     * Registers handleNotification as the tap callback, so a tapped push opens SearchActivity
     * using this Application as the context.
     */
    private void setupOneSignal() {
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        OneSignal.setNotificationOpenedHandler(this::handleNotification);
    }

    /**
     * Static so any caller with a Context can start ads. The four ad managers are initialised only
     * inside onSuccess, one after another, so if SDK init fails none of them is set up.
     */
    public static void initVungle(Context context) {
        VungleAds.init(context, context.getString(R.string.vungle_app_id), new InitializationListener() {
            @Override
            public void onSuccess() {
                RewardedAdManager.initialize(context);
                InterstitialAdManager.init(context);
                PeriodicAdManager.init(context);
                BannerAdManager.init(context);
            }

            @Override
            public void onError(@NonNull VungleError error) {

            }
        });
    }

    @SuppressLint("ApplySharedPref")
    private void setupCrashHandler() {
        // The previous default handler is captured before it is replaced, so handleCrash can still
        // hand the crash to it. It is null when none was installed.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handleCrash(oldHandler, thread, throwable);
        });
    }

    /**
     * Builds the "sn_downloads" channel at default importance with green lights and vibration
     * enabled. NotificationChannel needs API 26 or later.
     */
    @Deprecated
    private void createDownloadsChannel() {
        CharSequence name = "Downloads";
        String description = getString(R.string.download_channel_description);
        String channelId = "sn_downloads";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setVibrationPattern(new long[]{0L});
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Example, with package "com.example.app" and frames Foo.run, java.lang.Thread.run and
     * Bar.load, both Foo and Bar in that package: ACTIVITY_NAME becomes the first matching class,
     * "com.example.app.Foo", and STACK_TRACE becomes
     * "com.example.app.Foo.run()\ncom.example.app.Bar.load()\n". Only the top throwable's frames
     * are read, not its causes. With no match, both values are "".
     */
    @NonNull
    private HashMap<String, String> buildCrashReport(Throwable throwable) {
        String className = "";
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().contains(getPackageName())) {
                className = element.getClassName();
                break;
            }
        }

        StringBuilder crashExceptions = new StringBuilder();
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (element.getClassName().contains(getPackageName())) {
                crashExceptions.append(element.getClassName()).append(".").append(element.getMethodName()).append("()").append("\n");
            }
        }

        HashMap<String, String> crashHashMap = new HashMap<>();
        crashHashMap.put("ANDROID_VERSION", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
        // Fixed version text. Its code 27 matches the version code compared in OpenNordaNo, so the
        // two change together.
        crashHashMap.put("APP_VERSION", "1.6.4 (27)");
        crashHashMap.put("ACTIVITY_NAME", className != null ? className : "");
        crashHashMap.put("ERROR_TYPE", throwable.getClass().getSimpleName());
        crashHashMap.put("ERROR_MESSAGE", throwable.getMessage() != null ? throwable.getMessage() : "");
        crashHashMap.put("STACK_TRACE", crashExceptions.toString());

        return crashHashMap;
    }

    /**
     * All six s_ keys must be present. Any missing key throws JSONException and no activity
     * starts. NEW_TASK is needed because the start comes from an Application context, not an
     * Activity.
     */
    private void handleNotification(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        if (data != null) {
            try {
                startActivity(new Intent(this.getApplicationContext(), SearchActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("notif_type", data.getString("s_type"))
                        .putExtra("notif_year", data.getString("s_year"))
                        .putExtra("notif_poster", data.getString("s_poster"))
                        .putExtra("notif_link", data.getString("s_link"))
                        .putExtra("notif_title", data.getString("s_title"))
                        .putExtra("notif_src_title", data.getString("s_src_title")));
            } catch (JSONException e) {
                // no handle
            }
        }
    }

    /**
     * commit() writes to disk before returning, so the report survives the process ending just
     * after. A single key is used, so a new crash overwrites an earlier report that was never
     * sent. Without a previous handler the process exits with status 1.
     */
    private void handleCrash(Thread.UncaughtExceptionHandler oldHandler, Thread thread, Throwable throwable) {
        SharedPreferences preferences = getSharedPreferences("appCrash", Context.MODE_PRIVATE);
        preferences.edit().putString("appCrash", LinkParser.toJson(buildCrashReport(throwable))).commit();
        if (oldHandler != null) {
            oldHandler.uncaughtException(thread, throwable);
        } else {
            System.exit(1);
        }
    }

    /**
     * Creates a WebView to read its default user agent, which Android allows only on the main
     * thread. It writes the same "s"/"user_agent" pref that ConfigStore writes.
     */
    @Deprecated
    private void storeUserAgent() {
        SharedPreferences sPrefs = getSharedPreferences("s", Context.MODE_PRIVATE);
        sPrefs.edit().putString("user_agent", new WebView(this).getSettings().getUserAgentString()).apply();
    }

    /**
     * The crash handler is installed last, so an exception thrown during ad or push setup is not
     * recorded by it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initVungle(getApplicationContext());
        setupOneSignal();
        setupCrashHandler();
    }
}
