/*
 * Reports whether the system's active network currently has the internet capability. Each call
 * queries the connectivity service afresh, and a missing service, active network or capability
 * record gives false.
 */
package com.nordano.android.util.networkdetect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class ConnectivityChecker {
    private final Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) return false;

        Network network = cm.getActiveNetwork();
        if(network == null) return false;

        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if(nc == null) return false;

        return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
