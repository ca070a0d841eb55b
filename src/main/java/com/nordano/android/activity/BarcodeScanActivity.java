/*
 * Starts a barcode scan as soon as the activity is created and shows the scanned text, or an
 * error, in a short toast once the scanner returns. ZXing's IntentIntegrator drives the scan with
 * every barcode format, a locked orientation and Capture as the scanner screen, and it parses the
 * returned result in onActivityResult.
 */
package com.nordano.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.res.AppResources;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nordano.android.util.miscellaneous.Capture;

/**
 * @noinspection unused
 */
public class BarcodeScanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_barcode_scan);
        new IntentIntegrator(this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES).setPrompt("Scan a barcode").setOrientationLocked(true).setCaptureActivity(Capture.class).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A non-null result.getContents() is shown as a toast. Otherwise a fixed error message appears.
        if (result.getContents() != null) {
            Toast.makeText(this, result.getContents(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error scanning.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public and static so other classes can read it without an instance; PremiumActivity appends
     * it between GenrePickerActivity.pickerCode and LoginActivity.apiKeyPart when it builds its
     * x-api-key header.
     */
    public static String sessionKey = "";
}
