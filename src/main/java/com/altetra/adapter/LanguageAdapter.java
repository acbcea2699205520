/*
 * Lists Language names as plain TextViews created on each getView call. Because getItemId returns
 * 0 for every row, getId is the way to get the language id for a position.
 */
package com.altetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altetra.model.Language;

import java.util.List;

public class LanguageAdapter  extends BaseAdapter {
	
	private List<Language> listingLanguages;
	private Language language;
	private Context context;
	
	public LanguageAdapter(Context context, List<Language> languages) {
		listingLanguages = languages;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return listingLanguages.size();
	}

	@Override
	public Object getItem(int position) {
		return listingLanguages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public String getId(int position) {
		return listingLanguages.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and the language field keeps the most recently bound entry.
		TextView itemView = new TextView(context);
        language = listingLanguages.get(position); 
        itemView.setText(language.getName());
		
		return itemView;
	}
}
