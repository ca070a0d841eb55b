/*
 * Passes StreamLoader results back to a SourceSheet. A ready stream goes to the sheet's listener
 * with the sheet's mode as read at that moment. A dismissal closes the loader dialog if it is
 * showing and shows the sheet's alert.
 */
package com.nordano.android.util.ui.sheet;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nordano.android.util.networkrequest.StreamLoader;

import java.util.List;

class SourceAdapterListener implements StreamLoader.Callback {
    final SourceSheet sheet;
    SourceAdapterListener(SourceSheet sheet) {
        this.sheet = sheet;
    }
    // Handle stream ready
    @Override
    public void onStreamReady(String request, String userAgent, List<String> headers, BottomSheetDialog dialog) {
        this.sheet.listener.onSourceChosen(sheet.mode, request, userAgent, headers, dialog);
    }
    // Close the loader and show the alert
    @Override
    public void onDismissed(BottomSheetDialog dialog) {
        if(dialog.isShowing()) dialog.dismiss();
        this.sheet.alert.show();
    }
}
