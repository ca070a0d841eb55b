/*
 * Wraps a Dialog built from the action dialog layout in a chained builder. Each setter fills a
 * view, and the button setters also reveal their container and wire a click that dismisses the
 * dialog before running the optional callback. The window is fixed at 250 dp wide with a
 * transparent background. show and dismissIfShowing ignore any exception thrown by the dialog.
 */
package com.nordano.android.util.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.res.AppResources;

import java.util.Objects;

public class ActionDialog {

    public interface PositiveCallback {
        void onClick();
    }

    public interface NegativeCallback {
        void onClick();
    }

    public interface NeutralCallback {
        void onClick();
    }

    Dialog dialog;

    public ActionDialog(Context context) {
        dialog = new Dialog(context);
        Objects.requireNonNull(dialog.getWindow()).setContentView(AppResources.LayoutIds.actionDialog);
        float dp = 250;
        // applyDimension scales by screen density: at density 2.0, 250 dp becomes 500 px, and the
        // cast drops any fraction.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
        dialog.getWindow().setLayout(px, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.create();
    }

    private void onPositiveClick(PositiveCallback callback, View v) {
        // The dialog is dismissed even when callback is null, so a button with no action simply
        // closes it.
        dialog.dismiss();
        if (callback != null) {
            callback.onClick();
        }
    }

    private void onNegativeClick(NegativeCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onClick();
        }
    }

    private void onNeutralClick(NeutralCallback callback, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onClick();
        }
    }

    public ActionDialog dismissIfShowing() {
        // Any exception from isShowing or dismiss is swallowed, and the builder is returned either
        // way.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        return this;
    }

    public ActionDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionDialog setTitle(String title) {
        TextView titleTv = dialog.findViewById(AppResources.ViewIds.labelText);
        titleTv.setText(title);
        // The title view is made visible only here, so a dialog with no setTitle call keeps
        // whatever visibility the layout gives it.
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionDialog setPositiveButton(String text, PositiveCallback callback) {
        // A button appears only once its setter runs; the negative and neutral setters follow the
        // same pattern.
        dialog.findViewById(AppResources.ViewIds.positiveButtonContainer).setVisibility(View.VISIBLE);
        TextView positiveTv = dialog.findViewById(AppResources.ViewIds.positiveButton);
        positiveTv.setText(text);
        positiveTv.setOnClickListener((v)-> onPositiveClick(callback, v));
        return this;
    }

    public ActionDialog setNegativeButton(String text, NegativeCallback callback) {
        dialog.findViewById(AppResources.ViewIds.negativeButtonContainer).setVisibility(View.VISIBLE);
        TextView negativeTv = dialog.findViewById(AppResources.ViewIds.negativeButton);
        negativeTv.setText(text);
        negativeTv.setOnClickListener((v)-> onNegativeClick(callback, v));
        return this;
    }

    public ActionDialog setNeutralButton(String text, NeutralCallback callback) {
        dialog.findViewById(AppResources.ViewIds.neutralButtonContainer).setVisibility(View.VISIBLE);
        TextView neutralTv = dialog.findViewById(AppResources.ViewIds.neutralButton);
        neutralTv.setText(text);
        neutralTv.setOnClickListener((v)->onNeutralClick(callback, v));
        return this;
    }

    public ActionDialog setMessage(String message) {
        // Writes into the titleText view and, unlike setTitle, leaves its visibility unchanged.
        TextView messageTv = dialog.findViewById(AppResources.ViewIds.titleText);
        messageTv.setText(message);
        return this;
    }

    public void show() {
        try {
            // Calling show again does nothing while the dialog is visible, and any exception from
            // showing is ignored, leaving it hidden.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }

    }



}
