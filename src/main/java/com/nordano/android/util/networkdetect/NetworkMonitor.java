/*
 * Wraps a connectivity-service network callback so a caller can pass two Runnables: one for when
 * internet becomes available and one for when it is lost. start() registers the callback for
 * internet-capable networks, and stop() unregisters it. The Runnables are run directly inside the
 * system callbacks.
 */
package com.nordano.android.util.networkdetect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    private final ConnectivityManager connectivityManager;
    /**
     * Replaced on each start(); stop() unregisters whichever callback is held here.
     */
    private ConnectivityManager.NetworkCallback callback;

    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void start(Runnable onLost, Runnable onAvailable) {
        // Any internet-capable network matches. The networks that are up are counted, so onLost
        // runs only when the last of them is lost, not on a handover from one to another.
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        Set<Network> upNetworks = new HashSet<>();

        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                upNetworks.add(network);
                // Runs for every network that comes up, so it can run again while the device is
                // already online.
                onAvailable.run();
            }

            @Override
            public void onLost(@NonNull Network network) {
                upNetworks.remove(network);
                if (upNetworks.isEmpty()) onLost.run();
            }
        };

        connectivityManager.registerNetworkCallback(request, callback);
    }

    public void stop() {
        // With no prior start() there is nothing to unregister.
        if(callback != null)
            connectivityManager.unregisterNetworkCallback(callback);
    }
}
