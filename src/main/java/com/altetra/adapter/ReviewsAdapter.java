/*
 * Binds a list of Review objects to list rows, inflating a fresh reviews_list row on each getView
 * call and filling its byline, title, review text and star images. The byline joins the text_by
 * and text_on strings with the reviewer's name and the added date as reformatted by DateUtils.
 */
package com.altetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.model.Review;
import com.altetra.util.DateUtils;

import java.util.List;

public class ReviewsAdapter extends BaseAdapter {
	
	private Context context = null;
	private List<Review> reviews = null;

	public ReviewsAdapter(Context context, List<Review>  objects) {
		this.context = context;
		this.reviews = objects;
	}

	public int getCount() {
		return reviews.size();
	}

	public Object getItem(int position) {
		return reviews.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Review item = reviews.get(position);
		// Since no row is reused, every star view starts from its layout image and only the first
		// getRating() of them are switched to full stars.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.reviews_list, null);
		
		TextView txtNameDate = (TextView) rowView.findViewById(R.reviewsList.nameDate);
		TextView txtTitle = (TextView) rowView.findViewById(R.reviewsList.title);
		TextView txtReview = (TextView) rowView.findViewById(R.reviewsList.review);
		
		final int[] stars = new int[] {
				R.reviewsList.start1, R.reviewsList.start2, R.reviewsList.start3, 
				R.reviewsList.start4, R.reviewsList.start5
			};
				
		// Each point of the rating fills one star in order, e.g. a rating of 3 sets start1 to
		// start3; the array holds five ids, so the loop relies on ratings of at most five.
		for(int i = 0; i < item.getRating(); i++) {
			final ImageView starImage = (ImageView) rowView.findViewById(stars[i]);
			starImage.setImageResource(R.drawable.ic_star_full);
		}
				
		txtNameDate.setText(context.getString(R.string.text_by) + " " + item.getReviewerName().toString() 
				+ " " + context.getString(R.string.text_on) + " " 
				+ DateUtils.changeDateTimeFormat(item.getAdded()));
		
		txtTitle.setText(item.getTitle().toString());
		txtReview.setText(item.getReview().toString());

		return rowView;
	}

	private ImageView findViewById(int i) {
		return null;
	}
}
