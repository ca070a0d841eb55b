/*
 * Shows a status bottom sheet whose title and message depend on one of three status strings. Only
 * "expired" wires and reveals an action that dismisses this sheet and opens a premium confirmation
 * sheet. The confirm button on that sheet dismisses it and starts PremiumActivity.
 */
package com.nordano.android.util.ui.sheet;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nordano.android.activity.PremiumActivity;

import java.util.Objects;

import app.res.AppResources;

public class StatusSheet {

    // ---------------Fields---------------
    Context context;
    /**
     * Looked up once in the constructor; setStatus only changes their text, listener and
     * visibility.
     */
    TextView titleView, messageView, actionView;
    BottomSheetDialog dialog;
    // ---------------Constructor---------------
    public StatusSheet(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(AppResources.LayoutIds.sheet_status);
        titleView = dialog.findViewById(AppResources.ViewIds.title);
        messageView = dialog.findViewById(AppResources.ViewIds.message);
        actionView = dialog.findViewById(AppResources.ViewIds.action);
    }
    // ---------------Events---------------
    // Start premium confirmation
    private void showConfirmation(View view) {
        // This sheet is dismissed before the confirmation sheet is built, so only one is on
        // screen.
        dialog.dismiss();
        BottomSheetDialog premiumSheet = new BottomSheetDialog(this.context);
        premiumSheet.setContentView(AppResources.LayoutIds.sheet_premium);
        // Views
        Objects.requireNonNull((TextView) premiumSheet.findViewById(AppResources.ViewIds.confirm))
                .setOnClickListener(confirmView -> this.openPremium(premiumSheet, confirmView));
        // Show
        premiumSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        premiumSheet.show();
    }
    // Open premium activity
    private void openPremium(BottomSheetDialog premiumSheet, View view) {
        // The confirmation sheet is closed before the activity starts.
        premiumSheet.dismiss();
        Intent premiumIntent = new Intent();
        premiumIntent.setClass(context, PremiumActivity.class);
        context.startActivity(premiumIntent);
    }
    // ---------------Setters---------------
    public StatusSheet setStatus(String string) {
        // A null status throws NullPointerException in this switch. A string matching no case
        // leaves the views as they were and still shows the sheet.
        switch (string) {
            case "adjusted":
                titleView.setText(context.getString(AppResources.StringIds.status_adjusted_title));
                messageView.setText(context.getString(AppResources.StringIds.status_message));
                // "adjusted" and "new" share the same message and differ only in title.
                actionView.setVisibility(View.GONE);
                break;
            case "new":
                titleView.setText(context.getString(AppResources.StringIds.status_new_title));
                messageView.setText(context.getString(AppResources.StringIds.status_message));
                actionView.setVisibility(View.GONE);
                break;
            case "expired":
                titleView.setText(context.getString(AppResources.StringIds.status_expired_title));
                messageView.setText(context.getString(AppResources.StringIds.status_expired_message));
                // Only the expired status wires up and reveals the action view. Adjusted and new
                // hide it again, as the layout declares it.
                actionView.setOnClickListener(view -> this.showConfirmation(view));
                actionView.setVisibility(View.VISIBLE);
                break;
        }
        // This runs for every status, including one that matched no case.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
        return this;
    }
    // ---------------End---------------
}
