/*
 * Hosts CategoryListViewActivity as the Listing group's root screen. It registers itself in
 * TabGroups and sets the class and id before the superclass onCreate reads them.
 */
package com.altetra;

import android.os.Bundle;

import com.altetra.activity.CategoryListViewActivity;
import com.altetra.util.TabGroups;

public class ListingGroupActivity extends TabGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabGroups.LISTING_GROUP = this;
		super.setClazz(CategoryListViewActivity.class);
		super.setId(this.getResources().getString(R.string.group_listing));
		super.onCreate(savedInstanceState);
	}
}
