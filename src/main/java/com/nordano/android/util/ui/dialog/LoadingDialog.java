/*
 * Holds a non-cancellable, untitled Dialog that shows the loading layout on a transparent window;
 * show and dismissIfShowing check isShowing, so repeated calls do nothing.
 */
package com.nordano.android.util.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import app.res.AppResources;

public class LoadingDialog {

    private final Dialog dialog;

    public LoadingDialog(@NonNull Context context) {
        dialog = new Dialog(context);
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(AppResources.LayoutIds.loadingDialog, null);
        // Window features must be requested before setContentView, or Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void dismissIfShowing() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
