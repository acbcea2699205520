/*
 * Finds the device position by listening to two providers, the best coarse one and the best fine
 * one, while a background thread waits for a fix and then reports through a Handler. start()
 * resets the found flag, registers both listeners via create(), and polls the flag every 2 s for
 * up to 30 s. Each fix is stored in the static Directions base location, which the listeners, the
 * poller and the Handler share. The Handler removes both listeners and calls the CheckGPSResult,
 * so setCheckGPSResult must be called before start().
 */
package com.altetra.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altetra.R;
import com.altetra.interfaces.CheckGPSResult;

/**
 * Classe para obter e afferir a localizacao
 */
public class GetLocation {
    // locationManager general
    private LocationManager locMgr;
    // low locationProvider
    private LocationProvider low;
    // high locationProvider
    private LocationProvider high;
    private LocationListener lowListener;
    private LocationListener highListener;

    private Context context;

    /**
     * Written by the listener callbacks and read by the polling thread, so volatile makes each
     * write visible to the loop without locking.
     */
    private volatile boolean found;

    // resultInterface
    private CheckGPSResult checkGPSResult;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * build it on a thread with a Looper; handleMessage then runs there, off the polling thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // remocao das threads de busca
            locMgr.removeUpdates(lowListener);
            locMgr.removeUpdates(highListener);
            Log.d("DEBUG", "finalizou busca do GPS");
            // A what of 0 means no fix before the timeout and -1 means an exception in the poller;
            // any other value is success.
            if (msg.what == 0 | msg.what == -1)
                checkGPSResult.finishWithMessage(context.getResources()
                        .getString(R.string.msg_gps_fail));
            else {
                // Success reports the coordinates held in Directions, not a value carried in the
                // message.
                found = true;
                checkGPSResult.finishWithLocation(
                        Directions.getBaseLatitudeDouble(),
                        Directions.getBaseLongitudeDouble());

            }
        }

    };

    public GetLocation(Context context) {
        this.context = context;
    }

    private Criteria createCoarseCriteria() {
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_COARSE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_HIGH);
        return c;
    }

    private Criteria createFineCriteria() {
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setSpeedRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_HIGH);
        return c;
    }

    /**
     * getBestProvider is called with enabledOnly false, so a disabled provider may be chosen;
     * coarse and fine may also resolve to the same provider, which then gets two listeners. Each
     * asks for updates at most every 1000 ms with no minimum distance.
     */
    private void create() {
        locMgr = getLocationManager();
        // create the low locationProvider
        low = locMgr.getProvider(locMgr
                .getBestProvider(createCoarseCriteria(), false));
        // create the high(fine) locationProvider
        high = locMgr.getProvider(locMgr.getBestProvider(createFineCriteria(),
                false));
        lowListener = new LocationListener() {

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                Directions.setBaseLocation(location.getLatitude(), location
                        .getLongitude());
                found = true;
                Log.d("LocationService", "location:"
                        + String.valueOf(location.getLatitude()) + ","
                        + String.valueOf(location.getLongitude()));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
        };
        // connect to the low provider
        locMgr.requestLocationUpdates(low.getName(), 1000, 0, lowListener);

        highListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                Directions.setBaseLocation(location.getLatitude(), location
                        .getLongitude());
                found = true;
                Log.d("LocationService", "location:"
                        + String.valueOf(location.getLatitude()) + ","
                        + String.valueOf(location.getLongitude()));
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status,
                    Bundle extras) {
            }
        };
        // connect to the high (fine) provider
        locMgr.requestLocationUpdates(high.getName(), 1000, 0, highListener);

    }

    private LocationManager getLocationManager() {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager;

    }

    public void start() {
        found = false;
        create();
        new Thread(new Runnable() {
            boolean exit;

            @Override
            public void run() {
                try {

                    exit = false;// para controlar a saida do loop
                    // 15 rounds of 2000 ms give the 30 s limit; the flag is checked before each
                    // sleep, so a fix that is already present ends the wait at once.
                    for (int i = 0; i < 15; i++) {// 30 s
                        if (found) {
                            exit = true;
                            break;
                        }
                        Thread.sleep(2000);//espera 2 segundos

                    }
                    // When the wait times out but Directions still holds nonzero coordinates, for
                    // example from an earlier run, success is sent and those coordinates are
                    // reported; a zero latitude or longitude counts as no fix.
                    if (!exit
                            && (Directions.getBaseLatitudeDouble() == 0 || Directions
                                    .getBaseLongitudeDouble() == 0)) {
                        messageHandler.sendEmptyMessage(0);//envia mensagem de erro=0
                        return;
                    }

                    messageHandler.sendEmptyMessage(1);//envia mensagem de sucesso =1

                } catch (Exception e) {
                    messageHandler.sendEmptyMessage(-1);//envia mensagem de erro interno=-1
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @return the found
     */
    public boolean isFound() {
        return found;
    }

    /**
     * @return the checkGPSResult
     */
    public CheckGPSResult getCheckGPSResult() {
        return checkGPSResult;
    }

    /**
     * @param checkGPSResult
     *            the checkGPSResult to set
     */
    public void setCheckGPSResult(CheckGPSResult checkGPSResult) {
        this.checkGPSResult = checkGPSResult;
    }

}
