/*
 * Static slots holding the tab group activities so other code can reach them; resetGroups resets
 * the nearby and search groups when they are set and skips those still null.
 */
package com.altetra.util;

import com.altetra.DealNotificationGroupActivity;
import com.altetra.ListingGroupActivity;
import com.altetra.MoreGroupActivity;
import com.altetra.NearbyGroupActivity;
import com.altetra.SearchGroupActivity;
import com.altetra.SettingGroupActivity;

public class TabGroups {

	public static NearbyGroupActivity NEARBY_GROUP;
	public static SearchGroupActivity SEARCH_GROUP;
	public static ListingGroupActivity LISTING_GROUP;
	public static SettingGroupActivity SETTINGS_GROUP;
	public static MoreGroupActivity MORE_GROUP;
	public static DealNotificationGroupActivity DEAL_NOTIFICATION_GROUP;
    
    
    /**
     * Only these two groups are reset; the other four fields are left as they are.
     */
    public static void resetGroups() {
        if(TabGroups.NEARBY_GROUP != null)
            TabGroups.NEARBY_GROUP.resetGroup();
        if(TabGroups.SEARCH_GROUP != null)
            TabGroups.SEARCH_GROUP.resetGroup();
	}
	
}
