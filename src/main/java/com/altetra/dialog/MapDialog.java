/*
 * Popup for the listing returned by Listing.getCurrentListing(), read once when the dialog is
 * built, so that listing must be set first. It shows the category and a partial star image, and
 * its two buttons either open DetailListingViewActivity through parent or open a directions view
 * from the base coordinates in Directions to the listing, each then dismissing the dialog. parent
 * and owner must be set through their setters before the buttons are pressed.
 */
package com.altetra.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.activity.DetailListingViewActivity;
import com.altetra.model.Listing;
import com.altetra.util.Directions;

import java.text.DecimalFormat;

public class MapDialog extends BaseDialog implements View.OnClickListener {

	private Activity owner;
	private ImageButton btnDetail, btnGetDirections;
	private Bitmap foreground;
	private Bitmap background;
	private TabGroupActivity parent;
	
	public Activity getOwner() {
		return owner;
	}

	public void setOwner(Activity owner) {
		this.owner = owner;
	}

	public MapDialog(Context context) {
		super(context);
		
		this.setContentView(R.layout.map_dialog);
		
		final Listing item = Listing.getCurrentListing();
		
		background = BitmapFactory.decodeResource(context.getResources(), R.drawable.stars_background);
		foreground = BitmapFactory.decodeResource(context.getResources(), R.drawable.stars_foreground);
		
		createRatingImage(item.getRateAvg());
		
		final ImageView rateAvg = (ImageView) findViewById(R.mapDialog.rateAvg);
		rateAvg.setImageBitmap(foreground);
		
		btnDetail = (ImageButton) findViewById(R.mapDialog.btnDetail);
		btnDetail.setOnClickListener(this);
		
		TextView txtCategory = (TextView) findViewById(R.mapDialog.txtCategory);
		txtCategory.setText(item.getCategory().toString());
		
		btnGetDirections = (ImageButton) findViewById(R.mapDialog.btnGetDirections);
		btnGetDirections.setOnClickListener(this);
	}

	public Activity getParent() {
		return parent;
	}

	public void setParent(TabGroupActivity parent) {
		this.parent = parent;
	}

	/**
	 * Proportional crop of the full-stars bitmap: an average of 4 on a 120 px strip gives w = 4 /
	 * 5 * 120 = 96, keeping the left 96 px; under one pixel the empty-stars image replaces it.
	 */
	private void createRatingImage(final Double rateAvg) {
		final int w = (int) (rateAvg / 5 * background.getWidth());		
		if (w < 1) {
			foreground = background;
			return;
		}
		
		foreground = Bitmap.createBitmap(foreground, 0, 0, w, foreground.getHeight());
	}
	
	public void onClick(View v) {
		if(v == btnDetail) {
			Intent launchIntent = new Intent(parent, DetailListingViewActivity.class);
			parent.startActivity(launchIntent);
			dismiss();
		}
		else if(v == btnGetDirections) {
			double latitude;
			double longitude;
			
			// Tuned coordinates win only when both strings are set; otherwise the listing's own
			// coordinates are used.
			if(Listing.getCurrentListing().getMapTuningLatitude().equals("") || Listing.getCurrentListing().getMapTuningLongitude().equals("")) {
				latitude = Listing.getCurrentListing().getLatitude();
				longitude = Listing.getCurrentListing().getLongitude();
			}
			else {
				latitude = Double.parseDouble(Listing.getCurrentListing().getMapTuningLatitude());
		        longitude = Double.parseDouble(Listing.getCurrentListing().getMapTuningLongitude());
			}
			
			// Each coordinate is formatted to nine decimals, e.g. 45.5 as 45.500000000, and any
			// comma from a locale whose decimal separator is a comma becomes a dot so the URI
			// parameters read as numbers.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				    Uri.parse("http://maps.google.com/maps?saddr=" 
				    + Directions.getBaseLatitude() + "," + Directions.getBaseLongitude() + "&daddr=" 
				    + new DecimalFormat("0.000000000").format(latitude).replace(",", ".") + "," 
				    + new DecimalFormat("0.000000000").format(longitude).replace(",", ".")));
			// The directions view is started from owner, while the detail view is started from
			// parent.
			owner.startActivity(intent);
			dismiss();
		}
	}
}
