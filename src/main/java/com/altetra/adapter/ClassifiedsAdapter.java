/*
 * Binds Classified ads to list rows showing a title, an optional price and phone, an address with
 * zip code and, for ads at or above Classified.MAX_LEVEL, a remote image. The classifieds_list
 * layout is inflated only for a null convertView, and the looked-up views are kept in a ViewHolder
 * tag. Every optional element has its visibility or text set in both branches, because a recycled
 * row keeps whatever the previous ad left on it.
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
import com.altetra.model.Classified;
import com.altetra.util.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class ClassifiedsAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Activity activity;
	private Context context;
	private List<Classified> classifieds;
	
	public ImageLoader imageLoader; 

	/**
	 * The application context serves string lookups, while the Activity is passed to
	 * ImageLoader.DisplayImage for each shown image.
	 */
	public ClassifiedsAdapter(Activity activity, List<Classified> classifieds) {
    	this.context = activity.getApplicationContext();
    	this.activity = activity;
    	this.classifieds = classifieds;
    	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
        //Create ImageLoader object to download and show image in list
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}

    public int getCount() {
        return classifieds.size();
    }

    public Object getItem(int position) {
        return classifieds.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        Classified current = classifieds.get(position);
        if(convertView==null) {
            vi = inflater.inflate(R.layout.classifieds_list, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView)vi.findViewById(R.classifiedsList.title);
            holder.txtPhone = (TextView)vi.findViewById(R.classifiedsList.phone);
            holder.txtAddress = (TextView)vi.findViewById(R.classifiedsList.address);
            holder.ivImage = (ImageView)vi.findViewById(R.classifiedsList.image);
            holder.ivImageNext = (ImageView)vi.findViewById(R.classifiedsList.imageNext);
            holder.price = (TextView)vi.findViewById(R.classifiedsList.price);
            vi.setTag(holder);
        } else {
        	holder = (ViewHolder) vi.getTag();
        }
        
        // A price above zero is shown as the price label, ":", the money symbol and the number
        // formatted with "###,###.00" in the default locale. For example, 1234.5 becomes
        // "1,234.50" in an English locale, and 0.5 becomes ".50". Zero or negative prices hide the
        // field.
        if(current.getPrice() > 0.0){
        	holder.price.setVisibility(TextView.VISIBLE);
	        holder.price.setText(""+
	        				context.getString(R.string.text_price)+":"+context.getString(R.string.text_moneysymbol)+
	        				new DecimalFormat("###,###.00").format(current.getPrice()));
        } else {
        	holder.price.setVisibility(TextView.GONE);
        }
        
        holder.txtTitle.setText(current.getTitle().toString());
        // A phone that is empty or only whitespace hides the field, rather than leaving an empty
        // label.
        if (current.getPhone().trim().length() > 0){
        	holder.txtPhone.setVisibility(TextView.VISIBLE);
        	holder.txtPhone.setText(context.getString(R.string.text_phone)+": "+current.getPhone().toString());
        } else {
        	holder.txtPhone.setVisibility(TextView.GONE);
        }

        holder.txtAddress.setText(current.getAddress().toString());
	    // The zip code is appended after the address, with ", " between them only when both are
	    // non-empty. For example, "Main St 1" and "12345" give "Main St 1, 12345", and an empty
	    // address gives just "12345".
	    if (!"".equals(current.getZipCode().toString())) {
		    if (!"".equals(current.getAddress().toString())) {
		        holder.txtAddress.setText(holder.txtAddress.getText()+", ");
		    }
		    holder.txtAddress.setText(holder.txtAddress.getText()+current.getZipCode().toString());
	    }
    
	    // Only listings at level MAX_LEVEL or higher get the image and the imageNext view; lower
	    // levels hide both.
	    if (current.getLevel() >= Classified.MAX_LEVEL) {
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
    	TextView price;
        ImageView ivImage;
        ImageView ivImageNext;
    }
}
