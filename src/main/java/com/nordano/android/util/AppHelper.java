package com.nordano.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.ui.dialog.ActionDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.res.AppResources;

/**
 * Static helpers shared by the activities, fragments and util classes.
 */
public class AppHelper {

    // Parts of the x-api-key, joined by the callers.
    public static String apiKeyPart = "";
    public static String apiKeySegment = "";
    public static String apiKeySegmentA = "";
    public static String updateUrl = "";

    /**
     * The player hand-off store. savePlayerInfo and savePlayerData write it, loadPlayerInfo reads
     * it, so the player activity gets its data without Intent extras.
     */
    private static final String PLAYER_PREFS = "player_info";
    private static final String PLAYER_DATA = "data";

    /**
     * Request code of the notification permission request; InfoActivity and AllActivity handle
     * 154 in onRequestPermissionsResult.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 154;

    private AppHelper() {
    }

    /**
     * Counts the info screen openings in "api"."i" and shows an interstitial every "a_per_info"
     * openings, for non-members ("m"."m" is "no") only. Without an ad manager yet, the ad SDK
     * is initialised and no ad is shown this time.
     */
    public static void countAndShowAd(Activity activity) {
        if (activity.getSharedPreferences("m", Context.MODE_PRIVATE).getString("m", "").equals("no")) {
            SharedPreferences apiPrefs = activity.getSharedPreferences("api", Context.MODE_PRIVATE);
            apiPrefs.edit().putInt("i", apiPrefs.getInt("i", 0) + 1).apply();

            int adFrequency = Integer.parseInt(activity.getSharedPreferences("s", Context.MODE_PRIVATE)
                    .getString("a_per_info", ""));

            if (apiPrefs.getInt("i", 0) % adFrequency == 0) {
                InterstitialAdManager adManager = InterstitialAdManager.getInstance();
                if (adManager == null) {
                    ApplicationClass.initVungle(activity.getApplicationContext());
                } else {
                    adManager.showAd();
                }
            }
        }
    }

    /**
     * The genres offered by the genre picker and the category list, in display order.
     */
    public static List<String> getGenres() {
        return new ArrayList<>(Arrays.asList(
                "Action", "Adventure", "Animation", "Comedy", "Crime", "Documentary",
                "Drama", "Family", "Fantasy", "History", "Horror", "Music", "Mystery",
                "Romance", "Science Fiction", "Thriller", "War", "Western"));
    }

    /**
     * SHA-1 of the app's first signing certificate as uppercase hex pairs joined by colons,
     * Base64-encoded on one line (the same value ApiRequest sends as header "SHA-1"). Empty when
     * hashing fails.
     */
    public static String getSignatureHash(Context context) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            md.update(sigs[0].toByteArray());
            byte[] digest = md.digest();
            StringBuilder signature = new StringBuilder();
            for (byte b : digest) signature.append(String.format("%02X:", b));
            if (signature.length() > 0) signature.setLength(signature.length() - 1);
            return Base64.encodeToString(signature.toString().getBytes(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
            return "";
        }
    }

    /**
     * The path of a URL, without scheme and host ("https://host/movie/x" gives "/movie/x"). It is
     * the part the QR code carries. Empty for a null or path-less URL.
     */
    public static String getUrlPath(String url) {
        if (url == null) return "";
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }

    /**
     * Logged in when the "login" preferences hold status "yes".
     */
    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("status", "").equals("yes");
    }

    public static boolean isNetworkAvailable(Context context) {
        return new ConnectivityChecker(context).isOnline();
    }

    /**
     * True while downloads are held back for want of the notification permission (API 33 and up).
     * From an activity the permission is asked for, as promptNotificationPermission does.
     */
    public static boolean isRestricted(Context context) {
        if (context instanceof Activity) return promptNotificationPermission((Activity) context);
        return needsNotificationPermission(context);
    }

    /**
     * Loads the image at the URL into a drawable. Blocks on the network, so it runs off the UI
     * thread; failures are thrown to the caller.
     */
    public static Drawable loadBitmapDrawable(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return Drawable.createFromStream(in, url);
        }
    }

    /**
     * Asks for the notification permission when it is missing (API 33 and up), with request code
     * 154. Returns true when the request was made, so the caller stops there.
     */
    public static boolean promptNotificationPermission(Activity activity) {
        if (!needsNotificationPermission(activity)) return false;
        ActivityCompat.requestPermissions(activity,
                new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                NOTIFICATION_REQUEST_CODE);
        return true;
    }

    private static boolean needsNotificationPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    /**
     * Replaces the characters a file name cannot hold (\ / : * ? " < > | and control characters)
     * with "_".
     */
    public static String sanitizeFileName(String name) {
        if (name == null) return "";
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /**
     * Player hand-off from InfoActivity (movies). Same store as savePlayerData.
     */
    public static void savePlayerInfo(Context context, HashMap<String, String> data) {
        savePlayerData(context, data);
    }

    /**
     * Stores the data for the next VideoPlayerActivity, which reads it back with loadPlayerInfo.
     */
    public static void savePlayerData(Context context, HashMap<String, String> data) {
        context.getSharedPreferences(PLAYER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(PLAYER_DATA, new Gson().toJson(data))
                .commit();
    }

    /**
     * The data saved last by savePlayerInfo/savePlayerData; empty when none was saved.
     */
    public static HashMap<String, String> loadPlayerInfo(Context context) {
        String json = context.getSharedPreferences(PLAYER_PREFS, Context.MODE_PRIVATE).getString(PLAYER_DATA, "");
        HashMap<String, String> data = json.isEmpty() ? null
                : new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
        return data == null ? new HashMap<>() : data;
    }

    /**
     * Full screen for the player: hides the status and navigation bars. Called before
     * setContentView.
     */
    public static void setFullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shown after a permission was refused: tells the user and offers the app's settings page.
     */
    public static void showSettingsDialog(Activity activity) {
        new ActionDialog(activity)
                .setTitle(activity.getString(AppResources.StringIds.permission_denied_title))
                .setMessage(activity.getString(AppResources.StringIds.permission_denied_dialog_message))
                .setPositiveButton(activity.getString(AppResources.StringIds.open_settings),
                        () -> activity.startActivity(new Intent()
                                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(activity.getString(AppResources.StringIds.cancelButton), null)
                .show();
    }

    public static void showSnackbar(View anchor, String text, int duration) {
        Snackbar.make(anchor, text, duration).show();
    }

    /**
     * The search slug of a query: lower case, with every run of other characters than letters
     * and digits turned into one "-" ("The Matrix!" gives "the-matrix").
     */
    public static String toSlug(String text) {
        return text.trim().toLowerCase()
                .replaceAll("[^\\p{L}\\p{N}]+", "-")
                .replaceAll("^-+|-+$", "");
    }
}
