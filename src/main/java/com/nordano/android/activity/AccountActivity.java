/*
 * Builds an account screen whose content is chosen from several private SharedPreferences files
 * read at creation: a settings menu or a store link, premium status text or a premium sheet, and a
 * Google or email sign-out action or a sign-in prompt. onCreate registers back handling, then
 * initViews fills the fields and the menu list before setupAccountSection reads the login state,
 * so that order must hold. Each menu row is a map whose "link" value either names an internal
 * screen or is opened as a URI with ACTION_VIEW. Both sign-out paths end in resetAndOpenHome,
 * which marks the stored login as ended and starts OpenNordaNo.
 */
package com.nordano.android.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.miscellaneous.OpenNordaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class AccountActivity extends AppCompatActivity {

    private TextView
            websiteLinkView,
            copyEmailView,
            websiteText,
            emailText,
            actionText;

    private ImageView avatarView;

    /**
     * loginPrefs is read for "status", "type", "userEmail" and "pick_genres", while websitePrefs
     * supplies "website", "gplay_link" and "website_check_update".
     */
    private SharedPreferences loginPrefs, websitePrefs;
    /**
     * Read only for the "support" address used in the mail link of the menu.
     */
    private SharedPreferences webPrefs;

    GoogleSignInClient signInClient;
    GoogleSignInOptions signInOptions;
    /**
     * Set once in initViews and may be null when no account has signed in on the device, which
     * setupAccountSection checks before loading a photo.
     */
    GoogleSignInAccount googleAccount;

    /**
     * Each entry maps "title" to the shown text and "link" to a route key or URI. It is filled
     * only when the "m" preference equals "no"; otherwise it stays empty and no adapter is
     * attached.
     */
    private final ArrayList<HashMap<String, Object>> menuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_account);

        // Back closes the screen with no transition animation, matching the close button's
        // closeScreen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // initViews must run first because setupAccountSection uses loginPrefs, googleAccount,
        // actionText and the other fields it assigns.
        initViews();
        setupAccountSection();
    }

    private void initViews() {
        TextView titleView = findViewById(AppResources.ViewIds.premium_title);
        RecyclerView menuRecycler = findViewById(AppResources.ViewIds.menu_recycler);
        ImageView closeButton = findViewById(AppResources.ViewIds.close_button);

        websiteLinkView = findViewById(AppResources.ViewIds.website_link);
        copyEmailView = findViewById(AppResources.ViewIds.copy_email);

        TextView subtitleView = findViewById(AppResources.ViewIds.premium_subtitle);

        websiteText = findViewById(AppResources.ViewIds.website_text);
        emailText = findViewById(AppResources.ViewIds.email_text);

        avatarView = findViewById(AppResources.ViewIds.avatar);
        actionText = findViewById(AppResources.ViewIds.account_action);

        websitePrefs = getSharedPreferences("website", MODE_PRIVATE);
        webPrefs = getSharedPreferences("web", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);

        // The "pre" file's "pre" and "p_bol" keys decide how the premium title and subtitle behave
        // below.
        SharedPreferences preferences = getSharedPreferences("pre", MODE_PRIVATE);

        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);
        googleAccount = GoogleSignIn.getLastSignedInAccount(AccountActivity.this);

        // The fixed version "1.6.4" here is the same value sent as the ver query in the update
        // link built by buildMenuItems.
        String appVer = getString(AppResources.StringIds.version) + ": 1.6.4";
        ((TextView) findViewById(AppResources.ViewIds.version_text)).setText(appVer);

        SharedPreferences m = getSharedPreferences("m", MODE_PRIVATE);
        // A missing key yields "" and so takes the else branch: the store link is shown and the
        // menu container is hidden. Only the exact value "no" shows the menu and the website link.
        if (m.getString("m", "").equals("no")) {
            buildMenuItems();
            menuRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            menuRecycler.setAdapter(new MenuAdapter(menuItems));
            setupWebsite(websitePrefs.getString("website", ""));
        } else {
            setupWebsite(websitePrefs.getString("gplay_link", ""));
            findViewById(AppResources.ViewIds.menu_container).setVisibility(View.GONE);
        }

        // There are four outcomes. With "pre" set to "yes", a true "p_bol" shows the active texts
        // and a false one makes the title open the premium sheet. With any other "pre", a true
        // "p_bol" also shows the active texts, and a false one leaves both texts unchanged with no
        // click action.
        if (preferences.getString("pre", "").equals("yes")) {
            if (preferences.getBoolean("p_bol", false)) {
                titleView.setText(getString(AppResources.StringIds.premium_active));
                subtitleView.setText(getString(AppResources.StringIds.premium_active_summary));
            } else {
                titleView.setOnClickListener(this::showPremiumSheet);
            }
        } else if (preferences.getBoolean("p_bol", false)) {
            titleView.setText(getString(AppResources.StringIds.premium_active));
            subtitleView.setText(getString(AppResources.StringIds.premium_active_summary));
        }

        AlphaTouchFeedback.attachFeedback(closeButton, this::closeScreen);
    }

    private void setupAccountSection() {
        // Only the exact value "yes" counts as signed in. A type other than "google" or "email"
        // still shows the email, but actionText gets no listener.
        if (loginPrefs.getString("status", "").equals("yes")) {
            String loginType = loginPrefs.getString("type", "");

            switch (loginType) {
                case "google":
                    actionText.setOnClickListener(this::signOutGoogle);
                    // The device may hold no last signed-in account (null) although the stored
                    // login says Google; the default avatar is shown then.
                    if (googleAccount != null && googleAccount.getPhotoUrl() != null) {
                        // Glide loads the photo asynchronously into avatarView. Binding it to the
                        // application context ties the request to the application rather than to
                        // this activity.
                        Glide.with(getApplicationContext()).load(Uri.parse(Objects.requireNonNull(googleAccount.getPhotoUrl()).toString())).into(avatarView);
                    } else {
                        avatarView.setImageResource(AppResources.DrawableIds.default_avatar);
                    }

                    // Fall back to the default avatar if no image has loaded after 3 seconds
                    new Handler().postDelayed(this::loadProfileImage, 3000);
                    break;
                case "email":
                    actionText.setOnClickListener(this::onLogoutClick);
                    break;
            }

            // Shows an empty text if no email was stored.
            emailText.setText(loginPrefs.getString("userEmail", ""));
            copyEmailView.setOnClickListener(this::copyEmail);
        } else {
            emailText.setVisibility(View.GONE);
            copyEmailView.setVisibility(View.GONE);
            actionText.setText(getString(AppResources.StringIds.sign_in));
            actionText.setOnClickListener(this::openGetStarted);
        }
    }

    /**
     * Adds five rows in a fixed order, which is also their display order in the list.
     */
    private void buildMenuItems() {
        HashMap<String, Object> experienceMap = new HashMap<>();
        experienceMap.put("title", getString(AppResources.StringIds.experience));
        experienceMap.put("link", "experience");
        menuItems.add(experienceMap);

        HashMap<String, Object> genreMap = new HashMap<>();
        genreMap.put("title", getString(AppResources.StringIds.preferred_genres));
        genreMap.put("link", "preferred_genres");
        menuItems.add(genreMap);

        HashMap<String, Object> notifyMap = new HashMap<>();
        notifyMap.put("title", getString(AppResources.StringIds.notifications));
        notifyMap.put("link", "notifications");
        menuItems.add(notifyMap);

        HashMap<String, Object> supportMap = new HashMap<>();
        supportMap.put("title", getString(AppResources.StringIds.online_support));
        // The mailto URI carries a percent-encoded subject and body. If "support" is not stored,
        // the address part is empty.
        supportMap.put("link", "mailto:" + webPrefs.getString("support", "") + "?subject=ONLINE%20SUPPORT&body=Hi%2C%0D%0A%0D%0AProvide%20your%20statement%20here...%0D%0A%0D%0A%0D%0AThank%20you%2C%0D%0A%E2%80%94Your%20user");
        menuItems.add(supportMap);

        HashMap<String, Object> updateMap = new HashMap<>();
        updateMap.put("title", getString(AppResources.StringIds.check_update));
        updateMap.put("link", websitePrefs.getString("website_check_update", "") + "?ver=1.6.4");
        menuItems.add(updateMap);
    }

    /**
     * The lambda captures the same string that is displayed, so the text shown and the target
     * opened always match.
     */
    private void setupWebsite(String link) {
        websiteText.setText(link);
        websiteLinkView.setOnClickListener(v -> openLink(link, v));
    }

    /**
     * The sheet is dismissed before PremiumActivity starts, so it is not left open behind it.
     */
    private void openPremiumFromSheet(BottomSheetDialog sheet, View view) {
        sheet.dismiss();
        startActivity(new Intent().setClass(AccountActivity.this, PremiumActivity.class));
    }

    /**
     * A non-static inner class, so its click handling can call the activity's startActivity,
     * getSharedPreferences and getPackageName.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        /**
         * Holds the same list instance it was given (menuItems), not a copy.
         */
        ArrayList<HashMap<String, Object>> items;

        public MenuAdapter(ArrayList<HashMap<String, Object>> data) {
            items = data;
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            public MenuViewHolder(View v) {
                super(v);
            }
        }

        @Override
        @NonNull
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutIds.account_menu_item, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            TextView titleView = holder.itemView.findViewById(AppResources.ViewIds.item_title);

            // Throws NullPointerException for a row with no "title" before setText is reached.
            Objects.requireNonNull(items.get(position).get("title"));
            titleView.setText(items.get(position).get("title").toString());

            // The position is captured at bind time. This stays valid because menuItems is never
            // changed after buildMenuItems.
            titleView.setOnClickListener(v -> handleItemClick(position, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void handleItemClick(int position, View v) {
            // Three fixed keys route to the notification settings, the genre picker or the
            // experience screen. Any other string falls to default and is parsed as a URI.
            switch (Objects.requireNonNull(items.get(position).get("link")).toString()) {
                case "notifications":
                    // Opens the system notification settings for this app's own package. The
                    // intent is flagged to start in a new task.
                    startActivity(
                            new Intent().setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
                    break;
                case "preferred_genres":
                    // The "repick" extra carries the stored "pick_genres" value, or "no" if the
                    // key is missing.
                    startActivity(
                            new Intent()
                                    .putExtra(
                                            "repick",
                                            getSharedPreferences("login", MODE_PRIVATE)
                                                    .getString("pick_genres", "no"))
                                    .setClass(
                                            getApplicationContext(),
                                            GenrePickerActivity.class));
                    break;
                case "experience":
                    startActivity(
                            new Intent().setClass(getApplicationContext(), ExperienceActivity.class));
                    break;
                default:
                    // If no app handles the URI, the tap does nothing.
                    try {
                        startActivity(
                                new Intent("android.intent.action.VIEW")
                                        .setData(
                                                Uri.parse(
                                                        Objects.requireNonNull(items.get(position).get("link"))
                                                                .toString())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    break;
            }
        }
    }

    /**
     * The view argument is unused. If no app handles the URI, the tap does nothing.
     */
    private void openLink(String url, View v) {
        try {
            startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void copyEmail(View v) {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever emailText currently shows, which is the stored "userEmail" value.
        ClipData data = ClipData.newPlainText("clipboard", emailText.getText().toString());
        manager.setPrimaryClip(data);
        Toast.makeText(AccountActivity.this, getString(AppResources.StringIds.copied), Toast.LENGTH_SHORT).show();
    }

    private void openGetStarted(View v) {
        startActivity(
                new Intent().setClass(getApplicationContext(), GetStartedActivity.class));
        // Applies the enter and exit animations to the switch into GetStartedActivity.
        overridePendingTransition(AppResources.AttrIds.enter_anim, AppResources.AttrIds.exit_anim);
    }

    private void onLogoutClick(View v) {
        // An email login needs no remote sign-out, so it goes straight to the shared reset.
        resetAndOpenHome();
    }

    /**
     * Runs three seconds after setupAccountSection. If Glide has not placed a bitmap in the avatar
     * by then, the default avatar replaces it.
     */
    private void loadProfileImage() {
        if (!hasBitmap(avatarView)) {
            avatarView.setImageResource(AppResources.DrawableIds.default_avatar);
        }
    }

    private void signOutGoogle(View v) {
        // Because the listener is registered with this activity, it is dropped once the activity
        // stops. The Task result is never inspected.
        signInClient.signOut().addOnCompleteListener(this, this::onSignOutComplete);
    }

    private void onSignOutComplete(Task<Void> t) {
        // Runs on both success and failure, so the local login is reset either way.
        resetAndOpenHome();
    }

    private void showPremiumSheet(View v) {
        BottomSheetDialog sheet = new BottomSheetDialog(AccountActivity.this);

        sheet.setContentView(AppResources.LayoutIds.premium_sheet);
        TextView proButton = sheet.findViewById(AppResources.ViewIds.premium_button);
        Objects.requireNonNull(proButton).setOnClickListener(vi -> openPremiumFromSheet(sheet, vi));

        // Opens the sheet fully expanded instead of at its peek height.
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        sheet.show();
    }

    private void closeScreen(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * apply() writes asynchronously. With "status" set to "no", the next setupAccountSection shows
     * the sign-in prompt. This activity is not finished here.
     */
    private void resetAndOpenHome() {
        loginPrefs.edit()
                .putString("status", "no")
                .putString("pick_genres", "no")
                .apply();
        startActivity(
                new Intent().setClass(getApplicationContext(), OpenNordaNo.class));
        overridePendingTransition(AppResources.AttrIds.enter_anim, AppResources.AttrIds.exit_anim);
    }

    /**
     * Returns false only for a null drawable or a BitmapDrawable without a bitmap. Any other
     * drawable type, such as one set from a vector resource, counts as present.
     */
    private boolean hasBitmap(@NonNull ImageView iv) {
        Drawable drawable = iv.getDrawable();
        boolean retval = drawable != null;
        if (retval && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmDrawable = (BitmapDrawable) drawable;
            retval = bmDrawable.getBitmap() != null;
        }
        return retval;
    }
}
