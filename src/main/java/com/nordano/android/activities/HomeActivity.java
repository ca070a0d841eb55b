/*
 * Hosts the main tabbed screen. Four fragments are kept in one map, and bottom-navigation taps
 * swap them in the fragment container through showFragment, which hides the visible tab and shows
 * or adds the chosen one. onCreate reads the "s", "m" and "pre" preference files, which decide the
 * ad notices, the premium button and the status sheets, and it shows a one-time notification
 * permission prompt. The toolbar menu opens the search and account screens. For a Google sign-in,
 * it loads the account photo on a background thread into the second menu item. An "offline" intent
 * extra turns the screen into a favorites-only view.
 */
package com.nordano.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.util.UnstableApi;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nordano.android.activity.GetStartedActivity;
import com.nordano.android.activity.PremiumActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.fragment.HomeFragment;
import com.nordano.android.fragment.OfflineVideosFragment;
import com.nordano.android.fragments.SearchFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.ad.InterstitialAdManager;
import com.nordano.android.util.ad.PeriodicAdManager;
import com.nordano.android.util.ui.dialog.ActionDialog;
import com.nordano.android.util.ui.dialog.AnnouncementDialog;
import com.nordano.android.util.ui.sheet.HelpSheet;
import com.nordano.android.util.ui.sheet.StatusSheet;

import java.util.HashMap;
import java.util.Objects;

import res.R;

public class HomeActivity extends androidx.appcompat.app.AppCompatActivity {
    public static String appToken = "34v43g34ftq";

    /**
     * Keyed by bottom-navigation item id and filled once in onCreate. The same instances are
     * reused on every tab switch; each is added with its item id as tag, so a recreated screen
     * takes back the ones the fragment manager restored.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();

    /**
     * When the pointer count is not one, && skips super.dispatchTouchEvent, so multi-touch events
     * return false and never reach any view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // + Allow only one touch at a time
        return ev.getPointerCount() == 1 && super.dispatchTouchEvent(ev);
    }

    /**
     * Assumes all four tab ids are present in fragments. An unknown itemId leaves selectedFragment
     * null, and the isAdded() call on it throws.
     */
    private void showFragment(int itemId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment selectedFragment = fragments.get(itemId);
        Fragment homeFragment = fragments.get(R.id.nav_home);
        Fragment catFragment = fragments.get(R.id.nav_categories);
        Fragment searchFragment = fragments.get(R.id.nav_search);
        Fragment favFragment = fragments.get(R.id.nav_favorites);

        // Hidden tabs stay added, so each fragment keeps its view and state until it is shown
        // again.
        if (homeFragment.isVisible()) {
            transaction.hide(homeFragment);
        }
        if (catFragment.isVisible()) {
            transaction.hide(catFragment);
        }
        if (searchFragment.isVisible()) {
            transaction.hide(searchFragment);
        }
        if (favFragment.isVisible()) {
            transaction.hide(favFragment);
        }

        // The first visit to a tab adds it and pushes a back-stack entry; later visits only show
        // it. The tag is what onCreate's replaceAll uses to find the fragment after recreation.
        // Back never pops these entries, because the back callback sends the app home instead.
        if (selectedFragment.isAdded()) {
            transaction.show(selectedFragment);
        } else {
            transaction.add(R.id.fragment_container, selectedFragment, String.valueOf(itemId));
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Back neither pops fragments nor finishes this activity. It starts the launcher home
        // screen and swallows an IllegalStateException from doing so.
        getOnBackPressedDispatcher().addCallback(HomeActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    startActivity(new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } catch (IllegalStateException e) {
                    // Do nothing
                }
            }
        });
        setSupportActionBar(findViewById(R.id.toolbar));

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        AppBarLayout appBar = findViewById(R.id.app_bar);
        View moreButton = findViewById(R.id.premium_button);

        SharedPreferences sessionPrefs = getSharedPreferences("s", MODE_PRIVATE);
        SharedPreferences modePrefs = getSharedPreferences("m", MODE_PRIVATE);
        SharedPreferences preloaderPrefs = getSharedPreferences("pre", MODE_PRIVATE);
        SharedPreferences noticePrefs =
                getSharedPreferences("ad_notice_one_time_startup", MODE_PRIVATE);

