// Stand-in for CommonsWare's LocationPoller (CWAC-LocPoll): the alarm's receiver. It hands the
// alarm's extras to LocationPollerService, which gets one fix and broadcasts EXTRA_INTENT.
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationPoller extends BroadcastReceiver {
  public static final String EXTRA_INTENT="com.commonsware.cwac.locpoll.EXTRA_INTENT";
  public static final String EXTRA_PROVIDER="com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
  public static final String EXTRA_LOCATION="com.commonsware.cwac.locpoll.EXTRA_LOCATION";
  public static final String EXTRA_LASTKNOWN="com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN";
  public static final String EXTRA_ERROR="com.commonsware.cwac.locpoll.EXTRA_ERROR";

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent service=new Intent(context, LocationPollerService.class);

    service.putExtras(intent);
    // Takes no wake lock here, unlike CWAC-LocPoll, which acquires it before starting the service.
    context.startService(service);
  }
}
