/*
 * Chooses which payment option labels to offer. A SIM country of "ph" gets GCash first, followed
 * by the PayPal options. Any other country gets only the PayPal options. When hasServerError is
 * true, the card-through-PayPal option is left out.
 */
package com.nordano.android.util.miscellaneous;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethods {
    private final Context context;
    public final static String PH_COUNTRY_CODE = "ph";

    public PaymentMethods(Context context) {
        this.context = context;
    }

    private List<String> getPhilippinesMethods(boolean hasServerError) {
        List<String> methods = new ArrayList<>();
        methods.add("GCash");
        methods.addAll(getPayPalMethods(hasServerError));
        return methods;
    }

    private List<String> getPayPalMethods(boolean hasServerError) {
        List<String> methods = new ArrayList<>();
        if (hasServerError) {
            methods.add("PayPal");
        } else {
            methods.add("PayPal");
            methods.add("Pay with Card via PayPal");
        }
        return methods;
    }

    public List<String> getPaymentMethods(boolean hasServerError) {
        // The SIM ISO code is lowercase. Without a SIM it is "", which falls to the PayPal list.
        if (getSimCountryCode().equals(PH_COUNTRY_CODE)) {
            return getPhilippinesMethods(hasServerError);
        } else {
            return getPayPalMethods(hasServerError);
        }
    }

    public String getSimCountryCode() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    }
}
