/*
 * Shows one review whose listing title, review title, text and float rating all come from intent
 * extras keyed by string resources. The rating decides how many of five star images switch to the
 * full star drawable. Back navigation goes to the parent TabGroupActivity.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;

public class DetailReviewViewActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_review_view);

		String listingTitle = getIntent().getStringExtra(getResources().getString(R.string.rev_listing_title));
		String title = getIntent().getStringExtra(getResources().getString(R.string.rev_title));
		String review = getIntent().getStringExtra(getResources().getString(R.string.rev_review));
		float rating = getIntent().getFloatExtra(getResources().getString(R.string.rev_rating), 0);
		
		TextView txtTitle = (TextView) findViewById(R.detailReview.title);
		TextView txtReview = (TextView) findViewById(R.detailReview.review);	
		TextView txtListingTitle = (TextView) findViewById(R.detailReview.listingTitle);	
	
		txtTitle.setText(title);
		txtReview.setText(review);
		txtListingTitle.setText(listingTitle);
		
		
		int[] stars = new int[]{
				R.detailReview.start1,
				R.detailReview.start2,
				R.detailReview.start3,
				R.detailReview.start4,
				R.detailReview.start5};
		
		// Stars fill from the first while the index is below the rating, so a fraction rounds up:
		// 3.5 fills indexes 0 to 3, four stars, and a missing rating defaults to 0 and fills none.
		for(int i = 0; i < rating; i++)
		{
		    ImageView iv = (ImageView)findViewById(stars[i]);
		    iv.setImageResource(R.drawable.ic_star_full);
		}
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
}
