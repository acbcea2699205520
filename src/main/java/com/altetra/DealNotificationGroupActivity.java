/*
 * Hosts DealViewActivity as a tab group's root screen. It registers itself in TabGroups, then sets
 * the class and id that TabGroupActivity.onCreate needs first.
 */
package com.altetra;

import android.os.Bundle;

import com.altetra.activity.DealViewActivity;
import com.altetra.util.TabGroups;

public class DealNotificationGroupActivity extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabGroups.DEAL_NOTIFICATION_GROUP = this;
		super.setClazz(DealViewActivity.class);
		super.setId(this.getResources().getString(R.string.group_deal_notification));
		super.onCreate(savedInstanceState);
	}
}
