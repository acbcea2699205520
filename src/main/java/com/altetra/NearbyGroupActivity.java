/*
 * Hosts NearbyViewActivity as the Nearby group's root screen. It registers in TabGroups, then sets
 * the class and id before calling super.onCreate.
 */
package com.altetra;

import android.os.Bundle;

import com.altetra.activity.NearbyViewActivity;
import com.altetra.util.TabGroups;

public class NearbyGroupActivity extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabGroups.NEARBY_GROUP = this;
		super.setClazz(NearbyViewActivity.class);
		super.setId(this.getResources().getString(R.string.group_nearby));
		super.onCreate(savedInstanceState);
	}
}
