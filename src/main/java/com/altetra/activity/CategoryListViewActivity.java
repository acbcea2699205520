/*
 * Shows a paged list of categories for one section (listings, events, articles or classifieds),
 * chosen by the "from" intent extra. The list is downloaded as XML and parsed on a worker thread.
 * onCreate reads the extras, sets the title and wires the letter sort button and the search
 * dialog. onResume calls loadListingCategories, which builds the URL from categoryId, letter and
 * page and posts a success flag to messageHandle. The handler then fills the list and the
 * pagination footer, retries without the letter, or goes back. The worker thread writes
 * categories, numberOfPages and actualPage, and the handler reads them only after the message
 * arrives.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.adapter.CategoryListAdapter;
import com.altetra.dialog.SearchDialog;
import com.altetra.model.Category;
import com.altetra.parser.GenericParserCategory;
import com.altetra.util.DownloadManager;
import com.altetra.view.ListButton.onItemSelected;
import com.altetra.view.SortByButton;

import java.util.ArrayList;

/**
 * Runs inside a TabGroupActivity parent, so dialogs, new screens and back navigation all go
 * through getParent().
 */
public class CategoryListViewActivity extends ActivityGroup implements AdapterView.OnItemClickListener {

	/**
	 * Section key from the intent, defaulting to from_listing. It picks the title, the target
	 * screen, the URL path segment and whether the sort button shows.
	 */
	private String categoryFrom;
	/**
	 * Both default to 0 when the extras are absent. When both are 0 the list is top level, and an
	 * empty result does not navigate back.
	 */
	private int categoryId, categoryRoot;
	private View footerView;
	private ProgressDialog progressDialog;
	/**
	 * Replaced as a whole by the worker thread, and indexed by list position in onItemClick.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * An empty string means no letter filter; any other value is sent as pageletter.
	 */
	private String letter;
	private ListView listView;
	protected int numberOfPages;
	/**
	 * The 1-based page that is requested and sent in the URL. actualPage and numberOfPages are
	 * what the parser reported back.
	 */
	protected int page = 1;
	protected int actualPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_view);
		setTheme( android.R.style.Theme_Light);
		letter="";
		
		// The extra keys are string resources, so the sending screen must use the same resources.
		categoryFrom = getIntent().getStringExtra(getResources().getString(R.string.category_from));
		categoryId = getIntent().getIntExtra(getResources().getString(R.string.category_id), 0);
		categoryRoot = getIntent().getIntExtra(getResources().getString(R.string.category_root), 0);
		
		if (categoryFrom == null) {
			categoryFrom = getResources().getString(R.string.from_listing);
		}
		setTitle();
		
		categories = new ArrayList<Category>();
		listView = (ListView)findViewById(R.categoryListView.listview);
		listView.setOnItemClickListener(this);
		
		final SortByButton btnSort = (SortByButton) findViewById(R.categoryListView.btnSort);
		btnSort.setOwner(getParent());
		// The "all" entry clears the letter filter, and any other entry is sent as pageletter. The
		// list reloads immediately from page 1.
		btnSort.setOnItemSelectedleListener(new onItemSelected() {
			
			@Override
			public void onSelect(int item) {
				if (btnSort.getItem(item).equals(getResources().getString(R.string.text_all))) {
					letter="";
				} else {
					letter=btnSort.getItem(item);
				}
				page = 1;
				loadListingCategories();
			}
		});
		
		// Only the listings section offers letter sorting. INVISIBLE still keeps the button's
		// space in the layout.
		if (!categoryFrom.equals(getResources().getString(R.string.from_listing))) {
			btnSort.setVisibility(View.INVISIBLE);
		}
		
		Button btnSearch = (Button) findViewById(R.categoryListView.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final SearchDialog search = new SearchDialog(getParent());
				search.getBtnSearch().setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						String keyword = search.getKeyword();
						// A keyword of only spaces leaves the dialog open and starts nothing.
						if (keyword != null && keyword.trim().length() >= 1) {
							// A search passes category id 0 and a title built from the prefix, so
							// the keyword "pizza" gives the title "<text_searchby> pizza".
							callListings(0, getResources().getString(R.string.text_searchby)+" "+keyword, keyword);
							search.dismiss();
						} 
					}
				});
				
				search.show();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches the list each time the screen comes back
		// to the front, for example on returning from a subcategory.
		loadListingCategories();
	}
	
	/**
	 * from_map shares the listings title. Any other value leaves the layout's own title text.
	 */
	private void setTitle() {
		//GET TITLE
		TextView txtTitle = (TextView) findViewById(R.categoryListView.title);
		if (categoryFrom.equals(getResources().getString(R.string.from_event))) {
			txtTitle.setText(getResources().getString(R.string.text_events));
		} else if (categoryFrom.equals(getResources().getString(R.string.from_listing)) || categoryFrom.equals(getResources().getString(R.string.from_map))) {
			txtTitle.setText(getResources().getString(R.string.text_listings));
		} else if (categoryFrom.equals(getResources().getString(R.string.from_articles))) {
			txtTitle.setText(getResources().getString(R.string.text_articles));
		} else if (categoryFrom.equals(getResources().getString(R.string.from_classified))) {
			txtTitle.setText(getResources().getString(R.string.text_classifieds));
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Category category = categories.get(position);

		// A category with subcategories drills down another level; a leaf opens its items.
		if (category.getSubCat() > 0) {
			callSubCat(category.getId(), category.getRootCat());
		} else {
			callListings(category.getId(), category.getName(), "");
		}
	}

	/**
	 * Picks the items screen by categoryFrom and passes it the category id, the title, the section
	 * and the search keyword (empty when browsing).
	 */
	private void callListings(int id, String title, String keyword) {


		Intent intent = null;
		if (categoryFrom.equals(getResources().getString(R.string.from_listing).toString())) {
			intent =  new Intent(getParent(), ListingViewActivity.class);
		} else if (categoryFrom.equals(getResources().getString(R.string.from_event).toString())) {
			intent =  new Intent(getParent(), EventsViewActivity.class);
		} else if (categoryFrom.equals(getResources().getString(R.string.from_articles).toString())) {
			intent = new Intent(getParent(), ArticlesViewActivity.class);
		} else if (categoryFrom.equals(getResources().getString(R.string.from_classified).toString())) {
			intent = new Intent(getParent(), ClassifiedsViewActivity.class);
		}

		intent.putExtra(getResources().getString(R.string.category_id).toString(), id);
		intent.putExtra(getResources().getString(R.string.list_title).toString(), title);
		intent.putExtra(getResources().getString(R.string.item_from).toString(), categoryFrom);
		intent.putExtra(getResources().getString(R.string.listing_keyword).toString(), keyword);

		((TabGroupActivity)getParent()).startActivity(intent);

	}
	
	private void callSubCat(int id, int root) {
		// Opens another instance of this same activity and passes the section along, so the child
		// keeps the same title, URL path and target screens.
		Intent intent =  new Intent(getParent(), CategoryListViewActivity.class);

		intent.putExtra(getResources().getString(R.string.category_id).toString(), id);
		intent.putExtra(getResources().getString(R.string.category_root).toString(), root);
		intent.putExtra(getResources().getString(R.string.category_from).toString(), categoryFrom);

		((TabGroupActivity)getParent()).startActivity(intent);

	}

	protected String getUrlString(){
		// Example with catid 12, letter "B" and page 2: site + "/iapp/" + version + "/" +
		// categoryFrom + "/maindatatree.php?catid=12&pageletter=B&page=2".
		String xmlUrl = getString(R.string.applicationSite)+"/iapp/"+getString(R.string.applicationVersion)+"/"+categoryFrom+"/maindatatree.php";
			  xmlUrl +="?catid="+String.valueOf(categoryId);
				if (letter != "") {
					xmlUrl +="&pageletter="+letter;
				}
		xmlUrl +="&page="+page;

		Log.d("CategoryListViewActivity-XML",xmlUrl);
		return xmlUrl;
	}
	
	private void loadListingCategories() {
		// The progress dialog opens before the thread starts and is dismissed by messageHandle, so
		// every call must produce exactly one message.
		progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading_category));
		// The download and parse run off the UI thread; only the handler touches views.
		new Thread(new Runnable(){
			public void run() {
				Bundle data = new Bundle();
				try {
					DownloadManager download = new DownloadManager(getUrlString());
					GenericParserCategory<Category> parser = new GenericParserCategory<Category>(Category.class.getCanonicalName(), categoryFrom);
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
					// Written from the worker thread. The UI reads it only after the message below
					// is handled.
					categories= (ArrayList<Category>) parser.getObjects();
					numberOfPages=parser.getNumberOfPages();
					actualPage=parser.getActualPage();
					System.out.println(categories.size());
					data.putBoolean("success", true);
				} catch (Exception e) {
					data.putBoolean("success", false);
					data.putString("message",e.getMessage());
				} finally {
					// Sending from finally means the handler always runs, so the dialog closes
					// even when the download or the parse throws.
					Message msg = new Message();
					msg.setData(data);
					messageHandle.sendMessage(msg);
				}
			}			
		}).start();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler messageHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			boolean success = msg.getData().getBoolean("success");
			progressDialog.dismiss();
			if (success) {
				// With no letter filter, an empty result backs out unless the list is top level.
				// With a letter filter, the letter is cleared and the unfiltered list reloads.
				if (categories == null || categories.size()<=0) {	
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
					if ( letter == "") {
						if (categoryRoot != 0 || categoryId != 0) {
							onBackPressed();
						}
					} else {
						letter = "";
						loadListingCategories();
					}

				} else {
					populateListData();
				}
			} else {
				// On a load failure the tab host switches to its first tab.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
				((TabGroupActivity)getParent()).getMain().getTabHost().setCurrentTab(0);
			}
		}	
	};
	
	
	
	private void populateListData() {
		
		// The footer is configured before the adapter is set, which older ListView versions need
		// before addFooterView can work.
		configurePagination();
		
		listView.setAdapter(new CategoryListAdapter(getParent(),categories));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key is consumed, so searching only happens through the search
		// button.
		if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
	
	/**
	 * The footer is inflated once and reused. It is removed first on every call so it is never
	 * added twice, and re-added only when there is more than one page.
	 */
	protected void configurePagination() {

		if (footerView == null) {
			 LayoutInflater inflater = (LayoutInflater)
			 getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			 footerView = inflater.inflate(R.layout.listing_pagination, null,
																false);
		}
		 listView.removeFooterView(footerView);
		 boolean hasPrev = actualPage > 1 ? true : false;
		 // Example: actualPage 1 of 3 gives hasPrev false and hasNext true, so Previous is
		 // disabled, Next is enabled and the label reads "<text_page> 1 <text_of> 3".
		 boolean hasNext = actualPage < numberOfPages ? true : false;

		 if (hasPrev || hasNext) {
				Button previous = (Button) footerView .findViewById(R.listing_pagination.previousButton);
				previous.setOnClickListener(new View.OnClickListener() {
	
				 public void onClick(View arg0) {
					 // Steps back from the requested page; the button is enabled only while
					 // actualPage is above 1.
					 page--;
					 loadListingCategories();
				 }
				});

			Button next = (Button) footerView.findViewById(R.listing_pagination.nextButton);
			next.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View arg0) {

					page++;
					loadListingCategories();
				}
			 });

			TextView lblPage = (TextView) footerView .findViewById(R.listing_pagination.lblPage);
			lblPage.setText(getResources().getString(R.string.text_page) + " "
									 + String.valueOf(actualPage) + " "
									 + getResources().getString(R.string.text_of) + " "
									 + String.valueOf(numberOfPages));

			 previous.setEnabled(hasPrev);
			 next.setEnabled(hasNext);
			 listView.addFooterView(footerView, null, false);
		 }
	}

}