        // Ad notices run only when "a_open_switch" is "yes". "a_per_min_switch" defaults to "yes",
        // so an unset value picks the periodic toast, and only some other stored value picks the
        // one-time path.
        if (sessionPrefs.getString("a_open_switch", "").equals("yes")) {
            if (sessionPrefs.getString("a_per_min_switch", "yes").equals("yes")) {
                // + Show notice per minute
                PeriodicAdManager.getInstance().setListener(() -> showNotice());
            } else {
                // + Show notice one time
                if (noticePrefs.getBoolean("isFirstTime", true)) {
                    // The dialog cannot be cancelled, so the first launch waits for its button,
                    // which records the flag and shows the interstitial. Every later onCreate on
                    // this path shows the interstitial straight away.
                    new ActionDialog(this)
                            .setTitle(getString(R.string.ad_notice))
                            .setNegativeButton(getString(R.string.ok),
                                    () -> markFirstTimeShown(noticePrefs))
                            .setCancelable(false)
                            .show();
                } else {
                    InterstitialAdManager.getInstance().showAd();
                }
            }
        }

        findViewById(R.id.startup_button).setOnClickListener(this::openStartupPage);

        // The premium button appears only when "pre" is "yes", "p_bol" is false and "m" is "no";
        // otherwise it keeps its layout visibility.
        if (preloaderPrefs.getString("pre", "").equals("yes")) {
            if (!preloaderPrefs.getBoolean("p_bol", false)) {
                if (modePrefs.getString("m", "").equals("no")) {
                    moreButton.setOnClickListener(this::showMoreSheet);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        fragments.put(R.id.nav_home, new HomeFragment());
        fragments.put(R.id.nav_categories, new GenreFeedFragment());
        fragments.put(R.id.nav_search, new SearchFragment());
        fragments.put(R.id.nav_favorites, new OfflineVideosFragment());
        fragments.replaceAll((itemId, fresh) -> {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(itemId));
            return restored == null ? fresh : restored;
        });

        // The app bar is expanded on every tab switch, so a toolbar collapsed by scrolling comes
        // back for the new tab.
        bottomNav.setOnItemSelectedListener(item -> {
            appBar.setExpanded(true);
            showFragment(item.getItemId());
            return true;
        });

        // Any non-null "offline" extra, even an empty one, hides both bars and shows only
        // favorites. The "offline" argument is passed through setArguments before the transaction.
        // A recreated screen (saved state present) already has its fragments back, so it adds none.
        if (getIntent().getStringExtra("offline") != null) {
            appBar.setVisibility(View.GONE);
            bottomNav.setVisibility(View.GONE);

            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putBoolean("offline", true);
                Objects.requireNonNull(fragments.get(R.id.nav_favorites)).setArguments(args);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container,
                        Objects.requireNonNull(fragments.get(R.id.nav_favorites)),
                        String.valueOf(R.id.nav_favorites));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else if (savedInstanceState == null) {
            // On a fresh start without the extra, only the home tab is added here; each other tab
            // is added on its first selection through showFragment.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container,
                    Objects.requireNonNull(fragments.get(R.id.nav_home)), String.valueOf(R.id.nav_home));
            transaction.addToBackStack(null);
            transaction.commit();
        }

        if (getIntent().getStringExtra("from_downloads") == null) {
            new AnnouncementDialog(HomeActivity.this, "ann_user").maybeShow();
        }

        HelpSheet.show(HomeActivity.this, HelpSheet.HelpTopic.HOME);

        // Only these three status values open a StatusSheet, and any other or missing value shows
        // none.
        switch (preloaderPrefs.getString("status", "")) {
            case "new":
                new StatusSheet(HomeActivity.this).setStatus("new");
                break;
            case "adjusted":
                new StatusSheet(HomeActivity.this).setStatus("adjusted");
                break;
            case "expired":
                new StatusSheet(HomeActivity.this).setStatus("expired");
                break;
        }

        // + Ask for post notifications permission
        int notificationCount = sessionPrefs.getInt("show_notification", 0) + 1;
        // The stored count goes 1, 2, 3 over successive onCreate calls and then stops. The next
        // call computes 4, which is not saved, so every later call also sees 4. The prompt can
        // therefore appear only on the third onCreate, and only on Android 13 or later when the
        // permission is not yet granted.
        if (notificationCount < 4) {
            sessionPrefs.edit()
                    .putInt("show_notification", notificationCount)
                    .apply();
        }
        if (notificationCount == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // "Not now" passes a null action, so it only closes the dialog, and the
                    // counter has already passed 3, so the prompt is not offered again.
                    new ActionDialog(this)
                            .setTitle(getString(R.string.notification_permission_title))
                            .setMessage(getString(R.string.notification_permission_message))
                            .setPositiveButton(getString(R.string.allow),
                                    () -> requestNotificationPermission())
                            .setNegativeButton(getString(R.string.not_now), null)
                            .show();
                }
            }
        }
    }

    private void showNotice() {
        Toast.makeText(this, getString(R.string.ad_notice),
                Toast.LENGTH_LONG).show();
    }

    private void markFirstTimeShown(SharedPreferences noticePrefs) {
        noticePrefs.edit().putBoolean("isFirstTime", false).apply();
        InterstitialAdManager.getInstance().showAd();
    }

    private void openStartupPage(View view) {
        startActivity(new Intent().setClass(getApplicationContext(), GetStartedActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * The menu is returned at once; the photo is fetched off the main thread and swapped in later
     * by loadAccountIcon. Without a Google sign-in, an account or a photo URL, the menu keeps its
     * layout icons.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        SharedPreferences loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        if (loginPrefs.getString("status", "").equals("yes")) {
            if ("google".equals(loginPrefs.getString("type", ""))) {
                GoogleSignInAccount account =
                        com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    if (account.getPhotoUrl() != null) {
                        new Thread(() -> loadAccountIcon(account, menu)).start();
                    }
                }
            }
        }
        return true;
    }

    private void onSheetAction(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View view) {
        sheet.dismiss();
        startActivity(new Intent()
                .setClass(this, PremiumActivity.class));
    }

    /**
     * Shows the premium bottom sheet fully expanded. Its button dismisses the sheet and opens
     * PremiumActivity, and requireNonNull throws if the layout has no premium_button.
     */
    private void showMoreSheet(View view) {
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        sheet.setContentView(R.layout.premium_sheet);
        Objects.requireNonNull((TextView) sheet.findViewById(R.id.premium_button)).setOnClickListener(v -> onSheetAction(sheet, v));
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();
    }

    /**
     * Both toolbar actions open their screen with no transition; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_menu) {
            startActivity(new Intent().setClass(getApplicationContext(), SearchActivity.class));
            overridePendingTransition(0, 0);
            return true;
        } else if (id == R.id.action_account) {
            startActivity(new Intent().setClass(getApplicationContext(), AccountActivity.class));
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestNotificationPermission() {
        // Request code 154 is the value onRequestPermissionsResult matches to recognise this
        // request.
        androidx.core.app.ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 154);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform returns when the request is interrupted, is
        // ignored. A denial calls AppHelper.showSettingsDialog rather than asking again.
        if (requestCode == 154 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.notifications_enabled),
                        Toast.LENGTH_SHORT).show();
            } else {
                AppHelper.showSettingsDialog(this);
            }
        }
    }

    /**
     * Assumes the inflated menu has at least two items, and puts the account photo on the one at
     * index 1.
     */
    private static void setMenuIcon(Menu menu, Drawable drawable) {
        menu.getItem(1).setIcon(drawable);
    }

    /**
     * Runs on the thread started in onCreateOptionsMenu and applies the drawable on the UI thread
     * through runOnUiThread. Any exception while loading is swallowed, which leaves the icon
     * unchanged.
     */
    private void loadAccountIcon(GoogleSignInAccount account, Menu menu) {
        try {
            Drawable userPhoto =
                    AppHelper.loadBitmapDrawable(account.getPhotoUrl().toString());
            runOnUiThread(() -> setMenuIcon(menu, userPhoto));
        } catch (Exception e) {
            // Do nothing
        }
    }
}
