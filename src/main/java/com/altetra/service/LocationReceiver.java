/*
 * Receives location-poll broadcasts and looks for a nearby deal when the device has moved more
 * than 100 metres since the last checked spot. It posts a notification when a deal is found.
 * onReceive first raises status notifications for a missing fix or no network, then passes the fix
 * to checkNewLocation, which calls checkDealOnLocation. That method downloads and parses XML on a
 * worker thread and hands the outcome to messageHandler. The held coordinates, last listing id and
 * the two once-only flags are static, so they outlive a single receiver instance and persist for
 * the life of the process.
 */
package com.altetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.altetra.DealNotificationGroupActivity;
import com.altetra.R;
import com.altetra.logic.SettingLogic;
import com.altetra.model.NotificationDeal;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.text.DecimalFormat;

public class LocationReceiver extends BroadcastReceiver {
    /**
     * Metres a new fix must lie from the held spot before a deal is requested;
     * Location.distanceBetween reports its result in metres.
     */
    private static final float MIN_DISTANCE = 100.0f;
    /**
     * Coordinates of the last spot sent to the server. Both start at 0, so the first fix is
     * measured from latitude 0, longitude 0 and usually triggers a request.
     */
    private static double holdLatitude = 0;
    private static double holdLongitude = 0;
    /**
     * Listing id of the last deal notified; 0 means none yet, which keeps onReceive raising status
     * notifications.
     */
    private static int holdLastListingId = 0;
    
    /**
     * Each flag lets its status notification appear once per outage and is cleared when that
     * condition recovers.
     */
    private static boolean holdGPSDisabled = false;
    private static boolean holdInternetUnavailable = false;
    
    private NotificationManager mNM;
    private Context mContext;
    private NotificationDeal notificationDealObj;
    
    /**
     * Created without a Looper, so handleMessage runs on the thread that constructed the receiver;
     * the worker thread in checkDealOnLocation reports through it.
     */
    private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message with success false, or with success true but no deal parsed, leaves the
			// notification state unchanged.
			boolean success = msg.getData().getBoolean("success");
			
