/*
 * Hosts the main screen, with a toolbar holding search and account items, a bottom navigation bar
 * whose four tabs switch between fragments kept in one map keyed by menu item id, and a container
 * that receives the first tab on a fresh start. onCreate reads several preference files to decide
 * which ad path, premium prompt, status sheet and notification-permission dialog to show. Ad
 * managers are fetched as singletons, and a null one triggers the application-level ad
 * initialization instead of showing anything. The banner is attached five seconds after each
 * resume and detached on pause, and Back sends the user to the home screen rather than finishing
 * this activity.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.util.UnstableApi;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.fragment.HomeFragment;
import com.nordano.android.fragment.OfflineVideosFragment;
import com.nordano.android.fragment.PosterGridFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.BannerAdManager;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.ad.PeriodicAdManager;
import com.nordano.android.util.miscellaneous.ApplicationClass;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.dialog.AnnouncementDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.ui.sheet.StatusSheet;
import app.res.AppResources;

import java.util.HashMap;
import java.util.Objects;

public class AllActivity extends AppCompatActivity {
    /**
     * Tab fragments keyed by bottom-navigation item id, filled in onCreate and read by
     * showFragment. showFragment calls methods on all four entries, so every tab id must be
     * present before a tab is selected.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();
    /**
     * Main-thread handler used only for the delayed banner post, so onPause can cancel a pending
     * post with removeCallbacksAndMessages(null).
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());

    /**
     * Returning false for a multi-pointer event means no view gets it, so once a second finger
     * lands its events are dropped across the whole screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only single-pointer touches are passed on
        return ev.getPointerCount() == 1 && super.dispatchTouchEvent(ev);
    }

    @OptIn(markerClass = UnstableApi.class)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.mainActivity);

        // Back is consumed here instead of finishing the activity: it starts the launcher's home
        // intent, leaving this screen and its fragments in place. An IllegalStateException from
        // startActivity is swallowed.
        getOnBackPressedDispatcher().addCallback(
                this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        try {
                            startActivity(new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_HOME)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        } catch (IllegalStateException e) {
                        }
                    }
                });

        Toolbar toolbar = findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // After setSupportActionBar the support action bar wraps the toolbar, so requireNonNull
        // only guards that call before the title is hidden.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        AppBarLayout appBar = findViewById(AppResources.ViewIds.appBar);
        LinearLayout premiumPrompt = findViewById(AppResources.ViewIds.premiumPrompt);

        // Preference files read here: "s" holds the ad switches and the launch counter, "m" and
        // "pre" gate the premium prompt and status sheet, and the last one records whether the
        // one-time ad notice was dismissed.
        SharedPreferences settingsPrefs = getSharedPreferences("s", MODE_PRIVATE);
        SharedPreferences mPrefs = getSharedPreferences("m", MODE_PRIVATE);
        SharedPreferences premiumPrefs = getSharedPreferences("pre", MODE_PRIVATE);
        SharedPreferences adNoticePrefs = getSharedPreferences("ad_notice_one_time_startup", MODE_PRIVATE);

        // The ad flow runs only when a_open_switch is exactly "yes", and a missing key gives the
        // empty default and skips all ads. With a_per_min_switch missing or "yes" the periodic
        // manager is used; otherwise an interstitial is shown, preceded on the first run by a
        // notice dialog.
        if (settingsPrefs.getString("a_open_switch", "").equals("yes")) {
            if (settingsPrefs.getString("a_per_min_switch", "yes").equals("yes")) {
                PeriodicAdManager periodicAd = PeriodicAdManager.getInstance();
                // A null singleton means ads are not ready, so the initialization call is made
                // instead and nothing is shown on this pass.
                if (periodicAd == null) {
                    ApplicationClass.initVungle(getApplicationContext());
                } else {
                    // The periodic manager reports through showOfflineMessage, which shows a long
                    // toast.
                    periodicAd.setListener(this::showOfflineMessage);
                }
            } else {
                // isFirstTime defaults to true, so the notice keeps appearing until its OK button
                // runs markFirstRunDone. The dialog is not cancelable, so that button is the way
                // out, and the interstitial follows it.
                if (adNoticePrefs.getBoolean("isFirstTime", true)) {
                    new ActionDialog(this)
                            .setMessage(getString(AppResources.StringIds.offlineMessage))
                            .setNegativeButton(getString(AppResources.StringIds.okButton),
                                    () -> markFirstRunDone(adNoticePrefs))
                            .setCancelable(false)
                            .show();
                } else {
                    InterstitialAdManager interstitialAd = InterstitialAdManager.getInstance();
                    if (interstitialAd == null) {
                        ApplicationClass.initVungle(getApplicationContext());
                    } else {
                        interstitialAd.showAd();
                    }
                }
            }
        }

        findViewById(AppResources.ViewIds.helpButton).setOnClickListener(this::openHelpActivity);

        // The premium prompt is made visible only when "pre" is "yes", p_bol is false or missing,
        // and "m" is "no"; otherwise it keeps the visibility set in the layout.
        if (premiumPrefs.getString("pre", "").equals("yes")) {
            if (!premiumPrefs.getBoolean("p_bol", false)) {
                if (mPrefs.getString("m", "").equals("no")) {
                    premiumPrompt.setOnClickListener(this::showPremiumSheet);
                    premiumPrompt.setVisibility(View.VISIBLE);
                }
            }
        }

        BottomNavigationView bottomNav =
                findViewById(AppResources.ViewIds.bottomNav);

        // Fresh instances are created on every onCreate, replacing any previous ones in the map.
        // After a recreation the fragment manager has restored the tabs already added; those are
        // found by their tag (the tab's item id) and kept in place of the fresh instances.
        fragments.put(AppResources.ViewIds.navHome, new HomeFragment());
        fragments.put(AppResources.ViewIds.navGenres, new GenreFeedFragment());
        fragments.put(AppResources.ViewIds.navPosters, new PosterGridFragment());
        fragments.put(AppResources.ViewIds.navOffline, new OfflineVideosFragment());
        fragments.replaceAll((id, fresh) -> {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
            return restored == null ? fresh : restored;
        });

        // Selecting a tab expands the app bar and swaps fragments, and returning true marks the
        // item as selected.
        bottomNav.setOnItemSelectedListener(item -> onTabSelected(appBar, item));

        // Any non-null "offline" extra, even an empty one, opens only the offline tab with the app
        // bar and bottom navigation hidden, and passes offline=true to that fragment. A recreated
        // screen has its fragments back already, so none is added again.
        if (getIntent().getStringExtra("offline") != null) {
            appBar.setVisibility(View.GONE);
            bottomNav.setVisibility(View.GONE);
            // Arguments are set only on the fresh-start path, before the fragment is added, so a
            // restored offline fragment keeps the arguments it was saved with.
            if (savedInstanceState == null) {
                Bundle offlineArgs = new Bundle();
                offlineArgs.putBoolean("offline", true);
                Objects.requireNonNull(fragments.get(AppResources.ViewIds.navOffline)).setArguments(offlineArgs);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(AppResources.ViewIds.fragmentContainer,
                        Objects.requireNonNull(fragments.get(AppResources.ViewIds.navOffline)),
                        String.valueOf(AppResources.ViewIds.navOffline));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AppResources.ViewIds.fragmentContainer,
                    Objects.requireNonNull(fragments.get(AppResources.ViewIds.navHome)),
                    String.valueOf(AppResources.ViewIds.navHome));
            transaction.addToBackStack(null);
            transaction.commit();
        }

        // The announcement dialog is skipped when the screen is opened with a from_downloads
        // extra, and any non-null value counts.
        if (getIntent().getStringExtra("from_downloads") == null) {
            new AnnouncementDialog(this, "ann_user").maybeShow();
        }

        // Called on every onCreate, recreation included.
        HelpSheet.show(this, HelpSheet.HelpTopic.HOME);

        // Only the three listed status values open a StatusSheet; an empty or other value matches
        // no case and nothing is shown.
        switch (premiumPrefs.getString("status", "")) {
            case "new" -> new StatusSheet(this).setStatus("new");
            case "adjusted" -> new StatusSheet(this).setStatus("adjusted");
            case "expired" -> new StatusSheet(this).setStatus("expired");
        }

        // Counts launches up to three: the stored value stops changing once it reaches 3, so later
        // launches compute 4 and never match 3 again. Example: a stored 2 gives 3, which is saved
        // and triggers the dialog; on the next launch 3 gives 4, which is not saved.
        int launchCount = settingsPrefs.getInt("show_notification", 0) + 1;
        if (launchCount < 4) {
            settingsPrefs.edit().putInt("show_notification", launchCount).apply();
        }
        // The dialog needs the third launch, Android 13 or later (where POST_NOTIFICATIONS is a
        // runtime permission), and the permission not yet granted.
        if (launchCount == 3
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED) {
            new ActionDialog(this)
                    .setMessage(getString(AppResources.StringIds.permissionMessage))
                    .setTitle(getString(AppResources.StringIds.permissionTitle))
                    .setNeutralButton(getString(AppResources.StringIds.allowButton),
                            this::requestNotificationPermission)
                    .setNegativeButton(getString(AppResources.StringIds.cancelButton),
                            null)
                    .show();
        }
    }

    private void showOfflineMessage() {
        Toast.makeText(this,
                getString(AppResources.StringIds.offlineMessage), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs from the notice dialog's OK button. It records that the notice was seen, then follows
     * the same interstitial path a later launch takes.
     */
    private void markFirstRunDone(SharedPreferences prefs) {
        prefs.edit().putBoolean("isFirstTime", false).apply();
        InterstitialAdManager interstitialAd = InterstitialAdManager.getInstance();
        if (interstitialAd == null) {
            ApplicationClass.initVungle(getApplicationContext());
        } else {
            interstitialAd.showAd();
        }
    }

    /**
     * Takes a View so it can be passed as a click listener; the 0, 0 transition turns off the
     * enter and exit animations.
     */
    private void openHelpActivity(View view) {
        startActivity(new Intent()
                .setClass(getApplicationContext(), GetStartedActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * The sheet is dismissed before the premium screen starts, so it is not still open over this
     * activity when the user returns.
     */
    private void openPremiumActivity(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        startActivity(new Intent().setClass(this, PremiumActivity.class));
    }

    /**
     * Opens the premium sheet fully expanded. requireNonNull throws if the sheet layout has no
     * premium_button view.
     */
    private void showPremiumSheet(View view) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(AppResources.LayoutIds.premiumSheet);
        TextView premiumAction = dialog.findViewById(AppResources.ViewIds.premium_button);
        Objects.requireNonNull(premiumAction)
                .setOnClickListener(v -> openPremiumActivity(dialog, v));
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    private boolean onTabSelected(AppBarLayout appBar, MenuItem item) {
        appBar.setExpanded(true);
        showFragment(item.getItemId());
        return true;
    }


    /**
     * Public static piece read by CategoryActivity as one of the strings concatenated into its
     * x-api-key header.
     */
    public static String apiKeyPart = "YOUR_API_KEY_PART";

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(AppResources.MenuIds.mainMenu, menu);

        // The profile photo is fetched only for a stored login with status "yes" and type
        // "google", and only when the signed-in account has a photo URL.
        SharedPreferences loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        if (loginPrefs.getString("status", "").equals("yes") &&
                "google".equals(loginPrefs.getString("type", ""))) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null && account.getPhotoUrl() != null) {
                // Loading runs on a new thread to keep the download off the main thread, and the
                // result is posted back through runOnUiThread to update the menu.
                new Thread(() -> loadProfilePhoto(account, menu)).start();
            }
        }
        return true;
    }

    private void loadProfilePhoto(GoogleSignInAccount acc, Menu menu) {
        // Any exception while loading is swallowed, leaving the menu icon unchanged.
        try {
            Drawable drawable = AppHelper.loadBitmapDrawable(acc.getPhotoUrl().toString());
            runOnUiThread(() -> setProfileIcon(menu, drawable));
        } catch (Exception e) {
        }
    }

    private static void setProfileIcon(Menu menu, Drawable drawable) {
        // Index 1 is the second item of the inflated main menu, so this depends on that menu's
        // item order.
        menu.getItem(1).setIcon(drawable);
    }

    /**
     * Request code 154 ties this request to the check in onRequestPermissionsResult.
     */
    private void requestNotificationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{ android.Manifest.permission.POST_NOTIFICATIONS },
                154
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handled only for code 154 with a non-empty result array; the array is empty
        // when the request is interrupted.
        if (requestCode == 154 && grantResults.length > 0) {
            // A granted first result shows a short toast and returns, and any other result opens
            // AppHelper's settings dialog.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(AppResources.StringIds.permissionDenied), Toast.LENGTH_SHORT).show();
                return;
            }
            AppHelper.showSettingsDialog(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Search and account open their screens with no transition; other items go to the default
        // handling.
        if (itemId == AppResources.ViewIds.menuSearch) {
            startActivity(new Intent().setClass(getApplicationContext(), SearchActivity.class));
            overridePendingTransition(0, 0);
            return true;
        }
        if (itemId == AppResources.ViewIds.menuAccount) {
            startActivity(new Intent().setClass(getApplicationContext(), AccountActivity.class));
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBannerAd(BannerAdManager bannerAd) {
        RelativeLayout bannerContainer = findViewById(AppResources.ViewIds.bannerContainer);
        bannerAd.attachBanner(bannerContainer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A banner still waiting for its delay is not attached; onResume posts it again.
        bannerHandler.removeCallbacksAndMessages(null);
        // Errors while detaching are swallowed, so a banner problem cannot fail onPause.
        try {
            BannerAdManager bannerAd = BannerAdManager.getInstance();
            if (bannerAd != null) {
                RelativeLayout bannerContainer = findViewById(AppResources.ViewIds.bannerContainer);
                bannerAd.detachBanner(bannerContainer);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            BannerAdManager bannerAd = BannerAdManager.getInstance();
            if (bannerAd == null) {
                ApplicationClass.initVungle(getApplicationContext());
            } else {
                // The banner is attached five seconds after resuming, and if the screen pauses
                // first, onPause cancels the post. A null manager triggers initialization instead,
                // so no banner is posted until a later resume.
                bannerHandler.postDelayed(() -> showBannerAd(bannerAd), 5000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides whichever tabs are visible, then shows the target if it is already added, or adds it
     * with its item id as tag, which is the tag onCreate uses to find restored fragments. An id
     * missing from the map gives a null target and a NullPointerException. Only first-time adds go
     * on the back stack.
     */
    private void showFragment(int itemId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment target = fragments.get(itemId);
        Fragment home = fragments.get(AppResources.ViewIds.navHome);
        Fragment genres = fragments.get(AppResources.ViewIds.navGenres);
        Fragment posters = fragments.get(AppResources.ViewIds.navPosters);
        Fragment offline = fragments.get(AppResources.ViewIds.navOffline);

        if (home.isVisible()) transaction.hide(home);
        if (genres.isVisible()) transaction.hide(genres);
        if (posters.isVisible()) transaction.hide(posters);
        if (offline.isVisible()) transaction.hide(offline);

        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(AppResources.ViewIds.fragmentContainer, target, String.valueOf(itemId));
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
