/*
 * Shows listings as pins on a Google map. The DETAIL mode places only the current listing. Search
 * and nearby modes download an XML feed on a background thread and parse it into Listing objects.
 * Both paths end in messageHandle, which either calls populateMap or shows a toast and goes back.
 * populateMap builds the balloon overlay, may move the shared base location, and calls
 * setZoomControl to fit the pins. The static mapActivity field holds the most recently created
 * instance, and navigation goes through the parent TabGroupActivity.
 */
package com.altetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.model.Listing;
import com.altetra.model.MapFrom;
import com.altetra.model.NearBy;
import com.altetra.overlay.BaseOverlayItem;
import com.altetra.overlay.MapBalloonItemizedOverlay;
import com.altetra.parser.GenericParser;
import com.altetra.util.Configurations;
import com.altetra.util.Directions;
import com.altetra.util.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class MapViewActivity extends MapActivity {
  private MapBalloonItemizedOverlay itemized;
  private MapView mapView;
  private double latitude;
  private double longitude;
  private String from;
  private String keyword;
  public final static String KEYWORD = "keyword";
  private String urlXml;
  public final static String URL_XML = "urlXml";
  private ProgressDialog progressDialog;
  private List<Listing> listings;
  /**
   * Set in onCreate to the newest instance and never cleared in this class.
   */
  public static MapViewActivity mapActivity;

  public final static String FROM = "from";

  private Configurations config;

  /**
   * Runs on the thread that created the activity. Both loaders send it a bundle whose "success"
   * flag picks the branch.
   */
  private Handler messageHandle = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Bundle bundle = msg.getData();
      boolean success = bundle.getBoolean("success");
      if (success) {
        // An empty or missing result dismisses the dialog here and returns early, so the dismiss
        // at the end is not reached a second time.
        if (listings == null || listings.size() < 1) {
          progressDialog.dismiss();
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
          getParent().onBackPressed();
          return;
        }
        populateMap();
      } else {


        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
        // On failure the screen goes back first. The progress dialog is then closed by the shared
        // dismiss below.
        getParent().onBackPressed();
      }
      progressDialog.dismiss();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_view);
    config = new Configurations(getContentResolver(), getParent());
    config.loadLocalSettings();
    mapActivity = this;
    mapView = (MapView) findViewById(R.id.mapview);
    from = getIntent().getStringExtra(FROM);

    // The base location is the fallback center. loadData may later replace it with coordinates
    // from the feed.
    latitude = Directions.getBaseLatitudeDouble();
    longitude = Directions.getBaseLongitudeDouble();
    if (!MapFrom.DETAIL.equals(from)) {
      urlXml = getIntent().getStringExtra(URL_XML);
      keyword = getIntent().getStringExtra(KEYWORD);
      loadData();
    } else {
      urlXml = "";
      keyword = "";
      // In DETAIL mode keyword is set to "" just before, which is non-null, so the progress text
      // is the "searching" message.
      loadDetailPoint();
    }

    final TextView txtTitle = (TextView) findViewById(R.mapView.title);
    if (MapFrom.DETAIL.equals(from)) {
      txtTitle.setText(getString(R.string.text_maps_listposition));
    } else if (MapFrom.SEARCH.equals(from)) {
      txtTitle.setText(getString(R.string.text_maps_searchresult));
    } else if (MapFrom.NEARBY.equals(from)) {
      txtTitle.setText(getString(R.string.text_maps_nearbyresult));
    }

    Button btnListing = (Button) findViewById(R.mapView.btnListing);
    if (!MapFrom.DETAIL.equals(from)) {
      btnListing.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          Intent intent = new Intent(getParent(), ListingViewActivity.class);
          intent.putExtra(getResources().getString(R.string.category_id), 0);
          intent.putExtra(getResources().getString(R.string.list_title), txtTitle.getText().toString());
          intent.putExtra(getResources().getString(R.string.item_from), getResources().getString(R.string.from_map));
          intent.putExtra(getResources().getString(R.string.listing_keyword), "");
          intent.putExtra(getResources().getString(R.string.listing_url_xml), urlXml);

          ((TabGroupActivity) getParent()).startActivity(intent);
        }
      });
    } else {
      btnListing.setVisibility(View.GONE);
    }
  }

  private void loadDetailPoint() {
    String msg = "";
    if (keyword != null) {
      msg = getResources().getString(R.string.msg_searching);
    } else {
      msg = getResources().getString(R.string.msg_loading);
    }
    progressDialog = ProgressDialog.show(this.getParent(), "", msg, true);
    listings = new ArrayList<Listing>();
    // The list holds just the listing currently open in the detail screen.
    listings.add(Listing.getCurrentListing());

    Bundle bundle = new Bundle();
    bundle.putBoolean("success", true);
    Message message = new Message();
    message.setData(bundle);
    // The message goes through the same handler as a download, so the map is built on the same
    // path. It is handled after onCreate returns.
    messageHandle.sendMessage(message);
  }

  private void loadData() {
    String msg = "";
    if (keyword != null) {
      msg = getResources().getString(R.string.msg_searching);
    } else {
      msg = getResources().getString(R.string.msg_loading);
    }
    progressDialog = ProgressDialog.show(this.getParent(), "", msg, true);
    // The download and parse run off the main thread. The finally block always sends exactly one
    // result message, whether parsing succeeded or failed.
    new Thread(new Runnable() {
      @Override
      public void run() {
        Bundle bundle = new Bundle();
        try {
          DownloadManager download = new DownloadManager(urlXml);
          GenericParser<Listing> parser = new GenericParser<Listing>(Listing.class.getCanonicalName());

          try {
            Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
          } finally {
            // The stream is closed even when parsing throws. The exception is then caught below
            // and reported as a failure.
            download.getInputStream().close();
          }

          // Feed coordinates replace the base location only when the nearby setting is not ME. A
          // value of exactly 0 is treated as absent and keeps the base value.
          if (config.getSetting().getNearBy() != NearBy.ME) {

            if (parser.getLatitude() != 0) {
              latitude = parser.getLatitude();
            }
            if (parser.getLongitude() != 0) {
              longitude = parser.getLongitude();
            }
          }

          // This field is written here on the worker thread and read later in messageHandle after
          // the message arrives.
          listings = parser.getObjects();
          bundle.putBoolean("success", true);
        } catch (Exception ex) {
          bundle.putBoolean("success", false);
          bundle.putString("message", ex.getMessage());
        } finally {
          Message message = new Message();
          message.setData(bundle);
          messageHandle.sendMessage(message);
        }
      }
    }).start();
  }

  private void populateMap() {

    // Returns early when there are no listings, so itemized stays null and setZoomControl does
    // nothing.
    if (this.listings == null || this.listings.size() <= 0) {
      return;
    }

    Drawable marker = getResources().getDrawable(R.drawable.pinmark_unselected);
    // Consuming the moves keeps the map from being dragged; taps still reach the overlays. The
    // zoom buttons still work.
    mapView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
      }
    });

    itemized = new MapBalloonItemizedOverlay(marker, mapView);

    itemized.setParent((TabGroupActivity) getParent());

    if (MapFrom.DETAIL.equals(from)) {
      // In DETAIL mode the single pin is made not clickable. Search and nearby result maps stay
      // clickable.
      itemized.setClickable(false);
    } else {
      itemized.setClickable(true);
    }

    for (int i = 0; i < listings.size(); i++) {
      Listing listing = listings.get(i);
      BaseOverlayItem overlay = listing.getOverlayItem();
      itemized.addOverlayItem(overlay);
    }

    mapView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    // Clearing the overlays first keeps a repeated call from stacking a second overlay on the map.
    mapView.getOverlays().clear();
    mapView.getOverlays().add(itemized);
    itemized.setMap(mapView);


    if (config.getSetting().getNearBy() != NearBy.ME) {
      // The shared base location is updated unless the nearby setting is ME. It is set to the
      // feed's coordinates or the earlier base.
      Directions.setBaseLocation(latitude, longitude);
    }
    mapView.setBuiltInZoomControls(true);
    mapView.getZoomButtonsController().setFocusable(false);
    setZoomControl();
  }

  @Override
  public void onBackPressed() {
    ((TabGroupActivity) getParent()).backPressed();
  }

  public List<Listing> getListings() {
    return listings;
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onPause() {

    if (mapView.getZoomButtonsController() != null) {
      mapView.getZoomButtonsController().setVisible(false);
    }
    if (itemized != null) {
      itemized.hideBalloon();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    if (mapView.getZoomButtonsController() != null) {
      // This fits the zoom again on return. setZoomControl itself does nothing until the overlay
      // exists.
      setZoomControl();
    }
    super.onResume();
  }

  public MapView getMapView() {
    return this.mapView;
  }

  /**
   * Fits the view to the pins' bounding box in microdegrees, widened by one span on each side. For
   * example, pins at latitudes 10,000,000 and 10,002,000 have a span of 2,000. The box becomes
   * 9,998,000 to 10,004,000, the zoom span is 6,000, and the center is 10,001,000. A single pin
   * gives a span of 0, which zooms to a zero span centered on that pin.
   */
  public void setZoomControl() {
    if (this.itemized != null) {
      int minLat = Integer.MAX_VALUE;
      int maxLat = Integer.MIN_VALUE;
      int minLon = Integer.MAX_VALUE;
      int maxLon = Integer.MIN_VALUE;

      for (int i = 0; i < this.itemized.size(); i++) {
        OverlayItem item = this.itemized.getItem(i);
        if (null != item) {
          int lat = item.getPoint().getLatitudeE6();
          int lon = item.getPoint().getLongitudeE6();

          maxLat = Math.max(lat, maxLat);
          minLat = Math.min(lat, minLat);
          maxLon = Math.max(lon, maxLon);
          minLon = Math.min(lon, minLon);
        }
      }
      mapView.getZoomButtonsController().setVisible(true);
      int latSpan = maxLat - minLat;
      int lonSpan = maxLon - minLon;
      maxLat = maxLat + latSpan;
      minLat = minLat - latSpan;
      maxLon = maxLon + lonSpan;
      minLon = minLon - lonSpan;
      mapView.getController().zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
      mapView.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
    }

  }

}
