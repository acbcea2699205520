/*
 * Hosts SearchViewActivity as the Search group's root screen. It registers in TabGroups, then sets
 * the class and id before calling super.onCreate.
 */
package com.altetra;

import android.os.Bundle;

import com.altetra.activity.SearchViewActivity;
import com.altetra.util.TabGroups;

public class SearchGroupActivity extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabGroups.SEARCH_GROUP = this;
		super.setClazz(SearchViewActivity.class);
		super.setId(this.getResources().getString(R.string.group_search));
		super.onCreate(savedInstanceState);
	}
}
