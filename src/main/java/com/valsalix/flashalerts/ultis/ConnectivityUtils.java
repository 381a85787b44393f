/*
 * Static helpers that check a runtime permission and test for an active Wi-Fi or cellular
 * connection, choosing the API by Android version.
 */
package com.valsalix.flashalerts.ultis;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Objects;

public class ConnectivityUtils {
    public static boolean hasPermission(Activity activity, String permission) {
        // Below Android M, permissions are granted at install, so this returns true without
        // checking.
        return !isMarshmallowOrAbove() || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Before M, uses NetworkInfo and counts only a connected network of type Wi-Fi or
                // mobile.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        return activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
                    }
                } else {
                    // From M on, an active network counts only if its capabilities include
                    // cellular or Wi-Fi transport; any other transport alone gives false.
                    Network network = cm.getActiveNetwork();
                    if (network == null) {
                        return false;
                    }
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                    // Null capabilities throw NullPointerException here, which the catch below
                    // turns into false.
                    Objects.requireNonNull(capabilities);
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        connected = true;
                    }
                    return connected;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the connectivity calls, is printed
            // and reported as not connected.
            e.printStackTrace();
            return false;
        }
        // Reached when no ConnectivityManager is available, or before M when there is no active
        // network.
        return false;
    }
}
