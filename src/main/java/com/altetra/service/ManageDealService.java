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

	public static void startService(Context context){
    	AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The first poll fires at once, and each alarm wakes the device.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERIOD, getPollIntent(context));
	}
	
	/**
	 * Cancels the alarm that startService set, also in an earlier process: an equal intent gives
	 * the same PendingIntent.
	 */
	public static void stopService(Context context){
    	AlarmManager mgr=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	mgr.cancel(getPollIntent(context));
	}
	
	private static PendingIntent getPollIntent(Context context){
    	Intent i=new Intent(context, LocationPoller.class);
        
		i.putExtra(LocationPoller.EXTRA_INTENT,new Intent(context, LocationReceiver.class));
		i.putExtra(LocationPoller.EXTRA_PROVIDER,LocationManager.NETWORK_PROVIDER);
    	
        return PendingIntent.getBroadcast(context, 0, i, 0);
	}
}