			if(success && notificationDealObj != null){
				Log.d("NEW AND OLD DEAL", notificationDealObj.getLinstingId() + ", " + holdLastListingId);
				
				//Notify only when the deal differs from the last one shown
				if(notificationDealObj.getLinstingId() != holdLastListingId){
					holdLastListingId = notificationDealObj.getLinstingId();
					
					showDealNotification(holdLastListingId, "New deal!", notificationDealObj.getDealName());
				}
			}
		}
	};
	
    public void onReceive(Context context, Intent intent) {
    	
    	mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	mContext = context;
    	
		Location loc = (Location)intent.getExtras().get(LocationPoller.EXTRA_LOCATION); 
		
		// Status notifications are raised only while no deal has been notified yet; after that, a
		// missing fix simply returns below and connectivity is not checked.
		if(holdLastListingId == 0){
			if(loc == null){
				String msg = intent.getStringExtra(LocationPoller.EXTRA_ERROR);
				if (msg==null) {
					msg="Internal error!";
				}
			
				//Show only once a notification when GPS is down
				if(holdGPSDisabled == false){
					holdGPSDisabled = true;
					showSimpleNotification("Location not found", msg);
				}
				
				return;
			}
			
			//Location is available, reset the state.
			holdGPSDisabled = false;
			
			if(checkInternetAvailable() == false){
				//Show only one time the notification when the device is offline
				if(holdInternetUnavailable == false){
					holdInternetUnavailable = true;
					showSimpleNotification("Connection failed", "Internet connection unavailable");
				}
				
				return;
			}else{
				//Change that connection is up
				holdInternetUnavailable = false;
				
				// Shown on every poll that has a fix and a connection until the first deal is
				// notified; all notifications share one id, so this replaces the previous one.
				showSimpleNotification("Push deals enabled", "Checking for new deals near to you");
			}
		}
		
		if(loc == null){
			return;
		}
		
		checkNewLocation(loc.getLatitude(), loc.getLongitude());
	}

	/**
	 * Check if a network connection is available.
	 */
	private boolean checkInternetAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo network_info = connMgr.getActiveNetworkInfo();
	    
	    boolean result = false;
	    if (network_info != null && network_info.isConnectedOrConnecting()){
	        result = true;
	    }

	    return result;
	}
	
	/**
	 * Requests deals only when the fix lies more than MIN_DISTANCE from the held spot. For
	 * example, a fix 60 m away is ignored and the held spot stays, while one 150 m away becomes
	 * the new held spot and starts a request.
	 */
	private void checkNewLocation(double latitude, double longitude){
		if( (holdLatitude != latitude) || (holdLongitude != longitude)){
			
			//Calculate the distance of new and old localization
			float[] distance = new float[1];
			Location.distanceBetween(holdLatitude, holdLongitude, latitude, longitude, distance);
			
			if(distance[0] > MIN_DISTANCE){
				holdLatitude = latitude;
				holdLongitude = longitude;
				
				checkDealOnLocation();
			}
		}
	}
	
	/**
	 * Verify if exist a deal near to your location.
	 */
	private void checkDealOnLocation() {
		// Network access runs on a new thread, and the finally block posts exactly one message per
		// run, whether it succeeds or fails.
		new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
    			
				try {					
					String urlXml = getNotificationUrl();
					
					Log.d("URL_NOTIFICATION", urlXml);
					
					DownloadManager download = new DownloadManager(urlXml);

					GenericParser<NotificationDeal> parser = new GenericParser<NotificationDeal>(NotificationDeal.class.getCanonicalName());
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
				
					//Verify if exists a deal
					notificationDealObj = null;
					// Only the first parsed deal is used; an empty result leaves
					// notificationDealObj null, which the handler skips.
					if(!parser.getObjects().isEmpty()){
						notificationDealObj = parser.getObjects().get(0);
					}
					
					data.putBoolean("success", true);

				} catch (Exception e) {
					data.putBoolean("success", false);
					data.putString("message", e.getMessage());
					// This spot was not checked: forget it, so the next fix asks again.
					holdLatitude = 0;
					holdLongitude = 0;

				} finally{
					Message msg = new Message();
					msg.setData(data);
					
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Get the url to verify if exists a deal near to the location.
	 * 
	 * @return Url to be requested
	 */
	private String getNotificationUrl() {
		
		// Read from the stored settings: the alarm may start a process where no screen has loaded them.
		int distance = new SettingLogic(mContext.getContentResolver()).getSetting().getDistance();
		
		// Coordinates get nine decimals, and any comma is turned into a dot, so a comma-separator
		// locale still sends, for example, 12.500000000; distance comes from the stored setting.
		return mContext.getString(R.string.applicationSite) + "/iapp/" + mContext.getString(R.string.applicationVersion) + "/push/notifications.php?"
		+ "latitude=" + new DecimalFormat("0.000000000").format(holdLatitude).replace(",", ".")
		+ "&longitude=" + new DecimalFormat("0.000000000").format(holdLongitude).replace(",", ".")
		+ "&distance=" + distance;
	}
	
	private void showSimpleNotification(String title, String message) {
        Notification notification = new Notification(R.drawable.edirlogo, title, System.currentTimeMillis());
        
        // Dismiss the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        
        notification.setLatestEventInfo(mContext, title, message, contentIntent);

        // The fixed id R.string.app_name makes each notification replace whichever one from this
        // receiver is showing.
        mNM.notify(R.string.app_name, notification);
	}
	
	private void showDealNotification(int listingId, String title, String message) {
        Notification notification = new Notification(R.drawable.edirlogo, title, System.currentTimeMillis());
        
        Intent it = new Intent(mContext, DealNotificationGroupActivity.class);
        it.putExtra(mContext.getString(R.string.item_id), listingId);
        
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so a tap opens the newest listing id rather than an older one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        
        notification.setLatestEventInfo(mContext, title, message, contentIntent);
        // DEFAULT_ALL adds the default sound, vibration and lights, which the status notifications
        // do not use.
        notification.defaults |= Notification.DEFAULT_ALL;

        mNM.notify(R.string.app_name, notification);
	}
}
