package com.altetra.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import com.commonsware.cwac.locpoll.LocationPoller;

/**
 * Start or stop the deal service to be executed on background
 */
public class ManageDealService {
	/**
	 * In milliseconds: 60000 ms is one minute between location polls.
	 */
	private static final int PERIOD = 60000;//One minute to execute new service
    private static PendingIntent pi=null;
    private static AlarmManager mgr=null;

	public static void startService(Context context){
    	mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

    	Intent i=new Intent(context, LocationPoller.class);
        
		i.putExtra(LocationPoller.EXTRA_INTENT,new Intent(context, LocationReceiver.class));
		i.putExtra(LocationPoller.EXTRA_PROVIDER,LocationManager.NETWORK_PROVIDER);
    	
        pi=PendingIntent.getBroadcast(context, 0, i, 0);

        // The first poll fires at once, and each alarm wakes the device.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERIOD, pi);
	}
	
	/**
	 * Valid only after startService in the same process. Before that, mgr and pi are null.
	 */
	public static void stopService(){
    	mgr.cancel(pi);
	}
}
