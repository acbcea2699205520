/*
 * Shows one event in a detail screen: onCreate reads the current item from a static accessor on
 * Event, fills the image, title, contact and text views, and collapses the row for each optional
 * field that is blank. The map, phone and email buttons hand off to other apps through intents.
 * Back navigation is passed to the hosting TabGroupActivity, so the screen expects to run as a
 * child of one.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.model.Classified;
import com.altetra.util.ImageLoader;

import java.text.DecimalFormat;

public class DetailClassifiedsViewActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.detail_classifieds_view);
	    
	    // The item comes from shared state on the model class, not from the starting intent, so it
	    // must be set before this activity is created; declaring it final lets the click listeners
	    // below read it.
	    final Classified item = Classified.getCurrentClassified();
		
		if(item.getImageUrl() != null  && !item.getImageUrl().equals(""))
		{
			//Add banners
		    ImageView promoImage = (ImageView)findViewById(R.detailClassifiedsView.promoImage);
		    	
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());		
			promoImage.setTag(item.getImageUrl());
			imgLoader.DisplayImage(item.getImageUrl(), this, promoImage);   
		}	
		
		TextView title = (TextView)findViewById(R.detailClassifiedsView.title);
		title.setText(item.getTitle());
		
		if(item.getAddress() != null && !item.getAddress().equals(""))
	    {
			final TextView address = (TextView)findViewById(R.detailClassifiedsView.address);
			address.setText(item.getAddress());
			final Button btnViewOnMap = (Button)findViewById(R.detailClassifiedsView.viewOnMap);
	        btnViewOnMap.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {	            	
	            	Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
	            	// Uri.encode escapes the free-text address so spaces and commas survive, e.g.
	            	// "12 Main St" becomes "12%20Main%20St"; the 0,0 coordinates with a q query
	            	// ask the map app to search for that text.
	            	intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(address.getText().toString()))); 
	            	startActivity(intent);                       
	            }
	        });    			
	    }
	    else
	    {
	    	// With no address, the map button row is collapsed along with the address row, since
	    	// the search would have nothing to look for.
	    	hideViews(R.detailClassifiedsView.layoutAddress, R.detailClassifiedsView.imageAddress);
	    	hideViews(R.detailClassifiedsView.layoutViewOnMap, R.detailClassifiedsView.imageViewOnMap);
	    }
		
		if(item.getPhone() != null && !item.getPhone().equals(""))
	    {
			final Button btnPhone = (Button)findViewById(R.detailClassifiedsView.phone);
			btnPhone.setText(item.getPhone());
			
			btnPhone.setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    	         // ACTION_CALL places the call directly instead of opening the dialer, which
	    	         // requires the CALL_PHONE permission.
	    	         Intent intent = new Intent(Intent.ACTION_CALL);
	    	         intent.setData(Uri.parse("tel:" + item.getPhone()));
	    	         startActivity(intent);
	    	    }
	    	});
	    }
	    else 
	    {
	    	hideViews(R.detailClassifiedsView.layoutPhone, R.detailClassifiedsView.imagePhone);
	    }
		
		if(item.getEmail() != null && !item.getEmail().equals(""))
	    {
			final Button btnEmail = (Button)findViewById(R.detailClassifiedsView.email);
			btnEmail.setText(item.getEmail());
			
			btnEmail.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            // EXTRA_EMAIL takes a String array of recipients, even for a single address.
		            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {item.getEmail()});
		            
		            startActivity(Intent.createChooser(intent, "Select mail"));
		        }
		        });
	    }
	    else 
	    {
	    	hideViews(R.detailClassifiedsView.layoutEmail, R.detailClassifiedsView.imageEmail);
	    }		
    		
		// Zero or negative prices hide the price row.
		if(item.getPrice() > 0)
		{
			TextView price = (TextView)findViewById(R.detailClassifiedsView.price);
			// The pattern groups thousands and forces two decimals, e.g. 1234.5 gives $1,234.50
			// and 0.5 gives $0.50.
			price.setText("$" + new DecimalFormat("###,##0.00").format(item.getPrice()));
		}
		else
		{
			hideViews(R.detailClassifiedsView.layoutPrice, R.detailClassifiedsView.imagePrice);
		}
		
		if(item.getSummary() != null && !item.getSummary().equals(""))
		{
			// The lazy .*? removes each tag on its own, so "<b>Sale</b> now" becomes "Sale now"; a
			// greedy match would cut everything from the first < to the last >.
			String noHTMLString = item.getSummary().replaceAll("\\<.*?\\>", "");
			TextView txtSummary = (TextView)findViewById(R.detailClassifiedsView.summary);
			txtSummary.setText(noHTMLString);		
		}
		
		if(item.getDescription() != null && !item.getDescription().equals(""))
		{
			String noHTMLString = item.getDescription().replaceAll("\\<.*?\\>", "");
			TextView txtDescription = (TextView)findViewById(R.detailClassifiedsView.description);
			txtDescription.setText(noHTMLString);		
		}
		else
		{
			hideViews(R.detailClassifiedsView.layoutDescription, R.detailClassifiedsView.imageDescription);
		}		
	}
	
	/**
	 * GONE makes the row and its icon take no space. Each id must name a LinearLayout and an
	 * ImageView in the current layout, or the cast or the call fails.
	 */
	private void hideViews(int layout, int image)
	{
		LinearLayout layoutAddress = (LinearLayout)findViewById(layout);
		layoutAddress.setVisibility(View.GONE);
    	
		ImageView imageAddress = (ImageView)findViewById(image);
		imageAddress.setVisibility(View.GONE);
	}
	
	// Hand back navigation over to the parent TabGroup.
    @Override
    public void onBackPressed() {
      final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
      parentActivity.backPressed();
    }
 
    // Passes a back navigation with a count on to the parent TabGroup.
    public void backPressed(int countView) {
      final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
      parentActivity.backPressed(countView);
    }
	
}
