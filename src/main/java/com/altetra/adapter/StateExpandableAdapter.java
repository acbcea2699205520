/*
 * Groups State objects for an expandable list under their uppercased first letter, passed through
 * StringUtil.convertNonAscii, keeping one child list per group in children in step with the
 * inherited groups list. Child rows are plain text views from getGenericView, made anew on each
 * call.
 */
package com.altetra.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetra.model.State;
import com.altetra.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StateExpandableAdapter extends CustomExpandableListAdapter {
    private List<List<State>> children = new ArrayList<List<State>>();
    
    public StateExpandableAdapter(Dialog context) {
		super(context);
	}
    
	public void addItem(State item) {  
        // The item always joins the last group, so a letter stays in one group only when input
        // arrives sorted by initial; an empty name makes substring throw.
        String alpha = StringUtil.convertNonAscii(item.getName().toUpperCase().substring(0, 1));
        if(!checkAlpha(alpha)) {  
            groups.add(new GroupObject(alpha));  
        }
        
        int curGroup = groups.size() - 1;
        // A group just appended leaves children one list short, e.g. three groups and two lists,
        // so one list is added to match.
        if(children.size() < curGroup + 1) {  
            children.add(new ArrayList<State>());  
        }
        
        children.get(curGroup).add(item);  
    }  
      
    public void addItems(List<State> data) {  
        Iterator<State> item = data.iterator(); 
        while(item.hasNext()) {  
            addItem(item.next());  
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
	public State getChild(int groupPosition, int childPosition) {
		 return children.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}
}
