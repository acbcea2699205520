package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.facebook.SessionStore;
import com.altetra.model.Listing;
import com.altetra.model.MapFrom;
import com.altetra.util.Configurations;
import com.altetra.util.Directions;
import com.altetra.util.ImageLoader;
import com.altetra.util.StringUtil;

import java.text.DecimalFormat;

// Activity responsable for showing the details about an listing item.
public class DetailListingViewActivity extends ActivityGroup {

	// private fields
	private Bitmap background;
	private Bitmap foreground;
	private Configurations configurations;
	
	// constants for controlling checkin/review Ids.
	private final String CHECK_IN = "checkin";
	private final String REVIEW = "review";
	
	// indicates the status of loading 
	private String loadSelected ;
	private ProgressDialog progressDialog;
	private boolean logToCheckIn;
	
	/* 
	 * Main activity method:
	 * Build the view for the screen and configure the on click listeners
	 * For this method null, empty or equals value tests are very important because this kind of information are optional.
	 */ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detail_listing_view);

		// gets the current listing
		final Listing item = Listing.getCurrentListing();
		
		logToCheckIn = false;

		// only download and shows image when exists
		if (item.getImageUrl() != null && !item.getImageUrl().equals(""))
		{
			// Show a picture if exists
			ImageView promoImage = (ImageView) findViewById(R.detailListingView.promoImage);
			// Loading network image using image loader
	        ImageLoader imageLoader=new ImageLoader(getApplicationContext());
	        promoImage.setTag(item.getImageUrl());
	        imageLoader.DisplayImage(item.getImageUrl(), this, promoImage);	        
		}
		
		// set the title
		TextView title = (TextView) findViewById(R.detailListingView.title);
		title.setText(item.getTitle());
		
		// set the category
		TextView category = (TextView) findViewById(R.detailListingView.category);
		category.setText(item.getCategory());
		
		// sets the averagerate
		background = BitmapFactory.decodeResource(getResources(), R.drawable.stars_background);
		foreground = BitmapFactory.decodeResource(getResources(), R.drawable.stars_foreground);
		// Must run after both star bitmaps are decoded and before they are set on the image views,
		// because it replaces foreground with a copy cropped to the average rate.
		createRatingImage(item.getRateAvg());
		ImageView rateAvg = (ImageView)findViewById(R.detailListingView.rateAvg);
		rateAvg.setImageBitmap(foreground);
		ImageView rateAvgBackground = (ImageView)findViewById(R.detailListingView.rateAvgBackground);
		rateAvgBackground.setImageBitmap(background);		
				
		// if has no review, hide button
		if (item.getReviewAmount() < 1) {
		   // With no reviews the arrow leading to the review list is hidden; the review row's
		   // click handler also ignores clicks in that case.
		   ImageView ivRating = (ImageView) findViewById(R.detailListingView.next);		
		   ivRating.setVisibility(View.GONE); 
		}
		
		// sets the amount of reviews
		TextView reviewNumbers = (TextView) findViewById(R.detailListingView.reviewAmount);
		// Only counts above one use the plural text, so 0 and 1 both get the singular label.
		if (item.getReviewAmount() > 1 ) {
		reviewNumbers.setText(item.getReviewAmount()+" "+getString(R.string.text_reviews));
		} else {
			reviewNumbers.setText(item.getReviewAmount()+" "+getString(R.string.text_review));
		}
		
		// set to go view items
		Button viewCheckIns = (Button) findViewById(R.detailListingView.viewCheckIns);
		viewCheckIns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getParent(), CheckinsViewActivity.class);
				intent.putExtra(getResources().getString(R.string.list_title).toString(), "Check-Ins");
				intent.putExtra(getResources().getString(R.string.item_id).toString(), item.getId());
				((TabGroupActivity) getParent()).startActivity(intent);
			}
		});
		
		// checkin action
		Button btnCheckInHere = (Button) findViewById(R.detailListingView.checkInHere);
		btnCheckInHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadConfiguration(CHECK_IN);			
			}
		});

		//review action
		Button btnWriteReview = (Button) findViewById(R.detailListingView.writeReview);
		btnWriteReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				loadConfiguration(REVIEW);
			}
		});

		// if not coordinates, hides the map
		if (item.getOverlayItem() == null){
			// Without an overlay item there are no coordinates, so the map row and the directions
			// row are both hidden; their buttons still get listeners below.
			hideViews(R.detailListingView.layoutViewOnMap, R.detailListingView.imageViewOnMap);			
			hideViews(R.detailListingView.layoutViewGetDirections, R.detailListingView.imageGetDirections);			
		}
		
		// if not address, hides it
		if (item.getAddress() == null || item.getAddress().equals("")) {
			hideViews(R.detailListingView.layoutAddress, R.detailListingView.imageAddress);						
		} else {
			 TextView address = (TextView) findViewById(R.detailListingView.address);
			 address.setText(item.getAddress());
		}
		
		// if not phone, hides it
	
		if (item.getPhone() == null || item.getPhone().equals("")) {
			hideViews(R.detailListingView.layoutPhone, R.detailListingView.imagePhone);			
		} else {
			Button btnPhone = (Button) findViewById(R.detailListingView.phone);  
			btnPhone.setText(item.getPhone());
			btnPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// ACTION_CALL places the call directly instead of only opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+ item.getPhone()));
					startActivity(intent);
				}
			});
		}
		// if not email, hides it
		if (item.getEmail() == null || item.getEmail().equals("")) {
			hideViews(R.detailListingView.layoutEmail, R.detailListingView.imageEmail);						
		} else {
			Button btnEmail = (Button) findViewById(R.detailListingView.email);
			btnEmail.setText(item.getEmail());
			btnEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { item.getEmail() });
					startActivity(Intent.createChooser(intent, "Select mail"));
				}
			});
		}
		// if not url, hides it
		if (item.getWebSite() == null || item.getWebSite().equals("")) {
			hideViews(R.detailListingView.layoutWebSite, R.detailListingView.imageWebSite);						
		} else {
			Button btnWebSite = (Button) findViewById(R.detailListingView.webSite);
			btnWebSite.setText(item.getWebSite());
				btnWebSite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
	                          
							// An address that fails the check only shows a toast; the browser
							// screen is not opened.
							if (!StringUtil.checkUrl(item.getWebSite())) {
								Toast.makeText(DetailListingViewActivity.this, getResources().getString(R.string.msg_invalid_url), Toast.LENGTH_SHORT).show();
							} else {
								// call the web browser with the url
								Intent bundleBrowser = new Intent(getApplicationContext(), BundleBrowser.class);
								bundleBrowser.putExtra(getResources().getString(R.string.url_address), item.getWebSite());
								startActivity(bundleBrowser);
							}
						}
					
				});
		}
		
		// if not description, hides it
		if (item.getDescription() == null || item.getDescription().equals("")) {
			hideViews(R.detailListingView.layoutDescription, R.detailListingView.imageDescription);									
		} else {
			String noHTMLString = item.getDescription();
			// Removes everything between angle brackets, non-greedy so each tag goes on its own:
			// "<b>Hi</b> there" becomes "Hi there".
			noHTMLString = noHTMLString.replaceAll("\\<.*?\\>", "");
			TextView txtDescription = (TextView) findViewById(R.detailListingView.description);
			txtDescription.setText(noHTMLString);
		}
		
		// view on map button
		Button btnViewOnMap = (Button) findViewById(R.detailListingView.viewOnMap);
		btnViewOnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getParent(), MapViewActivity.class);
				intent.putExtra(MapViewActivity.FROM, MapFrom.DETAIL);
				((TabGroupActivity) getParent()).startActivity(intent);			
			}
		});
		
		Button btnGetDirections = (Button) findViewById(R.detailListingView.getDirections);
		btnGetDirections.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
                                              
				double latitude;
                double longitude;
                        
                /** use the tuned coordinates only when both are set **/
                if(Listing.getCurrentListing().getMapTuningLatitude().equals("") || Listing.getCurrentListing().getMapTuningLongitude().equals("")){
                	// When either tuned value is empty the listing's own coordinates are used;
                	// otherwise the tuned strings are parsed as doubles.
                	latitude = Listing.getCurrentListing().getLatitude();
                	longitude = Listing.getCurrentListing().getLongitude();
                } else {
                	latitude = Double.parseDouble(Listing.getCurrentListing().getMapTuningLatitude());
                	longitude = Double.parseDouble(Listing.getCurrentListing().getMapTuningLongitude());
            	}
                
                // DecimalFormat follows the default locale, which may use a comma as decimal
                // separator. The replace turns it into a dot, so the comma between latitude and
                // longitude stays the only one: 40.5 formats as "40,500000000" in such a locale
                // and is sent as "40.500000000".
                Intent intent = new Intent(Intent.ACTION_VIEW,
                		Uri.parse("http://maps.google.com/maps?saddr="+Directions.getBaseLatitude()+","+
                		Directions.getBaseLongitude()+"&daddr="+new DecimalFormat("0.000000000").format(latitude).replace(",", ".") 
                        +","+new DecimalFormat("0.000000000").format(longitude).replace(",", ".")));
                                           
                startActivity(intent);
                                 
			}  

		});
		
		LinearLayout btnReview = (LinearLayout) findViewById(R.detailListingView.review);  
		btnReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Clicks on the review row do nothing while there are no reviews.
				if (item.getReviewAmount() != 0) {
					Intent intent = new Intent(getParent(), ReviewsViewActivity.class);
					intent.putExtra(getResources().getString(R.string.list_title).toString(), "Reviews");
					intent.putExtra(getResources().getString(R.string.item_id).toString(), item.getId());
					intent.putExtra(getResources().getString(R.string.rev_listing_title), item.getTitle());
					((TabGroupActivity) getParent()).startActivity(intent);				
				 } 
			   }
		 });
		
		/* Deals Action */
		View.OnClickListener dealsListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				//open deals view
				if(item.getPromotionAmount() > 0){
					// Deals open only while promotions remain; a sold-out promotion is still shown
					// but ignores clicks.
					openDeals(item.getPromotionId());
				}
			}
		};
		
		Button btnDeals = (Button) findViewById(R.detailListingView.dealValue);
		btnDeals.setOnClickListener(dealsListener);
		
		Button btnDiscount = (Button) findViewById(R.detailListingView.discount);  
		btnDiscount.setOnClickListener(dealsListener);
		
		Button btnPromotionName = (Button) findViewById(R.detailListingView.promotionName);
		btnPromotionName.setOnClickListener(dealsListener);
		
		LinearLayout layoutDeals = (LinearLayout) findViewById(R.detailListingView.layoutDeals);
		layoutDeals.setOnClickListener(dealsListener);
		
		//check if there is a fill promotion to show
		if(item.getPromotionId() != 0){
			// A promotion id of zero means no promotion, and the deals row is hidden instead.
			TextView txtDiscount = (TextView) findViewById(R.detailListingView.discount);
			TextView txtPromotionName = (TextView) findViewById(R.detailListingView.promotionName);
			LinearLayout layout = (LinearLayout) findViewById(R.detailListingView.layoutDeals);
			
			if(item.getPromotionAmount() > 0){
				// The deal value has two decimals after the currency symbol, so 12.5 shows as the
				// symbol followed by 12.50.
				btnDeals.setText(getString(R.string.text_moneysymbol)+new DecimalFormat("0.00").format(item.getPromotionDealValue()));
				btnDeals.setBackgroundResource(R.drawable.deals_tag);
				btnDeals.setTextColor(Color.rgb(40, 91, 139));
				layout.setBackgroundColor(Color.rgb(40, 91, 139));
				txtDiscount.setTextColor(Color.rgb(255, 255, 255));
				txtPromotionName.setTextColor(Color.rgb(255, 255, 255));
			}else{
				// With no promotions left, the tag shows the sold-out text in the alternate
				// colours.
				btnDeals.setText(getString(R.string.text_soldout));
				btnDeals.setTextSize(28);
				btnDeals.setBackgroundResource(R.drawable.deals_tag_off);
				btnDeals.setTextColor(Color.rgb(193, 38, 19));
				layout.setBackgroundColor(Color.rgb(255, 191, 43));
				txtDiscount.setTextColor(Color.rgb(0, 0, 0));
				txtPromotionName.setTextColor(Color.rgb(0, 0, 0));
			}
			
			// The percentage saved relative to the real value, rounded to a whole number by the
			// "0" pattern. A real value of 80.00 and a deal value of 60.00 give "25%".
			txtDiscount.setText(getString(R.string.text_discount)+": "+ new DecimalFormat("0").format((item.getPromotionRealValue() - item.getPromotionDealValue())/ item.getPromotionRealValue() * 100) + "%");
			txtPromotionName.setText(item.getPromotionName());
		} else {
			hideViews(R.detailListingView.layoutDeals, R.detailListingView.imageDeals);
		}
		
	}
	
	private void openDeals(int id){
		
		// The id is used only for this nonzero check; the deal screen is started without extras.
		if(id != 0){
			Intent intent = new Intent(getParent(), DealViewActivity.class);
			((TabGroupActivity) getParent()).startActivity(intent);	
		}
	}

	/*
	 * This method adjust the bitmaps and set the correspondent background/foreground image according the given rating
	 */
	private void createRatingImage(Double rateAvg){

		// This is the width of the filled part of the stars, as a share of 5. An average of 3.5 on
		// a 200 px wide background gives 140 px. Because createBitmap throws when w exceeds the
		// foreground width, the rate must not exceed 5 and the foreground must be at least as wide
		// as the background.
		int w = (int)((rateAvg / 5) * background.getWidth());

		//resizes the image
		if(w < 1){
			// A width below one pixel cannot be cropped, so the background bitmap is used as
			// foreground instead.
			foreground = background;
		} else {
			// Crops from the left edge and keeps the full height.
			foreground = Bitmap.createBitmap(foreground, 0, 0, w, foreground.getHeight());
		}

	}

	// Two methods to open the checkin or review screen, resetting the loadSelected var
	private void openCheckIn(){
		
		 // Cleared so that a later onResume does not open this screen again.
		 loadSelected = ""; 
		 Intent intent = new Intent(getParent(), MakeCheckInViewActivity.class);
		 ((TabGroupActivity) getParent()).startActivity(intent);

	}

	private void openReview(){

		loadSelected = "";
		Intent intent = new Intent(getParent(), WriteReviewViewActivity.class);
		intent.putExtra(getResources().getString(R.string.item_id), Listing.getCurrentListing().getId());
		((TabGroupActivity) getParent()).startActivity(intent);		

	}


	
	// hide widgets when it's not necessary according null or empty values
	private void hideViews(int layoutId, int imageId){
		
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		layout.setVisibility(View.GONE);

		ImageView image = (ImageView) findViewById(imageId);
		image.setVisibility(View.GONE);
	}
	
	/*
	 * Called whenever returning from the Profile Activity for a checkin or review action.
	 * After this, updates the relevant variables to configure again the actions
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (logToCheckIn) {	
			// logToCheckIn is set only in openProfileViewController, so configurations is already
			// loaded here. The login is reloaded because the profile screen may have changed it.
			configurations.loadLogin();
			// Reset first, so the action is retried at most once per profile visit. If the user is
			// still not identified, nothing opens.
			logToCheckIn = false;
			if(configurations.getAccount() != null || SessionStore.isLogged(this)) {
				// loadSelected is compared by reference. It must only ever hold the CHECK_IN or
				// REVIEW field itself, or "", and never an equal string built elsewhere.
				if (loadSelected == CHECK_IN) {
					openCheckIn();
				} else if(loadSelected == REVIEW) {
					openReview();
				}
			}
		}
	}
	

	/*
	 * Load the needed configuration for the selected action
	 */
	private void loadConfiguration(String load)
	{
		// The dialog is attached to the parent because this activity lives inside a tab group.
		// messageHandler dismisses it on both outcomes.
		progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading_settings));
		// Remembered so that messageHandler and onResume know which action to continue.
		loadSelected = load;
		new Thread(new Runnable() {
			public void run() {

				try {
					// Loaded off the main thread. messageHandler reads configurations only after
					// the message below arrives.
					configurations = new Configurations(getContentResolver(), getParent());
					configurations.loadAllConfigurations();
					// 0 signals success and -1 signals failure to messageHandler.
					messageHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					messageHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/*
	 * Opens the proper profile activity according the settings previously gotten
	 */
	private void openProfileViewController() {
		
		// Makes onResume retry the chosen action once the profile screen returns.
		logToCheckIn = true;
		
		Intent intent = new Intent(getParent(), ProfileNecessaryViewActivity.class);
		intent.putExtra(getResources().getString(R.string.set_facebookEnabled).toString(), configurations.getWebSetting().isFacebookEnabled());
		((TabGroupActivity) getParent()).startActivity(intent);
	}
	
	/*
	 * Handler to continue to process the action when the security settings was correctly loaded 
	 */
	private Handler messageHandler = new Handler() {

		// The handler is created along with the activity on the main thread, so handleMessage runs
		// there and may touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before branching, so the dialog closes on success and failure alike.
			progressDialog.dismiss();	

			if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_settings), Toast.LENGTH_SHORT).show();
			} else {
				
				// check if the option was check in, and the user is already identified or has all the needed to be identified: continue to the check in
				// otherwise needs the login/profile screen: open it and wait for the response for identification
				if (loadSelected == CHECK_IN) {
					// Check-in always needs an account or a session known to SessionStore.
					if (configurations.getAccount() != null || SessionStore.isLogged(DetailListingViewActivity.this)) {
						openCheckIn();
						return;
					}
				} else if (loadSelected == REVIEW) {
					
					// A review skips identification when the web setting does not require login.
					// Otherwise it needs the same identification as check-in.
					if (!configurations.getWebSetting().isNeedLoginToListingReview() || 
						configurations.getAccount() != null || 
						SessionStore.isLogged(DetailListingViewActivity.this))
					{
						openReview();
						return;
					}
				}
				
				// Reached when identification is missing, or when loadSelected holds neither
				// action.
				openProfileViewController();
				
			}
		}
	};

	
	/*
	 * This method is called when user presses the back button; this call will always call the back pressed method from TabGroup, where this activity is child
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
	/*
	 * Delegates to the backPressed from TabGroup to go the given number of screens behind
	 */
	public void backPressed(int count) {
		((TabGroupActivity) getParent()).backPressed(count);
	}
}
