/*
 * Binds a list of Listing objects to list rows, recycling each row through a ViewHolder kept in
 * its tag. For each row getView fills the text fields, toggles the deals and image views, then
 * calls createRatingImage, which writes the shared foreground and background fields that getView
 * reads right after, so those steps must stay in that order. Listings at or above
 * Listing.MAX_LEVEL also get a remote image through the ImageLoader, which is given the activity.
 */
package com.altetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.model.Listing;
import com.altetra.util.ImageLoader;

import java.util.List;

public class ListingAdapter extends BaseAdapter {
	
	private Context context = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private List<Listing> listings = null;
	public ImageLoader imageLoader;
	private Bitmap foreground;
	private Bitmap background;
	
	public ListingAdapter(Activity activity, List<Listing>  objects) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.listings = objects;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return listings.size();
	}

	public Object getItem(int position) {
		return listings.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Listing item = listings.get(position);
		View rowView = convertView;
		ViewHolder holder;
		// A null convertView means no row can be reused, so one is inflated and its child views
		// are looked up once and cached in the holder; a recycled row gives back its holder from
		// the tag.
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.listing_list, null);

			holder = new ViewHolder();
			holder.txtTitle = (TextView) rowView.findViewById(R.listingList.title);
			holder.txtPhone = (TextView) rowView.findViewById(R.listingList.phone);
			holder.txtAddress = (TextView) rowView.findViewById(R.listingList.address);
			holder.txtWebSite = (TextView) rowView.findViewById(R.listingList.webSite);
			holder.txtReviewNumbers = (TextView) rowView.findViewById(R.listingList.reviewAmount);
			holder.ivImage = (ImageView) rowView.findViewById(R.listingList.image);
			holder.ivImageNext = (ImageView) rowView.findViewById(R.listingList.imageNext);
			holder.ivImageDeals = (ImageView) rowView.findViewById(R.listingList.imageDeals);
			holder.rateAvg = (ImageView) rowView.findViewById(R.listingList.rateAvg);
			holder.rateAvgBackground = (ImageView) rowView.findViewById(R.listingList.rateAvgBackground);
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Only counts above one use the plural string; zero and one both take text_review, e.g. 0
		// gives "0 " followed by that text.
		if(item.getReviewAmount() > 1) {
			holder.txtReviewNumbers.setText(item.getReviewAmount() + " " + context.getString(R.string.text_reviews));
		}
		else {
			holder.txtReviewNumbers.setText(item.getReviewAmount() + " " + context.getString(R.string.text_review));
		}
		
		holder.txtTitle.setText(item.getTitle().toString());
		holder.txtPhone.setText(item.getPhone().toString());
		
		// Both branches set visibility because a recycled row may still show the state of the
		// listing it held before.
		if(item.getPromotionId() == 0) {
			holder.ivImageDeals.setVisibility(ImageView.INVISIBLE);
		}
		else {
			holder.ivImageDeals.setVisibility(ImageView.VISIBLE);
		}
		
		final String addr = item.getAddress();
		holder.txtAddress.setText(addr);
		holder.txtWebSite.setText(item.getWebSite().toString());
		
		createRatingImage(item.getRateAvg());
		
		holder.rateAvg.setImageBitmap(foreground);
		holder.rateAvgBackground.setImageBitmap(background);
		
		if(item.getLevel() >= Listing.MAX_LEVEL) {
			holder.ivImage.setVisibility(ImageView.VISIBLE);
			holder.ivImageNext.setVisibility(ImageView.VISIBLE);
			
			// The view is tagged with the URL it is being bound to before the loader is asked to
			// fill it.
			holder.ivImage.setTag(item.getImageUrl());
			imageLoader.DisplayImage(item.getImageUrl(), this.activity, holder.ivImage);
		}
		else {
			holder.ivImage.setVisibility(ImageView.GONE);
			holder.ivImageNext.setVisibility(ImageView.GONE);
		}

		return rowView;
	}

	public static class ViewHolder {
		TextView txtTitle;
		TextView txtAddress;
		TextView txtWebSite;
		TextView txtPhone;
		TextView txtReviewNumbers;
		ImageView ivImage;
		ImageView ivImageNext;
		ImageView ivImageDeals;
		ImageView rateAvg;
		ImageView rateAvgBackground;
	}
	
	/**
	 * Crops the full-stars image from the left to a width in proportion to the average out of
	 * five. For an average of 3.5 and a 100 px background, w = 3.5 / 5 * 100 = 70, so the first 70
	 * px of the foreground are drawn over the empty-stars background.
	 */
	private void createRatingImage(final Double rateAvg) {
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.stars_background);
		foreground = BitmapFactory.decodeResource(context.getResources(), R.drawable.stars_foreground);
		
		final int w = (int) (rateAvg / 5 * background.getWidth());		
		// A width under one pixel, such as for an average of 0, cannot be cropped, so the
		// empty-stars image fills both layers.
		if (w < 1) {
			foreground = background;
			return;
		}
		
		foreground = Bitmap.createBitmap(foreground, 0, 0, w, foreground.getHeight());
	}
}
