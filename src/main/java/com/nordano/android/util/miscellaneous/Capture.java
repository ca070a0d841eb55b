/*
 * Adds nothing to the barcode library's capture activity and only gives it a class in this
 * package.
 */
package com.nordano.android.util.miscellaneous;

import com.journeyapps.barcodescanner.CaptureActivity;

public class Capture extends CaptureActivity {
}
