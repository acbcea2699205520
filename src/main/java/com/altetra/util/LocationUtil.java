/*
 * Converts degrees to the integer microdegree GeoPoint used by the maps library, and builds the
 * URLs of the country, state and city lists from the site and version string resources, logging
 * each URL.
 */
package com.altetra.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.altetra.R;

public class LocationUtil {
	
	public static GeoPoint getPoint(double lat, double lng) {
		// Scaling by one million and casting truncates toward zero: 12.3456789 becomes 12345678.
		return(new GeoPoint((int)(lat*1000000.0),
							(int)(lng*1000000.0)));
	}
	
	public static String countryUrl (Context context) {
		Resources res = context.getResources();
		String rst = res.getString(R.string.applicationSite) + "/iapp/"+res.getString(R.string.applicationVersion)+"/location/country.php";
		Log.d("LocationUtil-XML", rst);
		return rst;
    }
	
	public static String stateUrl (Context context, long country_id) {
		Resources res = context.getResources();
		// Gives site/iapp/version/location/state.php?country_id=N, with the id appended as a plain
		// number.
		String rst = res.getString(R.string.applicationSite) + "/iapp/"+res.getString(R.string.applicationVersion)+"/location/state.php?country_id=" + country_id;
		Log.d("LocationUtil-XML", rst);
		return rst;
    }
	
	public static String cityUrl (Context context, long state_id) {
		Resources res = context.getResources();
		String rst = res.getString(R.string.applicationSite) + "/iapp/"+res.getString(R.string.applicationVersion)+"/location/city.php?state_id=" + state_id;
		Log.d("LocationUtil-XML", rst);
		return rst;
    }
	
}
