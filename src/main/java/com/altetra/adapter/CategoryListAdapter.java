/*
 * Supplies Category names to a list, one text row per category, from a list that
 * setListingCategories can replace later.
 */
package com.altetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.model.Category;

import java.util.List;

public class CategoryListAdapter  extends BaseAdapter {
	
	private List<Category> listingCategories;
	private Category listingCategory;
	
	public CategoryListAdapter(Context context, List<Category> categories) {
		listingCategories = categories;
	}
	
	@Override
	public int getCount() {
		return listingCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return listingCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled convertView is reused as it is, and only a null one leads to inflating
	 * list_category_item with the parent's inflater. The TextView is looked up on every bind, and
	 * listingCategory ends up holding the category of the most recently bound row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// setting the view
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_category_item, null);
        }
        
        // choosing a category by position
        listingCategory = listingCategories.get(position);
        
        // text of the category
        TextView txtCategory = (TextView)vi.findViewById(R.listCategoryItem.txtCategory);
        txtCategory.setText(listingCategory.getName());
		
		return vi;
	}

	/**
	 * getCount, getItem and getView read the replacement list from their next call on.
	 */
	public void setListingCategories(List<Category> listingCategories) {
		this.listingCategories = listingCategories;
	}
}
