/*
 * Two static checks, one for an active network and one for the GPS location provider; each returns
 * its boolean and, when the check fails, also shows a long toast from a string resource, so
 * callers only need to branch on the result.
 */
package com.altetra.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.altetra.R;

/**
 * Classe utilitaria
 */
public class Connections {

    /**
     * Verifica se o internet está habilitada ou não
     */
    public static boolean checkInternet(Activity context) {

        boolean result;

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network_info = connMgr.getActiveNetworkInfo();

        // getActiveNetworkInfo gives null when no network is active; a network that is still
        // connecting counts as available.
        result = network_info != null && network_info.isConnectedOrConnecting();

        if (!result)
            Toast.makeText(context,
                    context.getString(R.string.msg_internet_check_fail),
                    Toast.LENGTH_LONG).show();

        return result;
    }

    /**
     * Verifica se o GPS esta habilitado ou nao
     */
    public static boolean checkGPS(Context context) {

        boolean result;

        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is asked, so a device with only network-based location enabled
        // gets false and the toast.
        result = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!result)
            Toast.makeText(context,
                    context.getString(R.string.msg_gps_check_fail),
                    Toast.LENGTH_LONG).show();
        return result;
    }
}
