package com.nordano.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import annotations.NullableParam;
import app.res.AppResources;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nordano.android.util.miscellaneous.Capture;

/**
 * @noinspection unused
 */
public class BarcodeScanActivity extends AppCompatActivity {

    /**
     * The scan starts as soon as the activity is created, with Capture as the scanning screen. The
     * outcome arrives in onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_barcode_scan);
        new IntentIntegrator(this).r(IntentIntegrator.x).u("Scan a barcode").t(true).setCaptureActivity(Capture.class).i();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NullableParam @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A non-null result.b() is shown as a toast. Otherwise a fixed error message appears.
        if (result.b() != null) {
            Toast.makeText(this, result.b(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error scanning.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One of the fragments concatenated into the x-api-key header in PremiumActivity.
     */
    public static String sessionKey = "";
}
