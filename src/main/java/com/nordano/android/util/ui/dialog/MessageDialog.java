/*
 * Chained wrapper around a Dialog built from the message layout on a transparent window. Showing
 * and dismissing swallow any exception. setMessageAndShow puts setting the text and showing under
 * one try, so a failure in either leaves the dialog hidden and reports nothing.
 */
package com.nordano.android.util.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.res.AppResources;

import java.util.Objects;

public class MessageDialog {

    Dialog dialog;

    public MessageDialog(Context context) {
        dialog = new Dialog(context);
        Objects.requireNonNull(dialog.getWindow()).setContentView(AppResources.LayoutIds.messageDialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.create();
    }

    public MessageDialog dismissQuietly() {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
        return this;
    }

    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public MessageDialog setMessage(String message) {
        // Not wrapped in a try, so exceptions from the lookup or from setText reach the caller.
        TextView messageTv = dialog.findViewById(AppResources.ViewIds.messageText);
        messageTv.setText(message);
        return this;
    }

    public MessageDialog showQuietly() {
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
        return this;
    }

    public MessageDialog setMessageAndShow(String message) {
        try {
            TextView messageTv = dialog.findViewById(AppResources.ViewIds.messageText);
            messageTv.setText(message);
            dialog.show();
        } catch (Exception ignored) {
        }
        return this;
    }
}
