/*
 * Binds Event objects to list rows showing a title, a phone, an address with zip code, a date
 * range and, for events at or above Event.MAX_LEVEL, a remote image. Rows come from events_list,
 * which is inflated only when no recycled view is given, and their child views are cached in a
 * ViewHolder tag.
 */
package com.altetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.model.Event;
import com.altetra.util.DateUtils;
import com.altetra.util.ImageLoader;

import java.util.List;

public class EventsAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Activity activity;
	private Context context;
	private List<Event> events;
	
	public ImageLoader imageLoader; 

	/**
	 * The application context serves string lookups, and the Activity is passed to
	 * ImageLoader.DisplayImage when a row's image is requested.
	 */
	public EventsAdapter(Activity activity, List<Event> events) {
    	this.context = activity.getApplicationContext();
    	this.activity = activity;
    	this.events = events;
    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        //Create ImageLoader object to Download and show image in list
        imageLoader=new ImageLoader(activity.getApplicationContext());
	}

    public int getCount() {
        return events.size();
    }

    public Object getItem(int position) {
        return events.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        Event current = events.get(position);
         
        if(convertView==null) {
            vi = inflater.inflate(R.layout.events_list, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView)vi.findViewById(R.eventsList.title);
            holder.txtPhone = (TextView)vi.findViewById(R.eventsList.phone);
            holder.txtAddress = (TextView)vi.findViewById(R.eventsList.address);
            holder.txtDates = (TextView)vi.findViewById(R.eventsList.dates);
            holder.ivImage = (ImageView)vi.findViewById(R.eventsList.image);
            holder.ivImageNext = (ImageView)vi.findViewById(R.eventsList.imageNext);

            vi.setTag(holder);
        } else {
        	holder = (ViewHolder) vi.getTag();
        }

        holder.txtTitle.setText(current.getTitle().toString());
        // A phone that is empty or only whitespace clears the text rather than hiding the view, so
        // a recycled row never shows the previous event's number.
        if (current.getPhone().trim().length() > 0){
	        holder.txtPhone.setText(context.getString(R.string.text_phone)+": "+current.getPhone().toString());
        } else {
        	holder.txtPhone.setText("");
        }

        holder.txtAddress.setText(current.getAddress().toString());
	    // The zip code follows the address, with ", " between them only when both are non-empty.
	    // For example, "Main St 1" and "12345" give "Main St 1, 12345", and an empty address gives
	    // just "12345".
	    if (!"".equals(current.getZipCode().toString())) {
		    if(!"".equals(current.getAddress().toString())) {
		        holder.txtAddress.setText(holder.txtAddress.getText()+", ");
		    }
		    holder.txtAddress.setText(holder.txtAddress.getText()+current.getZipCode().toString());
	    } 

	    // The start date is always shown. When an end date exists, it is appended after " - ",
	    // giving "start - end" with both dates formatted by DateUtils.changeDateFormat.
	    holder.txtDates.setText(DateUtils.changeDateFormat(current.getStartDate()));
	    if (current.getEndDate() != null) {
	       	holder.txtDates.setText(holder.txtDates.getText().toString()+" - "+DateUtils.changeDateFormat(current.getEndDate()));
	    }
        
	    // Events below MAX_LEVEL hide both image views. Visibility is set in each branch because
	    // recycled rows keep their previous state.
	    if (current.getLevel() >= Event.MAX_LEVEL){
	        holder.ivImage.setVisibility(ImageView.VISIBLE);
	        holder.ivImageNext.setVisibility(ImageView.VISIBLE);
	        holder.ivImage.setTag(current.getImageUrl());
	        imageLoader.DisplayImage(current.getImageUrl(), activity, holder.ivImage);
	        
	    } else {
	    	holder.ivImage.setVisibility(ImageView.GONE);
	        holder.ivImageNext.setVisibility(ImageView.GONE);
	    }
        return vi;
    }
    
    public static class ViewHolder {
    	TextView txtTitle;
    	TextView txtPhone;
    	TextView txtAddress;
    	TextView txtDates;
        ImageView ivImage;
        ImageView ivImageNext;
    }
}
