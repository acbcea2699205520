/*
 * Base for two-level expandable lists whose groups are GroupObject titles kept in the protected
 * groups list. That list is filled either by createAlphabeticGroups or by a subclass. Group and
 * child rows are plain TextViews built by getGenericView on each call rather than recycled. The
 * child methods here report no children and return null, so a subclass must override getChild,
 * getChildrenCount and getChildView to show anything. Ids are the positions themselves, and
 * hasStableIds reports true.
 */
package com.altetra.adapter;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.util.Display;

import java.util.ArrayList;
import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
	protected final int MIN_VALUE = 15;
	protected List<GroupObject> groups;
	protected Dialog context;
	
	/**
	 * Holds only a group's title. As a non-static inner class, each instance is tied to its
	 * adapter instance.
	 */
	public class GroupObject {
		
		private String title;
		
		public GroupObject(String title) {
			this.title = title;
		}
		
		public String getTitle() {
			return this.title;
		}
	}
	
	public CustomExpandableListAdapter(Dialog context) {
		this.context = context;
		this.groups = new ArrayList<GroupObject>();	
	}
	
	/**
	 * Appends 26 groups, one for each letter resource from letter_a to letter_z in that order,
	 * after any groups already present. Calling it twice gives 52 groups.
	 */
	protected void createAlphabeticGroups() {
		String[] alpha = {	context.getContext().getResources().getString(R.string.letter_a), 
				context.getContext().getResources().getString(R.string.letter_b), 
				context.getContext().getResources().getString(R.string.letter_c),
				context.getContext().getResources().getString(R.string.letter_d),
				context.getContext().getResources().getString(R.string.letter_e),
				context.getContext().getResources().getString(R.string.letter_f),
				context.getContext().getResources().getString(R.string.letter_g),
				context.getContext().getResources().getString(R.string.letter_h),
				context.getContext().getResources().getString(R.string.letter_i),
				context.getContext().getResources().getString(R.string.letter_j),
				context.getContext().getResources().getString(R.string.letter_k),
				context.getContext().getResources().getString(R.string.letter_l),
				context.getContext().getResources().getString(R.string.letter_m),
				context.getContext().getResources().getString(R.string.letter_n),
				context.getContext().getResources().getString(R.string.letter_o),
				context.getContext().getResources().getString(R.string.letter_p),
				context.getContext().getResources().getString(R.string.letter_q),
				context.getContext().getResources().getString(R.string.letter_r),
				context.getContext().getResources().getString(R.string.letter_s),
				context.getContext().getResources().getString(R.string.letter_t),
				context.getContext().getResources().getString(R.string.letter_u),
				context.getContext().getResources().getString(R.string.letter_v),
				context.getContext().getResources().getString(R.string.letter_w),
				context.getContext().getResources().getString(R.string.letter_x),
				context.getContext().getResources().getString(R.string.letter_y),
				context.getContext().getResources().getString(R.string.letter_z)};
			
		
		for(int i = 0; i < alpha.length; i++) {
			groups.add(new GroupObject(alpha[i]));
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}
	
	/**
	 * Builds a new row TextView that is 64 px tall, since AbsListView.LayoutParams takes pixels.
	 * Its text size comes from the explist_text_size string, which must parse as an integer or
	 * Integer.parseInt throws NumberFormatException. It also gets a 50 dip left inset, converted
	 * to pixels by Display.dipToPx.
	 */
	public TextView getGenericView() {
		 // Layout parameters for the ExpandableListView
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		 ViewGroup.LayoutParams.MATCH_PARENT, 64);
		 
		 TextView textView = new TextView(context.getContext());
		 textView.setLayoutParams(lp);
		 textView.setTextSize(Integer.parseInt(context.getContext().getResources().getString(R.string.explist_text_size)));
		 // Center the text vertically
		 textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		 // Set the text starting position
		 textView.setPadding(Display.dipToPx(context.getContext(), 50.0f), 0, 0, 0);
		 return textView;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = getGenericView();
		// Bold text marks group rows; otherwise they share the generic row's look.
		textView.setTypeface(null,Typeface.BOLD);
		textView.setText(getGroup(groupPosition).getTitle().toString());
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returns true when some group's title begins with the given string. Because only the first
	 * character of each title is compared, only a one-character argument can match, and an empty
	 * title makes subSequence throw. For example, with groups A and B, "B" returns true and "Bo"
	 * returns false.
	 */
	protected boolean checkAlpha(String string) {
		boolean chek = false;
		for(GroupObject group : groups) {
			if(group.getTitle().subSequence(0, 1).equals(string)) {
				chek = true;
				break;
			}
		}
		return chek;
	}
	@Override
	public GroupObject getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}
}
