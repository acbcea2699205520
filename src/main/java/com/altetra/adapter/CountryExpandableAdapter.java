/*
 * Expandable-list adapter that groups countries under the upper-cased, accent-stripped first
 * letter of their name. The inherited groups list and the children list here are kept
 * index-parallel, and getChild and getChildrenCount read the children list by group position.
 */
package com.altetra.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetra.model.Country;
import com.altetra.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups countries under their initial letter, as CityExpandableAdapter does for cities.
 */
public class CountryExpandableAdapter extends CustomExpandableListAdapter {
	/**
	 * children.get(i) holds the countries of groups.get(i), and addItem grows both lists together.
	 */
	private List<List<Country>> children = new ArrayList<List<Country>>();

	public CountryExpandableAdapter(Dialog context) {
		super(context);
	}

	public void addItem(Country item) {
		// Example: a name starting with "é" gives "É", and convertNonAscii turns that into "E". An
		// empty name throws from substring.
		String alpha = StringUtil.convertNonAscii(item.getName().toUpperCase().substring(0, 1));
		if(!checkAlpha(alpha)) {
			groups.add(new GroupObject(alpha));
		}
		// The item always joins the last group, so callers pass countries sorted by name. That way
		// a letter that checkAlpha reports as present is the last group.
		int index = groups.size()-1;
		// A new child list is added only when a new group was just added, which keeps
		// children.size() equal to groups.size().
		if(children.size() < index + 1) {
			children.add(new ArrayList<Country>());
		}
		children.get(index).add(item);
	}

	public void addItems(List<Country> items) {
		for(Country item : items){
			addItem(item);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		textView.setPadding(10, 0, 0, 0);
		textView.setText(getChild(groupPosition, childPosition).getName());
		return textView;
	}

	@Override
	public Country getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}
}
