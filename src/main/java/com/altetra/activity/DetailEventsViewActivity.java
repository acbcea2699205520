/*
 * Shows one event in a detail screen: onCreate takes the current item from a static accessor on
 * Event, fills the image, title, address, phone, email, summary and description views, and
 * collapses the rows of blank optional fields through hideViews. The address, phone and email
 * buttons start map, call and send intents. Both back-navigation methods defer to the parent,
 * which must be a TabGroupActivity.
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
import com.altetra.model.Event;
import com.altetra.util.ImageLoader;

public class DetailEventsViewActivity extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.detail_events_view);
	    
	    // The event is read from shared state on the model class rather than from intent extras,
	    // so it must be set before this screen starts; it is final so the listeners below can use
	    // it.
	    final Event item = Event.getCurrentEvent();
		
		// Only a non-null, non-empty URL starts an image load; otherwise the image view keeps its
		// layout default.
		if(item.getImageUrl() != null  && !item.getImageUrl().equals(""))
		{
			//Add banners
		    ImageView promoImage = (ImageView)findViewById(R.detailEventsView.promoImage);
		    	
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());		
			promoImage.setTag(item.getImageUrl());
			imgLoader.DisplayImage(item.getImageUrl(), this, promoImage);   
		}	
		
		TextView title = (TextView)findViewById(R.detailEventsView.title);
		title.setText(item.getTitle());
		
		if(item.getAddress() != null && !item.getAddress().equals(""))
	    {
			final TextView address = (TextView)findViewById(R.detailEventsView.address);
			address.setText(item.getAddress());
			final Button btnViewOnMap = (Button)findViewById(R.detailEventsView.viewOnMap);
	        btnViewOnMap.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {	            	
	            	Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
	            	// The address is percent-encoded so a free-text query stays a valid URI; the
	            	// 0,0 coordinates with q make the map app search for the text.
	            	intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(address.getText().toString()))); 
	            	startActivity(intent);                       
	            }
	        });    			
	    }
	    else
	    {
	    	// A missing address also hides the map button row, because the map search would have
	    	// no query.
	    	hideViews(R.detailEventsView.layoutAddress, R.detailEventsView.imageAddress);
	    	hideViews(R.detailEventsView.layoutViewOnMap, R.detailEventsView.imageViewOnMap);
	    }
		
		if(item.getPhone() != null && !item.getPhone().equals(""))
	    {
			final Button btnPhone = (Button)findViewById(R.detailEventsView.phone);
			btnPhone.setText(item.getPhone());
			
			btnPhone.setOnClickListener(new OnClickListener() {
	    		public void onClick(View v) {
	    	         // ACTION_CALL calls at once rather than showing the dialer, and needs the
	    	         // CALL_PHONE permission.
	    	         Intent intent = new Intent(Intent.ACTION_CALL);
	    	         intent.setData(Uri.parse("tel:" + item.getPhone()));
	    	         startActivity(intent);
	    	    }
	    	});
	    }
	    else 
	    {
	    	hideViews(R.detailEventsView.layoutPhone, R.detailEventsView.imagePhone);
	    }
		
		if(item.getEmail() != null && !item.getEmail().equals(""))
	    {
			final Button btnEmail = (Button)findViewById(R.detailEventsView.email);
			btnEmail.setText(item.getEmail());
			
			btnEmail.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {item.getEmail()});
		            
		            // The chooser makes the user pick a mail app on each tap instead of using a
		            // remembered default.
		            startActivity(Intent.createChooser(intent, "Select mail"));
		        }
		        });
	    }
	    else 
	    {
	    	hideViews(R.detailEventsView.layoutEmail, R.detailEventsView.imageEmail);
	    }		
    		
	    		
		if(item.getSummary() != null && !item.getSummary().equals(""))
		{
			// The lazy .*? strips each tag separately, e.g. "<i>Live</i> music" becomes "Live
			// music".
			String noHTMLString = item.getSummary().replaceAll("\\<.*?\\>", "");
			TextView txtSummary = (TextView)findViewById(R.detailEventsView.summary);
			txtSummary.setText(noHTMLString);		
		}
		
		if(item.getDescription() != null && !item.getDescription().equals(""))
		{
			String noHTMLString = item.getDescription().replaceAll("\\<.*?\\>", "");
			TextView txtDescription = (TextView)findViewById(R.detailEventsView.description);
			txtDescription.setText(noHTMLString);		
		}
		else
		{
			hideViews(R.detailEventsView.layoutDescription, R.detailEventsView.imageDescription);
		}		
	}
	
	/**
	 * Each id must name a LinearLayout and an ImageView in the current layout; GONE removes both
	 * from the layout so no blank space is left.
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
      // The cast fails unless the parent is a TabGroupActivity.
      final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
      parentActivity.backPressed();
    }
 
    // Passes a back navigation with a count on to the parent TabGroup.
    public void backPressed(int countView) {
      final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
      parentActivity.backPressed(countView);
    }
	
}
