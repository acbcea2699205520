/*
 * A map balloon that shows the listing returned by Listing.getCurrentListing() and turns its
 * buttons into actions. The constructor only inflates the balloon layout; setData must run before
 * the buttons work, because it looks up the child views, fills them, builds the star image and
 * registers this view as their click listener. onClick then starts the detail activity, a
 * directions view or a phone call, and hides the balloon. setParent must be called before a detail
 * or call click, since those activities are started from parent; directions go through
 * MapViewActivity.mapActivity instead.
 */
package com.altetra.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.activity.DetailListingViewActivity;
import com.altetra.activity.MapViewActivity;
import com.altetra.model.Listing;
import com.altetra.util.Directions;

import java.text.DecimalFormat;

public class BalloonOverlayView extends FrameLayout implements View.OnClickListener{

  private LinearLayout layout;
  private ImageButton btnDetail;
  private final View rootView;
  private Button btnGetDirections;
  private Button btnCall;
  private Bitmap background;
  private Bitmap foreground;
  private TabGroupActivity parent;




  /**
   * Create a new BalloonOverlayView.
   *
   * @param context - The activity context.
   * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
   * when rendering this view.
   */
  public BalloonOverlayView(Context context, int balloonBottomOffset) {

      super(context);

      // The left and right padding are a fixed 10 pixels; the caller's offset is used as raw
      // pixels for the bottom padding.
      setPadding(10, 0, 10, balloonBottomOffset);

      layout = new LinearLayout(context);
      layout.setVisibility(VISIBLE);

      LayoutInflater inflater = (LayoutInflater)
              context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // With a non-null root the inflated layout is attached to layout, and inflate returns that
      // root, so rootView is layout itself and every later findViewById searches the inflated
      // children.
      this.rootView = inflater.inflate(R.layout.balloon_overlay, layout);

      LayoutParams params = new FrameLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.NO_GRAVITY;

      addView(layout, params);

  }

  /**
   * Set the view data from the current listing.
   */
  public void setData() {
	  Listing item = Listing.getCurrentListing();
      
      background = BitmapFactory.decodeResource(this.getResources(), R.drawable.stars_background);
      foreground = BitmapFactory.decodeResource(this.getResources(), R.drawable.stars_foreground);
      // Both bitmaps must be decoded before this call, because createRatingImage reads the
      // background width and crops the foreground.
      this.createRatingImage (item.getRateAvg());
      
      ImageView rateAvgBackground = (ImageView) rootView.findViewById(R.balloonOverlay.rateAvgBackground);
      rateAvgBackground.setImageBitmap(background);
      
      ImageView rateAvg = (ImageView) rootView.findViewById(R.balloonOverlay.rateAvg);
      rateAvg.setImageBitmap(foreground);
      
      btnDetail = (ImageButton) rootView.findViewById(R.balloonOverlay.btnDetail);
      btnDetail.setOnClickListener(this);
      // A listing at or above MAX_LEVEL shows the detail button; a listing below it hides that
      // button.
      Boolean bIsMaxLevel = item.getLevel() >= Listing.MAX_LEVEL ? true : false;
      btnDetail.setVisibility(bIsMaxLevel ? VISIBLE : GONE );
     
      TextView txtTitle = (TextView) rootView.findViewById(R.balloonOverlay.txtTitle);
      txtTitle.setText(item.getTitle().toString());
      
      TextView txtCategory = (TextView) rootView.findViewById(R.balloonOverlay.txtCategory);
      txtCategory.setText(item.getCategory().toString());
      
      btnGetDirections = (Button) rootView.findViewById(R.balloonOverlay.btnGetDirections);
      btnGetDirections.setOnClickListener(this);
     
      btnCall = (Button) rootView.findViewById(R.balloonOverlay.btnCall);
      btnCall.setOnClickListener(this);
      // The call button shows only for a listing below MAX_LEVEL with a non-empty phone; a null or
      // empty phone hides it.
      btnCall.setVisibility(bIsMaxLevel || ( item.getPhone() == null || "".equals(item.getPhone()) ) ? GONE : VISIBLE);

  }
  
  // Crops the foreground stars to the share of the average rating out of 5
  private void createRatingImage(Double rateAvg){
	  // Scales the background width by the rating's share of 5; for example, a rating of 3.5 on a
	  // 100-pixel image gives 70 pixels of lit stars.
	  int width = (int) (rateAvg / 5 * background.getWidth());
	  if(width < 1){
		  // A rating that yields less than one pixel, such as 0, cannot be cropped to an empty
		  // bitmap, so the background image is shown in the foreground slot.
		  foreground = background;
	  }
	  else{
		  foreground = Bitmap.createBitmap(foreground, 0,0,width, foreground.getHeight());
	  }
  }

  @Override
  public void onClick(View v) {
	  if( v == btnDetail ){
		  Intent intent = new Intent(parent, DetailListingViewActivity.class);
		  parent.startActivity(intent);
	  }
	  else if (v == btnGetDirections ){
		  
		  Intent intentDir = new Intent(android.content.Intent.ACTION_VIEW);    
		  double lat, lon;
		  
		  // Raw coordinates are used when either tuned value is empty. Otherwise both tuned
		  // strings are parsed.
		  if(Listing.getCurrentListing().getMapTuningLatitude().equals("") || Listing.getCurrentListing().getMapTuningLongitude().equals("")){
			  lat = Listing.getCurrentListing().getLatitude();
			  lon = Listing.getCurrentListing().getLongitude();
		  }else{
			  lat = Double.parseDouble(Listing.getCurrentListing().getMapTuningLatitude());
			  lon = Double.parseDouble(Listing.getCurrentListing().getMapTuningLongitude());
		  }

		  // DecimalFormat uses the default locale, which may write a comma as the decimal mark;
		  // the comma is replaced so that 45,123456789 becomes 45.123456789 in the query string.
		  // The start point comes from Directions.
		  intentDir.setData(Uri.parse("http://maps.google.com/maps?saddr="+Directions.getBaseLatitude()+","+ Directions.getBaseLongitude() +"&daddr="+(new DecimalFormat("0.000000000")).format(lat).replace(",", ".") +","+ (new DecimalFormat("0.000000000")).format(lon).replace(",", ".") ));

		  MapViewActivity.mapActivity.startActivity(intentDir); 
	  }
	  else if( v == btnCall ){
		  Intent intent = new Intent( android.content.Intent.ACTION_CALL);
		  intent.setData(Uri.parse("tel:" + Listing.getCurrentListing().getPhone()));
		  this.parent.startActivity(intent);
	  }
	  // The balloon hides after any click, whichever branch ran.
	  setVisibility(View.GONE);
  }
  
  
  public void setParent(TabGroupActivity parent){
	  this.parent = parent;
  }

}
