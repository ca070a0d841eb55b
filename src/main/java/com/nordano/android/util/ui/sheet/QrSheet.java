/*
 * Shows a bottom sheet holding a 350 by 350 pixel QR code built from the given URL, and shows
 * nothing if encoding fails.
 */
package com.nordano.android.util.ui.sheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.nordano.android.util.AppHelper;

import app.res.AppResources;

public class QrSheet {

    static public void show(Context context, String url) {
        // The payload is "search-nordano:" followed by whatever AppHelper.getUrlPath returns for
        // the URL.
        String code = "search-nordano:" + AppHelper.getUrlPath(url);
        // Encoding runs after the dialog is built. A WriterException from encode jumps past show,
        // so that dialog is created but never displayed.
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BottomSheetDialog dialog = new BottomSheetDialog(context);
            dialog.setContentView(AppResources.LayoutIds.sheet_qr);

            // Setup QR code image
            ImageView imageView = dialog.findViewById(AppResources.ViewIds.qr_image);
            // The size arguments set the bitmap's width and height in pixels; createBitmap turns
            // the bit matrix into that image.
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 350, 350);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            imageView.setImageBitmap(bitmap);

            // Show
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            dialog.show();
        } catch (WriterException ignored) {
        }
    }
}
