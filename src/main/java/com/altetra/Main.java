/*
 * Builds the top-level tab bar with five tabs, added in the order Nearby, Search, Listing,
 * Setting, More. Each tab gets a custom indicator, inflated from tab_indicator and filled with a
 * title and an icon. Each tab's content is an Intent for a TabGroupActivity subclass, and that
 * subclass keeps its own stack of screens inside the tab. After the tabs are added, Nearby is
 * selected, and onKeyDown stops the search key before the default handling sees it.
 */
package com.altetra;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class Main extends TabActivity {

    /**
     * Filled once in onCreate and used only there to create and add tabs.
     */
    private TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        tabHost = getTabHost();  // The activity TabHost

        // One variable holds each tab's content Intent in turn. Each assignment replaces the last
        // one only after addTab has taken the previous Intent.
        Intent intent;  // Reusable Intent for each tab

		/********************************************************
		 * Nearby Tab
		 ********************************************************/
        intent = new Intent(this, NearbyGroupActivity.class);
		
		LayoutInflater inflaterNearby = LayoutInflater.from(this);
		// Passing the tab widget as parent with attachToRoot false sizes the layout for the widget
		// without adding it. addTab attaches it later as the indicator.
		View tabViewNearby = inflaterNearby.inflate(R.layout.tab_indicator, getTabWidget(), false);
		
		// The tag is the same string as the visible title, so the title resource also serves as
		// the tag for selecting this tab.
		TabHost.TabSpec specNearBy = tabHost.newTabSpec(getString(R.string.tabNearBy));
		TextView tv = (TextView) tabViewNearby.findViewById(R.id.title);
		tv.setText(getString(R.string.tabNearBy));
		
		ImageView iv = (ImageView) tabViewNearby.findViewById(R.id.icon);
		iv.setImageResource(R.drawable.tab_nearby);
		
		specNearBy.setIndicator(tabViewNearby);
		// TabActivity runs this Intent's activity inside the tab, so NearbyGroupActivity becomes
		// the container for the Nearby screens.
		specNearBy.setContent(intent);
		tabHost.addTab(specNearBy);

		/********************************************************
		 * Search Tab
		 ********************************************************/
		intent = new Intent().setClass(this, SearchGroupActivity.class);
		
		LayoutInflater inflaterSearch = LayoutInflater.from(this);
		View tabViewSearch = inflaterSearch.inflate(R.layout.tab_indicator, getTabWidget(), false);
		
		TabHost.TabSpec specSearch = tabHost.newTabSpec(getString(R.string.tabSearch));
		TextView tvTabSearch = (TextView) tabViewSearch.findViewById(R.id.title);
		tvTabSearch.setText(getString(R.string.tabSearch));
		
		ImageView ivTabSearch = (ImageView) tabViewSearch.findViewById(R.id.icon);
		ivTabSearch.setImageResource(R.drawable.tab_search);
		specSearch.setIndicator(tabViewSearch);
		specSearch.setContent(intent);
		// Added second, so the Search tab has index 1.
		tabHost.addTab(specSearch);

		/********************************************************
		 * Listing Tab
		 ********************************************************/
		intent = new Intent().setClass(this, ListingGroupActivity.class);
		
		LayoutInflater inflaterListing = LayoutInflater.from(this);
		View tabViewListing = inflaterListing.inflate(R.layout.tab_indicator, getTabWidget(), false);
		
		TabHost.TabSpec specListing = tabHost.newTabSpec(getString(R.string.tabListing));
		TextView tvTabListing = (TextView) tabViewListing.findViewById(R.id.title);
		tvTabListing.setText(getString(R.string.tabListing));
		
		ImageView ivTabListing = (ImageView) tabViewListing.findViewById(R.id.icon);
		ivTabListing.setImageResource(R.drawable.tab_listing);
		specListing.setIndicator(tabViewListing);
        specListing.setContent(intent);
		// Added third, so the Listing tab has index 2.
		tabHost.addTab(specListing);
		
        /********************************************************
         * Setting Tab
         ********************************************************/
        intent = new Intent().setClass(this, SettingGroupActivity.class);
        
        LayoutInflater inflaterSetting = LayoutInflater.from(this);
		View tabViewSetting = inflaterSetting.inflate(R.layout.tab_indicator, getTabWidget(), false);
		
		TabHost.TabSpec specSetting = tabHost.newTabSpec(getString(R.string.tabSetting));
		TextView tvTabSetting = (TextView) tabViewSetting.findViewById(R.id.title);
		tvTabSetting.setText(getString(R.string.tabSetting));
		
		ImageView ivTabSetting = (ImageView) tabViewSetting.findViewById(R.id.icon);
		ivTabSetting.setImageResource(R.drawable.tab_settings);
		specSetting.setIndicator(tabViewSetting);
		specSetting.setContent(intent);
		// Added fourth, so the Setting tab has index 3.
		tabHost.addTab(specSetting);

		/********************************************************
		 * More Tab
		 ********************************************************/
		intent = new Intent().setClass(this, MoreGroupActivity.class);
		
		LayoutInflater inflaterMore = LayoutInflater.from(this);
		View tabViewMore = inflaterMore.inflate(R.layout.tab_indicator, getTabWidget(), false);
		
		TabHost.TabSpec specMore = tabHost.newTabSpec(getString(R.string.tabMore));
		TextView tvTabMore = (TextView) tabViewMore.findViewById(R.id.title);
		tvTabMore.setText(getString(R.string.tabMore));
		
		ImageView ivTabMore = (ImageView) tabViewMore.findViewById(R.id.icon);
		ivTabMore.setImageResource(R.drawable.tab_more);
		specMore.setIndicator(tabViewMore);
		specMore.setContent(intent);
		// Added last, so the More tab has index 4.
		tabHost.addTab(specMore);

		// Tab indexes follow the addTab order, so index 0 is the Nearby tab.
		tabHost.setCurrentTab(0);  // Set the Default current tab to nearBy
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			      // For the search key the method returns false right away and never calls
			      // super.onKeyDown. The key is reported as not handled, and the activity's
			      // default key handling is skipped.
			      if((keyCode==KeyEvent.KEYCODE_SEARCH)){
			    	  // Nothing to do for the search button.
	    	          return false;
	    	      }
    	return (super.onKeyDown(keyCode, event));
    }

}
