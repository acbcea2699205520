/*
 * Groups City items under their initial letter for an expandable list. The children are kept as a
 * list of lists that runs parallel to the inherited groups list, so the same index refers to a
 * group and its cities.
 */
package com.altetra.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetra.model.City;
import com.altetra.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CityExpandableAdapter extends CustomExpandableListAdapter {
	private List<List<City>> children = new ArrayList<List<City>>();
	
	public CityExpandableAdapter(Dialog context) {
		super(context);
	}

	/**
	 * Items must arrive ordered by initial letter. A new group is created only for an unseen
	 * letter, and the city always goes into the last group, so if the letters come back as B, A,
	 * B, the second B city is filed under A. An empty name makes substring throw.
	 */
	public void addItem(City item) {
	
		String alpha = StringUtil.convertNonAscii(item.getName().toUpperCase().substring(0, 1));
		
		if(!checkAlpha(alpha)) {
			groups.add(new GroupObject(alpha));
		}
		
		int index = groups.size()-1;
		// children grows by one list whenever a new group has just been added, keeping index i of
		// both lists in step.
		if(children.size() < index + 1) {
			children.add(new ArrayList<City>());
		}
		children.get(index).add(item);
	}

	public void addItems(List<City> items) {
		for(City item : items){
			addItem(item);	
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		// The 10 px left padding replaces the 50 dip inset set by getGenericView, so city rows sit
		// further left than group headers.
		textView.setPadding(10, 0, 0, 0);
		textView.setText(getChild(groupPosition, childPosition).getName());
		return textView;
	}

	@Override
	public City getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}
}
