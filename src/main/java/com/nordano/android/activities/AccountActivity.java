/*
 * Builds the account screen: the signed-in email and avatar, a website link, a premium banner and,
 * in one mode, a list of settings links. onCreate calls initViews first, which binds the views,
 * opens the "website", "web", "login" and "pre" preference files and reads the last Google
 * account. It then calls setupAccountSection, which depends on those fields. Both sign-out paths
 * end in logout, which resets the login flags and opens the genre picker. Settings rows are
 * HashMaps with "title" and "link" keys, built by buildSettingsItems and routed by LinkAdapter on
 * their "link" value.
 */
package com.nordano.android.activities;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nordano.android.activity.ExperienceActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.LoginActivity;
import com.nordano.android.activity.PremiumActivity;
import com.nordano.android.util.animation.AlphaTouchFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import res.R;

public class AccountActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Rows for LinkAdapter, each holding a "title" to display and a "link" that openLink matches
     * on. Only buildSettingsItems fills it, so it stays empty in the mode that hides the menu.
     */
    private final ArrayList<HashMap<String, Object>> settingsItems = new ArrayList<>();
    private TextView websiteView;
    private TextView websiteButton;
    private TextView emailCopyButton;
    private TextView loginButton;
    private TextView emailView;
    private ImageView avatarView;
    GoogleSignInOptions signInOptions;
    com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;
    /**
     * Set in initViews and null when no Google account has signed in; the Google branch of
     * setupAccountSection then shows the default avatar.
     */
    GoogleSignInAccount account;
    private SharedPreferences websitePrefs;
    private SharedPreferences webPrefs;
    private SharedPreferences loginPrefs;

    /**
     * Sign-out runs asynchronously, and onSignOutComplete calls logout when the task finishes
     * without looking at its result, so the local flags are reset whether or not sign-out
     * succeeded.
     */
    private void signOutGoogle(View view) {
        this.signInClient.signOut().addOnCompleteListener(this, this::onSignOutComplete);
    }

    /**
     * Posted for three seconds after setupAccountSection in the Google branch. If Glide has put
     * nothing into the avatar by then, the default image is used; a photo that did arrive is left
     * alone.
     */
    private void showDefaultAvatar() {
        if (!hasImageDrawable(this.avatarView)) {
            this.avatarView.setImageResource(R.drawable.default_avatar);
        }
    }

    private void onLogoutClick(View view) {
        logout();
    }

    /**
     * Copies whatever emailView currently shows, which setupAccountSection filled from the
     * "userEmail" preference.
     */
    private void copyEmailToClipboard(View view) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(
                        ClipData.newPlainText("clipboard", emailView.getText().toString()));
        Toast.makeText(this, getString(R.string.email_copied),
                Toast.LENGTH_SHORT).show();
    }

    private void openLoginScreen(View view) {
        startActivity(new Intent().setClass(getApplicationContext(), LoginActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * A URL that no installed app can open is dropped silently, because ActivityNotFoundException
     * is caught and ignored.
     */
    private void openUrl(String url, View view) {
        try {
            startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * setupAccountSection reads "status" on the next visit, and the preferred-genres row passes
     * "pick_genres" on as its "repick" extra, so both see "no" after this.
     */
    private void logout() {
        loginPrefs.edit().putString("status", "no").putString("pick_genres", "no").apply();
        startActivity(new Intent().setClass(getApplicationContext(), GenrePickerActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Back closes the screen with no exit animation, in the same way as closeScreen does for
        // the close button.
        getOnBackPressedDispatcher().addCallback(AccountActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        initViews();
        setupAccountSection();
    }

    /**
     * Adapter over the settingsItems maps, with one item_link row per map. Tapping a row's title
     * calls openLink with the position that was bound at that time.
     */
    public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.ItemHolder> {
        ArrayList<HashMap<String, Object>> items;

        public LinkAdapter(ArrayList<HashMap<String, Object>> pages) {
            items = pages;
        }

        /**
         * Three fixed keys open an in-app screen or the system notification settings, and any
         * other value is treated as a URI. requireNonNull throws if a map has no "link" entry.
         */
        private void openLink(int position, View view) {
            switch (Objects.requireNonNull(items.get(position).get("link")).toString()) {
                case "experience":
                    startActivity(new Intent().setClass(getApplicationContext(), ExperienceActivity.class));
                    break;
                case "preferred_genres":
                    // The "repick" extra carries the current "pick_genres" value from the "login"
                    // preferences, or "no" when it is unset.
                    startActivity(new Intent()
                            .putExtra("repick", getSharedPreferences("login", MODE_PRIVATE).getString("pick_genres", "no"))
                            .setClass(getApplicationContext(), GenrePickerActivity.class));
                    break;
                case "app_notifications":
                    startActivity(new Intent()
                            .setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
                    break;
                // Any other link, such as the support mailto or the update URL, goes to whichever
                // app handles the URI. If none does, the tap does nothing.
                default:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Objects.requireNonNull(items.get(position).get("link")).toString())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    break;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // Only the title view is bound, and the click listener sits on it rather than on the
            // whole row, so a tap outside the title view does nothing.
            TextView titleView = holder.itemView.findViewById(R.id.title);
            titleView.setText(Objects.requireNonNull(items.get(position).get("title")).toString());
            titleView.setOnClickListener(v -> openLink(position, v));
        }

        @Override
        public @NonNull
        ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_link, parent, false);
            return new ItemHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            public ItemHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Builds five rows in display order. The support row is a mailto URI to the address stored
     * under "support" in the "web" preferences, with a percent-encoded subject and body already in
     * its query. The update row appends a ver parameter to the "website_check_update" URL. This
     * must run after initViews has assigned webPrefs and websitePrefs. The list is never cleared,
     * so a second call would add all five rows again.
     */
    private void buildSettingsItems() {
        HashMap<String, Object> experienceItem = new HashMap<>();
        experienceItem.put("title", getString(R.string.experience));
        experienceItem.put("link", "experience");
        settingsItems.add(experienceItem);

        HashMap<String, Object> genresItem = new HashMap<>();
        genresItem.put("title", getString(R.string.preferred_genres));
        genresItem.put("link", "preferred_genres");
        settingsItems.add(genresItem);

        HashMap<String, Object> notificationsItem = new HashMap<>();
        notificationsItem.put("title", getString(R.string.app_notifications));
        notificationsItem.put("link", "app_notifications");
        settingsItems.add(notificationsItem);

        HashMap<String, Object> supportItem = new HashMap<>();
        supportItem.put("title", getString(R.string.online_support));
        supportItem.put("link", "mailto:" + webPrefs.getString("support", "")
                + "?subject=ONLINE%20SUPPORT&body=Hi%2C%0D%0A%0D%0AProvide%20your%20statement%20here...%0D%0A%0D%0A%0D%0AThank%20you%2C%0D%0A%E2%80%94Your%20user");
        settingsItems.add(supportItem);

        HashMap<String, Object> updateItem = new HashMap<>();
        updateItem.put("title", getString(R.string.check_update));
        updateItem.put("link", websitePrefs.getString("website_check_update", "") + "?ver=1.6.0");
        settingsItems.add(updateItem);
    }

    /**
     * Returns true when the view holds any drawable, except a BitmapDrawable whose bitmap is null,
     * which counts as empty. For example, a view with no drawable returns false, and one given a
     * bitmap resource by setImageResource returns true.
     */
    private boolean hasImageDrawable(@NonNull ImageView imageView) {
        Drawable imageDrawable = imageView.getDrawable();
        boolean hasDrawable = imageDrawable != null;
        if (hasDrawable && imageDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) imageDrawable).getBitmap() != null;
        }
        return hasDrawable;
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.premium_title);
        RecyclerView settingsList = findViewById(R.id.menu_recycler);
        ImageView closeButton = findViewById(R.id.close_button);
        websiteButton = findViewById(R.id.website_link);
        emailCopyButton = findViewById(R.id.copy_email);
        TextView subtitleView = findViewById(R.id.premium_subtitle);
        websiteView = findViewById(R.id.website_text);
        emailView = findViewById(R.id.email_text);
        avatarView = findViewById(R.id.avatar);
        loginButton = findViewById(R.id.account_action);
        // These preference fields must be assigned before buildSettingsItems is called below and
        // before setupAccountSection runs.
        websitePrefs = getSharedPreferences("website", MODE_PRIVATE);
        webPrefs = getSharedPreferences("web", MODE_PRIVATE);
        loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences preloaderPrefs = getSharedPreferences("pre", MODE_PRIVATE);
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, signInOptions);
        account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this);
        String versionText = getString(R.string.version) + ": 1.6.0";
        ((TextView) findViewById(R.id.version_text)).setText(versionText);
        // The settings list is built, and the website row points at the "website" URL, only when
        // the "m" preference is exactly "no". Any other value, including an unset one, hides the
        // menu container and points the row at "gplay_link".
        if (getSharedPreferences("m", MODE_PRIVATE).getString("m", "").equals("no")) {
            buildSettingsItems();
            settingsList.setLayoutManager(new LinearLayoutManager(AccountActivity.this, RecyclerView.VERTICAL, false));
            settingsList.setAdapter(new LinkAdapter(settingsItems));
            setWebsiteLink(websitePrefs.getString("website", ""));
        } else {
            setWebsiteLink(websitePrefs.getString("gplay_link", ""));
            findViewById(R.id.menu_container).setVisibility(View.GONE);
        }
        // When "p_bol" is true, the banner shows the active-premium text whatever "pre" holds.
        // Tapping the title opens the premium sheet only when "pre" is "yes" and "p_bol" is false.
        // In every other case the banner keeps its layout text and does nothing on tap.
        if (preloaderPrefs.getString("pre", "").equals("yes")) {
            if (preloaderPrefs.getBoolean("p_bol", false)) {
                titleText.setText(getString(R.string.premium_active));
                subtitleView.setText(getString(R.string.premium_active_summary));
            } else {
                titleText.setOnClickListener(this::showInfoSheet);
            }
        } else {
            if (preloaderPrefs.getBoolean("p_bol", false)) {
                titleText.setText(getString(R.string.premium_active));
                subtitleView.setText(getString(R.string.premium_active_summary));
            }
        }
        AlphaTouchFeedback.attachFeedback(closeButton, this::closeScreen);
    }

    /**
     * A saved "status" of "yes" counts as signed in. The "google" type signs out through the
     * Google client and loads the account photo, while "email" only resets local flags. Any other
     * type shows the email but leaves the login button with no action. When signed out, the email
     * row is hidden and the button opens the login screen.
     */
    private void setupAccountSection() {
        if (loginPrefs.getString("status", "").equals("yes")) {
            switch (loginPrefs.getString("type", "")) {
                case "google":
                    loginButton.setOnClickListener(this::signOutGoogle);
                    if (account != null && account.getPhotoUrl() != null) {
                        Glide.with(getApplicationContext())
                                .load(Uri.parse(Objects.requireNonNull(account.getPhotoUrl()).toString()))
                                .into(avatarView);
                    } else {
                        avatarView.setImageResource(R.drawable.default_avatar);
                    }
                    // Fall back to the default avatar if no photo has been set by then
                    new Handler().postDelayed(
                            () -> showDefaultAvatar(), 3000);
                    break;
                case "email":
                    loginButton.setOnClickListener(this::onLogoutClick);
                    break;
            }
            emailView.setText(loginPrefs.getString("userEmail", ""));
            emailCopyButton.setOnClickListener(this::copyEmailToClipboard);
        } else {
            emailView.setVisibility(View.GONE);
            emailCopyButton.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.login));
            loginButton.setOnClickListener(this::openLoginScreen);
        }
    }

    private void setWebsiteLink(String websiteUrl) {
        websiteView.setText(websiteUrl);
        websiteButton.setOnClickListener(v -> openUrl(websiteUrl, v));
    }

    private void onSheetItemClick(com.google.android.material.bottomsheet.BottomSheetDialog sheet, View view) {
        sheet.dismiss();
        startActivity(new Intent()
                .setClass(this, PremiumActivity.class));
    }

    /**
     * Shows the premium bottom sheet fully expanded. Its button dismisses the sheet and opens
     * PremiumActivity, and requireNonNull throws if the layout has no premium_button.
     */
    private void showInfoSheet(View view) {
        com.google.android.material.bottomsheet.BottomSheetDialog sheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        sheet.setContentView(R.layout.premium_sheet);
        Objects.requireNonNull((TextView) sheet.findViewById(R.id.premium_button)).setOnClickListener(v -> onSheetItemClick(sheet, v));
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.show();
    }

    private void closeScreen(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    private void onSignOutComplete(Task<Void> task) {
        logout();
    }
}
