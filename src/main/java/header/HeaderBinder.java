/*
 * Keeps an activity and a header view, and collects up to three optional child views through
 * setters that return this for chaining. Nothing reaches the screen until bind(). bind() reads the
 * app label and the "login" preferences each time it runs, so calling it again after a sign-in or
 * sign-out refreshes the header.
 */
package header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.nordano.android.activity.SearchActivity;

/**
 * Fills the home screen header: the app's name as title, the signed-in account's e-mail as
 * subtitle (hidden when nobody is signed in) and an action that opens the search screen. The
 * setters only collect the views; bind() applies them.
 */
public class HeaderBinder {

    private final Activity activity;
    private final View header;
    private View titleView;
    private View subtitleView;
    private View actionView;

    public HeaderBinder(Activity activity, View header) {
        this.activity = activity;
        this.header = header;
    }

    public HeaderBinder setTitleView(View titleView) {
        this.titleView = titleView;
        return this;
    }

    public HeaderBinder setSubtitleView(View subtitleView) {
        this.subtitleView = subtitleView;
        return this;
    }

    public HeaderBinder setActionView(View actionView) {
        this.actionView = actionView;
        return this;
    }

    public void bind() {
        // A null title, or one that is not a TextView, is skipped without error.
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        }

        if (subtitleView != null) {
            SharedPreferences loginPrefs = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
            String email = loginPrefs.getString("userEmail", "");
            // The subtitle is shown only when status is exactly "yes", the stored e-mail is
            // non-empty and the view is a TextView. In every other case it is set to GONE, so it
            // takes no space.
            if (loginPrefs.getString("status", "").equals("yes") && !email.isEmpty() && subtitleView instanceof TextView) {
                ((TextView) subtitleView).setText(email);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        if (actionView != null) {
            // setOnClickListener replaces any earlier listener, so binding more than once still
            // starts a single SearchActivity per tap.
            actionView.setOnClickListener(v -> activity.startActivity(new Intent().setClass(activity, SearchActivity.class)));
        }

        // The header itself is made visible only after its children are filled.
        if (header != null) header.setVisibility(View.VISIBLE);
    }
}
