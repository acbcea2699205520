/*
 * Shows a paged list of listings that is fetched as XML on a background thread and handed to the
 * UI thread through a Handler. loadData downloads and parses the response into the listing list
 * and the inherited page counters. The handler then either fills the list view or shows a toast
 * and steps back to the parent screen. Tapping a listing opens its detail screen when its level
 * reaches Listing.MAX_LEVEL; otherwise a reusable dialog offers to call its phone number. When the
 * search is near the user, the GPS lookup starts only after the list is shown.
 */
package com.altetra.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.adapter.ListingAdapter;
import com.altetra.interfaces.CheckGPSResult;
import com.altetra.model.Listing;
import com.altetra.model.NearBy;
import com.altetra.parser.GenericParser;
import com.altetra.util.Directions;
import com.altetra.util.DownloadManager;
import com.altetra.util.GetLocation;

import java.util.List;

public class ListingViewActivity extends BaseItemsViewActivity {
	private List<Listing> listings;
	private ListingAdapter adapter;
	private ProgressDialog progressDialog;
	private CheckGPSResult checkGPSResult;	
	
	//the actual and the number of pages are in the super 

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A missing key reads as false, so a message with no data counts as a failure.
			boolean success = msg.getData().getBoolean("success");
			progressDialog.dismiss();

			if (success) {
				// A successful parse that yields null or zero listings is still treated as no
				// result, and the screen is left.
				if (listings != null && listings.size() > 0) {
					loadListingList();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.msg_no_result_found),
							Toast.LENGTH_SHORT).show();
					getParent().onBackPressed();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.msg_problem_load_data),
						Toast.LENGTH_LONG).show();
				getParent().onBackPressed();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both callbacks are empty, so GPS results are not acted on in this activity.
		checkGPSResult = new CheckGPSResult() {
			public void finishWithMessage(String result) {
			}

			public void finishWithLocation(double latitude, double longitude) {
			}
		};

		location = new GetLocation(getParent());
		location.setCheckGPSResult(checkGPSResult);

		loadData();
	}

	@Override
	protected void loadData() {
		progressDialog = ProgressDialog.show(getParent(), "",
				getResources().getString(R.string.msg_loading));

		// The network call and parsing stay off the UI thread; results go into fields that the
		// handler reads later.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
				try {
					DownloadManager download = new DownloadManager(
							getUrlXml());
					GenericParser<Listing> parser = new GenericParser<Listing>(
							Listing.class.getCanonicalName());
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8,
							parser);
					listings = parser.getObjects();
					numberOfPages = parser.getNumberOfPages();
					actualPage = parser.getActualPage();

					// When not searching near the user, use the base location
					// that came with the response
					if(setting.getNearBy() != NearBy.ME){
						Directions.setBaseLocation(parser.getLatitude(), 
								parser.getLongitude());
					}
					
					data.putBoolean("success", true);
				} catch (Exception e) {
					data.putBoolean("success", false);
					data.putString("message", e.getMessage());
				} finally {
					// Runs in finally, so the progress dialog is dismissed even when the download
					// or the parsing throws.
					Message msg = new Message();
					msg.setData(data);
					messageHandler.sendMessage(msg);
				}
			}
		});

		thread.start();
	}

	private void loadListingList() {
		// Lists opened from the map skip the pagination controls.
		if (!getResources().getString(R.string.from_map).equals(itemFrom)) {
			configurePagination();
		}

		adapter = new ListingAdapter(this, listings);
		listView.setAdapter(adapter);

		if (setting.getNearBy() == NearBy.ME) {
			checkLocation();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// General data about listing
		Listing listing = (Listing) listView.getAdapter().getItem(position);

		// If the level of that listing is 70 or greater then I have the
		// detailed view
		if (listing.getLevel() >= Listing.MAX_LEVEL) {
			// The chosen listing reaches the detail screen through a static holder, not through
			// the intent.
			Listing.setCurrentListing(listing);
			Intent intent = new Intent(getParent(),
					DetailListingViewActivity.class);

			((TabGroupActivity) getParent()).startActivity(intent);

		} else {
			// Otherwise, a phone call
			makeCall(listing);
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	private void checkLocation() {
		
		location.start();

	}

	protected void onDestroy() {
		// adapter is null when no list was ever shown, for example after an empty or failed load.
		if (adapter != null) {
			adapter.imageLoader.stopThread();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity)getParent()).backPressed();
	}

	private Dialog dialog;
	private String listingTitle;
	private String phoneNumber;
	private Button call;

	private void makeCall(Listing listing) {
		listingTitle = listing.getTitle();
		phoneNumber = listing.getPhone();

		// Built once and reused; each tap refreshes only the title and the button text.
		if (dialog == null) {
			dialog = new Dialog(getParent());
			dialog.setContentView(R.layout.listing_dialog_view);
			call = (Button) dialog.findViewById(R.listingDialogView.call);
			call.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Reads the phoneNumber field at click time, so a reused dialog dials the
					// number of the listing tapped last.
					startActivity(new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phoneNumber)));
					dialog.dismiss();

				}
			});
		}

		dialog.setTitle(listingTitle);
		call.setText(phoneNumber);
		dialog.show();

	}
}
