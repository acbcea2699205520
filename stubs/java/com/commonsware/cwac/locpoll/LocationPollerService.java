// Stand-in for CommonsWare's LocationPollerService (CWAC-LocPoll). Under a shared wake lock, each
// start asks EXTRA_PROVIDER for one fix on a WakefulThread and broadcasts EXTRA_INTENT with
// EXTRA_LOCATION, or after TIMEOUT with EXTRA_LASTKNOWN and EXTRA_ERROR. Stops when no poll is left.
package com.commonsware.cwac.locpoll;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

public class LocationPollerService extends Service {
  static final long TIMEOUT=120000;
  private static PowerManager.WakeLock lock=null;

  @Override
  public IBinder onBind(Intent intent) {
    return(null);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    synchronized(LocationPollerService.class) {
      if (lock==null) {
        lock=((PowerManager)getSystemService(POWER_SERVICE))
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationPoller");
      }
      lock.acquire();
    }
    new PollerThread(lock, intent).start();

    return(START_NOT_STICKY);
  }

  private class PollerThread extends WakefulThread {
    private final Intent intent;
    private LocationManager mgr;
    private Handler handler;

    private final LocationListener listener=new LocationListener() {
      public void onLocationChanged(Location location) {
        handler.removeCallbacks(onTimeout);
        deliver(location, null);
      }

      public void onProviderDisabled(String provider) {
      }

      public void onProviderEnabled(String provider) {
      }

      public void onStatusChanged(String provider, int status, Bundle extras) {
      }
    };

    private final Runnable onTimeout=new Runnable() {
      public void run() {
        mgr.removeUpdates(listener);
        deliver(null, "Location poll timeout");
      }
    };

    PollerThread(PowerManager.WakeLock lock, Intent intent) {
      super(lock, "LocationPoller");
      this.intent=intent;
    }

    @Override
    protected void onPreExecute() {
      mgr=(LocationManager)getSystemService(LOCATION_SERVICE);
      handler=new Handler(getLooper());
      // The provider's enabled state is not checked first; CWAC-LocPoll broadcasts EXTRA_ERROR at
      // once for a disabled provider.
      mgr.requestSingleUpdate(intent.getStringExtra(LocationPoller.EXTRA_PROVIDER), listener, getLooper());
      handler.postDelayed(onTimeout, TIMEOUT);
    }

    @Override
    protected void onUnlocked() {
      stopSelf();
    }

    private void deliver(Location location, String error) {
      Intent toBroadcast=new Intent((Intent)intent.getParcelableExtra(LocationPoller.EXTRA_INTENT));

      if (location!=null) {
        toBroadcast.putExtra(LocationPoller.EXTRA_LOCATION, location);
      }
      else {
        toBroadcast.putExtra(LocationPoller.EXTRA_LASTKNOWN,
            mgr.getLastKnownLocation(intent.getStringExtra(LocationPoller.EXTRA_PROVIDER)));
        toBroadcast.putExtra(LocationPoller.EXTRA_ERROR, error);
      }
      sendBroadcast(toBroadcast);
      quit();
    }
  }
}
