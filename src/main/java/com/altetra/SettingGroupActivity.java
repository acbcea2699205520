/*
 * Hosts SettingViewActivity as the Settings group's root screen. It registers in TabGroups, then
 * sets the class and id before calling super.onCreate.
 */
package com.altetra;

import android.os.Bundle;

import com.altetra.activity.SettingViewActivity;
import com.altetra.util.TabGroups;

public class SettingGroupActivity extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabGroups.SETTINGS_GROUP = this;
		super.setClazz(SettingViewActivity.class);
		super.setId(this.getResources().getString(R.string.group_setting));
		super.onCreate(savedInstanceState);
	}
}
