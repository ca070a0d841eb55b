/*
 * Shows a stored announcement at most once per distinct text, unless it is flagged to stay. The
 * text, title, last-shown text and stay flag live in the "nn" preferences under keys derived from
 * key. Showing also needs the value "m" in the "m" preferences to be "no". The dialog cannot be
 * cancelled, and its close button is made visible 2000 ms after showing.
 */
package com.nordano.android.util.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.res.AppResources;

import com.nordano.android.util.animation.AlphaTouchFeedback;

import java.util.Objects;

public class AnnouncementDialog {

    public static final String USER_KEY = "ann_user";
    public static final String NONUSER_KEY = "ann_nonuser";

    private final String key;
    private final SharedPreferences prefs;
    private final SharedPreferences mainPrefs;

    private final Dialog dialog;

    public AnnouncementDialog(Context context, String key) {
        this.key = key;
        this.prefs = context.getSharedPreferences("nn", Context.MODE_PRIVATE);
        this.mainPrefs = context.getSharedPreferences("m", Context.MODE_PRIVATE);

        dialog = new Dialog(context);
        Objects.requireNonNull(dialog.getWindow()).setContentView(AppResources.LayoutIds.announcementDialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        View closeBtn = dialog.findViewById(AppResources.ViewIds.closeButton);
        AlphaTouchFeedback.attachFeedback(closeBtn,this::onCloseClick);

        dialog.create();
    }

    private void onCloseClick(View v) {
        dialog.dismiss();
    }

    private void revealCloseButton() {
        dialog.findViewById(AppResources.ViewIds.closeButton).setVisibility(View.VISIBLE);
    }

    // Shows the stored announcement if it is new or marked to stay; the close button appears after a delay.
    public void maybeShow() {

        // With key "ann_user" these become "ann_user_title", "ann_user_prev" and "ann_user_stay".
        String annTitleKey = this.key + "_title";
        String annPrevKey = this.key + "_prev";
        String annStayKey = this.key + "_stay";

        String annTitle = prefs.getString(annTitleKey, "");
        String ann = prefs.getString(this.key, "");
        String annPrev = prefs.getString(annPrevKey, "");
        String annStay = prefs.getString(annStayKey, "");

        // Trace: ann "Hi", prev "Hi" and stay "" returns; the same with stay "yes" goes on to
        // show; an empty ann always returns.
        if ((ann.equals(annPrev) && !annStay.equals("yes")) || ann.isEmpty()) {
            return;
        }

        String m = mainPrefs.getString("m", "");
        // Any other value shows nothing and leaves prev untouched, so the same announcement is
        // considered again on the next call.
        if (m.equals("no")) {
            prefs.edit().putString(annPrevKey, ann).apply();
            TextView annTv = dialog.findViewById(AppResources.ViewIds.announcementText);
            annTv.setText(ann);
            TextView titleTv = dialog.findViewById(AppResources.ViewIds.titleText);
            titleTv.setText(annTitle);
            dialog.show();
            // new Handler() binds to the calling thread's Looper, so maybeShow must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(this::revealCloseButton, 2000);
        }
    }
}
