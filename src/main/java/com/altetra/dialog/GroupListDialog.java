/*
 * Dialog showing an expandable list from the group_list_dialog layout; callers supply the adapter
 * through setAdapter, which also attaches it to the list. Expanding a group collapses the one
 * expanded before and selects the new one so it scrolls into view.
 */
package com.altetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ExpandableListView;

import com.altetra.R;
import com.altetra.adapter.CustomExpandableListAdapter;

public class GroupListDialog extends Dialog {
    private ExpandableListView listView;
    private CustomExpandableListAdapter adapter;
    /**
     * Index of the group last expanded; starting at 0 means a first expansion of group 0 collapses
     * nothing.
     */
    private int lastGroup = 0;
    
    public GroupListDialog(Context context) {
        super(context);
        
        this.setContentView(R.layout.group_list_dialog);
        
        listView = (ExpandableListView) findViewById(R.groupListDialog.listView);
        // Keep only one group expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Re-expanding the same group after collapsing it matches lastGroup, so nothing
				// else changes.
				if(groupPosition != lastGroup) {
			        listView.collapseGroup(lastGroup);
			        listView.setSelectedGroup(groupPosition);
			        lastGroup = groupPosition;
				}
			}
		});
    }

	public ExpandableListView getListView() {
		return listView;
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	public CustomExpandableListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(CustomExpandableListAdapter adapter) {
		this.adapter = adapter;
        listView.setAdapter(this.adapter);
	}
}
