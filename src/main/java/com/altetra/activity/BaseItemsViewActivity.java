/*
 * Base screen for item lists hosted inside a tab group. onCreate reads the search parameters and
 * the title from the launching intent, binds the list view and loads the user settings, which are
 * loaded again on every resume. Subclasses override loadData to fetch the XML from getUrlXml, set
 * actualPage and numberOfPages, and then call configurePagination. The previous and next buttons
 * in that footer change page and call reloadData. Back presses go to the parent TabGroupActivity,
 * and the search key is swallowed.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.logic.SettingLogic;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.util.Directions;
import com.altetra.util.GetLocation;

/**
 * Class BaseItemsViewActivity
 *
 */
public abstract class BaseItemsViewActivity extends ActivityGroup implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private View footerView;
	protected ListView listView;    
	protected ProgressDialog progressDialog;
	/**
	 * Coordinates stay "0" in the URL unless the near-by setting is ME.
	 */
	protected String latitude = "0";
	protected String longitude = "0";
	// Search
	protected int categoryId;
	protected String itemFrom;
	/**
	 * Starts at 1, is changed only by the footer buttons, and is sent as the page parameter.
	 */
	protected int page = 1;
	protected String keyword = "";
	protected String urlXml = "";
	// Pagination
	protected int actualPage;
	protected int numberOfPages;
	// Application classes
	protected Setting setting;
	protected SettingLogic logic;
	protected GetLocation location;
		
	@Override
    protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.list_view);
    	setTheme(android.R.style.Theme_Light);
    	
    	// Defaults to 0 when the extra is absent, which adds no category filter to the URL.
    	categoryId = getIntent().getIntExtra(getResources().getString(R.string.category_id), 0);
    	itemFrom = getIntent().getStringExtra(getResources().getString(R.string.item_from));
    	// This is null when the extra is missing; getUrlXml checks for that.
    	keyword = getIntent().getStringExtra(getResources().getString(R.string.listing_keyword));
    	urlXml = getIntent().getStringExtra(getResources().getString(R.string.listing_url_xml));
    	
    	TextView txtTitle = (TextView) findViewById(R.listView.title);
    	txtTitle.setText(getIntent().getStringExtra(getResources().getString(R.string.list_title)));
    	listView = (ListView) findViewById(R.listView.listview);
    	listView.setOnItemClickListener(this);
    	// getUrlXml reads setting, so settings must be loaded before any subclass loads data.
    	loadSettings();
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		loadSettings();
	}
	
	/*
	 * Loads settings.
	 */
	protected void loadSettings () {
		logic = new SettingLogic(getContentResolver());
		setting = logic.getSetting();
	}
	
	/*
	 * Gets XML Url.
	 */
	protected String getUrlXml () {
		String xmlUrl = urlXml;
		
		// Calling equals on the constant means a null itemFrom is still handled, taking the
		// built-URL path. When the source is the map, the intent's urlXml is used unchanged and
		// only "&page=" is appended.
		if (!getResources().getString(R.string.from_map).equals(itemFrom)) {
			if (setting.getNearBy() == NearBy.ME) {
				latitude = Directions.getBaseLatitude();
				longitude = Directions.getBaseLongitude();
			}
			xmlUrl = getApplicationContext().getString(R.string.applicationSite) + "/iapp/" + getApplicationContext().getString(R.string.applicationVersion) + "/" + itemFrom + "/resultsdatatree.php?";
	    	
	    	// A keyword wins over a category. For example, keyword "rv" on page 2 gives
	    	// "...resultsdatatree.php?keyword=rv&latitude=0&longitude=0&region_id=0&page=2".
	    	// Spaces are sent as "+", as the Search tab sends them.
	    	if (keyword != null && keyword.length() > 0) {
				// Uri.encode keeps spaces because they are listed as allowed characters, so the
				// replace can turn them into "+". For example "rv park" becomes "rv+park"; other
				// reserved characters are percent-encoded.
				xmlUrl += "keyword=" + Uri.encode(keyword, " ").replaceAll(" ", "+");
			} else if (categoryId > 0) {
				xmlUrl += "category_id=" + String.valueOf(categoryId);
			}
			
			xmlUrl += "&latitude=" + latitude + "&longitude=" + longitude;
			
			// With no city chosen, region 0 is sent.
			if (setting.getCity() != null) {
				xmlUrl += "&region_id=" + String.valueOf(setting.getCity().getId());
			} else {
				xmlUrl += "&region_id=" + "0";
			}
		}
		xmlUrl += "&page=" + page;
		Log.d("BaseItemsViewActivity-XML", xmlUrl);
		
		return xmlUrl;
	}
	
	/*
	 * Reload data.
	 */
	public void reloadData () {
		// Exceptions from loadData are caught and printed, so a failing reload from a footer
		// button does not propagate out of the click listener.
		try {
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing here; subclasses override it to fetch and show their items.
	 */
	protected void loadData () {
		
	}
	
	/**
	 * The cast requires the parent to be a TabGroupActivity; any other parent throws
	 * ClassCastException.
	 */
	@Override
    public void onBackPressed () {
		((TabGroupActivity)getParent()).backPressed();
    }
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Returning true consumes the search key, so no search UI opens from a list.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int position, long id) {
        
	}
	
	protected void configurePagination () {
		// The footer is inflated once and reused for every page; it is removed and re-added as
		// needed.
		if (footerView == null) {
			footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listing_pagination, null, false);
		}
		
		// Remove footer.
		listView.removeFooterView(footerView);
		
		boolean hasPrev = false;
		boolean hasNext = false;
				
		// For example, page 2 of 3 enables both buttons. Page 1 of 1 enables neither, so the
		// footer stays off the list.
		if (actualPage > 1) {
			hasPrev = true;
		}
		
		if (actualPage < numberOfPages) {
			hasNext = true;
		}
		
		// Includes footer.
		if (hasPrev || hasNext) {
			// Set buttons action
			Button previous = (Button) footerView.findViewById(R.listing_pagination.previousButton);
			// Listeners are set again on each call, replacing the previous ones on the reused
			// buttons.
			previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// page is changed before reloading because loadData builds its URL from it. A
					// disabled button keeps page within 1..numberOfPages.
					page--;
					reloadData();
				}
			});
			
			Button next = (Button) footerView.findViewById(R.listing_pagination.nextButton);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page++;
					reloadData();
				}
			});
			
			// Set page info.
			TextView lblPage = (TextView) footerView.findViewById(R.listing_pagination.lblPage);
			// For example, actualPage 2 and numberOfPages 5 give the "page" text, "2", the "of"
			// text and "5".
			lblPage.setText(getResources().getString(R.string.text_page) + " " + String.valueOf(actualPage) + " " + getResources().getString(R.string.text_of) + " " + String.valueOf(numberOfPages));
			
			// Set buttons state
			previous.setEnabled(hasPrev);
			next.setEnabled(hasNext);
			
			// Includes footer on list.
			listView.addFooterView(footerView, null, false);
		}
	}
}
