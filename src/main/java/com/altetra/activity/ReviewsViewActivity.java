/*
 * Downloads the review list for one listing on a background thread, parses it into Review objects
 * and shows them in the list inherited from BaseItemsViewActivity. The worker thread writes
 * reviews and the paging fields, then posts a Message from its finally block with a success flag.
 * The handler closes the loading dialog. It then either fills the list or shows a toast and leaves
 * through the tab group. Tapping a review opens a detail screen with the listing title and that
 * review's fields.
 */
package com.altetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.adapter.ReviewsAdapter;
import com.altetra.model.Review;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.util.List;

/**
 * Activity para cargar las reviews de un listing
 * 
 */
public class ReviewsViewActivity extends BaseItemsViewActivity {

	private ProgressDialog progressDialog;
	private List<Review> reviews;
	private long itemId;
	private String listingTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the launching intent; it is 0 when the extra is absent.
		itemId = getIntent().getLongExtra(
				getResources().getString(R.string.item_id), 0);
		// Not used for loading, only passed on to the detail screen.
		listingTitle = getIntent().getStringExtra(
				getResources().getString(R.string.rev_listing_title));

		// Called after itemId is set, because getUrlXml builds the request from it.
		loadData();
	}

	/**
	 * Generar el url de la API
	 * 
	 * @return String
	 */
	@Override
	protected String getUrlXml() {
		// For item 42, for example, this gives the site, "/iapp/", the version, then
		// "/reviews/getreviews.php?item_id=42".
		String url = getApplicationContext().getString(R.string.applicationSite) + "/iapp/" + 
				getApplicationContext().getString(R.string.applicationVersion) + "/reviews/getreviews.php?item_id=" + String.valueOf(itemId);
		Log.d("ReviewsViewActivity-XML", url);
		return url;
	}

	@Override
	protected void loadData() {
		// Shown over the parent, and closed in messageHandler whatever the outcome.
		progressDialog = ProgressDialog.show(getParent(), "", getResources()
				.getString(R.string.msg_loading));

		// Download and parsing run off the UI thread, and the result comes back through
		// messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Bundle bundle = new Bundle();
				try {

					DownloadManager download = new DownloadManager(getUrlXml());

					GenericParser<Review> parserReviews = new GenericParser<Review>(
							Review.class.getCanonicalName());

					// The response stream is parsed as UTF-8, with GenericParser acting as the SAX
					// content handler.
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parserReviews);

					// These fields are written here on the worker thread and read by the handler
					// after the message arrives. The page values feed configurePagination.
					reviews = parserReviews.getObjects();
					numberOfPages = parserReviews.getNumberOfPages();
					actualPage = parserReviews.getActualPage();

					bundle.putBoolean("success", true);
				} catch (Exception e) {
					// The exception text travels in the bundle, but the handler shows a fixed
					// message instead.
					bundle.putBoolean("success", false);
					bundle.putString("message", e.getMessage());

				} finally {
					// Sent from finally so the handler runs, and the dialog closes, on both
					// success and failure.
					Message message = new Message();
					message.setData(bundle);
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Handler de los mensajes, para ver si la carga de datos se completo con
	 * exito
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			boolean success = msg.getData().getBoolean("success");
			progressDialog.dismiss();
			if (success) {
				// A null or empty list counts as "no result found": the user sees a toast and is
				// sent back.
				if (reviews != null && reviews.size() > 0) {

					// Pagination is set up from numberOfPages and actualPage before the adapter is
					// attached.
					configurePagination();

					listView.setAdapter(new ReviewsAdapter(getParent(), reviews));
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.msg_no_result_found),
							Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.msg_problem_load_data),
						Toast.LENGTH_LONG).show();
				onBackPressed();
			}
		}
	};
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, final View view,
			final int position, long arg3) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, final View view,
			final int position, long arg3) {
		// The item is read from the adapter so the position maps to the review that is shown.
		Review review = (Review) listView.getAdapter().getItem(position);
		Intent intent = new Intent(getParent(),
				DetailReviewViewActivity.class);
		
		// The detail screen gets the listing title plus rating, text and title as separate extras.
		intent.putExtra(getResources().getString(R.string.rev_listing_title), listingTitle);
		intent.putExtra(getResources().getString(R.string.rev_rating), review.getRating());
		intent.putExtra(getResources().getString(R.string.rev_review), review.getReview());
		intent.putExtra(getResources().getString(R.string.rev_title), review.getTitle());
		((TabGroupActivity) getParent()).startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
}
