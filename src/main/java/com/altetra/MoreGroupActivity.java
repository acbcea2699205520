package com.altetra;

import android.os.Bundle;

import com.altetra.activity.MoreViewActivity;
import com.altetra.util.TabGroups;

/**
 * More Group Activity
 * Activity Group for More Tab that allows jump to multiple view with in the More Tab
 */
public class MoreGroupActivity extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, which reads the class and id to start the first view of
		// this tab.
		TabGroups.MORE_GROUP = this;
		super.setClazz(MoreViewActivity.class);
		super.setId(this.getResources().getString(R.string.group_more));
		super.onCreate(savedInstanceState);
	}
}
