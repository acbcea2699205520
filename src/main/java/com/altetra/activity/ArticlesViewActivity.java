/*
 * Lists articles for the current search. On creation it shows a progress dialog and starts a
 * background thread, which downloads the XML from the URL built by the base class and parses it
 * into Article objects plus page counts. The thread then posts one result message to a Handler
 * that runs on the thread that created the activity. That handler either fills the list and the
 * pagination footer, or shows a toast and goes back. Tapping an item stores it as the current
 * article and opens the detail screen inside the parent tab group.
 */
package com.altetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.adapter.ArticlesAdapter;
import com.altetra.model.Article;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.util.List;

/**
 * Class ArticlesViewActivity
 *
 */
public class ArticlesViewActivity extends BaseItemsViewActivity {
	private List<Article> articles;
	private ProgressDialog progressDialog;
	
	/** Handler message. */
	private Handler messageHandler = new Handler () {
		@Override
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			// A message without a "success" key reads as false, so only a completed download and
			// parse counts as success.
			boolean success = msg.getData().getBoolean("success");
			
			// The dialog is dismissed before branching, so it closes on every outcome.
			progressDialog.dismiss();
			
			if (success) {
				// A null or empty list is treated like a failure for navigation: a short toast,
				// then back to the previous screen.
				if ((articles != null) && (articles.size() > 0)) {
					configurePagination();
					listView.setAdapter(new ArticlesAdapter(ArticlesViewActivity.this, articles));			
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
					// The parent is the tab group hosting this screen, so going back pops this
					// list off the group.
					getParent().onBackPressed();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
				getParent().onBackPressed();
			}
		}
	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}

	@Override
	protected void loadData () {
		// The dialog is shown on the parent activity, the tab group that hosts this screen.
		progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run () {
				Bundle data = new Bundle();
				
				try {
					DownloadManager download = new DownloadManager(getUrlXml());
					GenericParser<Article> parser = new GenericParser<Article>(Article.class.getCanonicalName());
					
			    	Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
			    	
			    	// These fields are written on the worker thread and read by the handler only
			    	// after the message below is sent.
			    	articles = parser.getObjects();
			    	numberOfPages = parser.getNumberOfPages();
					actualPage = parser.getActualPage();
			    	data.putBoolean("success", true);
				} catch (Exception e) {
					// Any exception, from the network or from parsing, reports failure. The
					// message text is stored, but the handler does not read it.
					data.putBoolean("success", false);
					data.putString("message", e.getMessage());
				} finally {
					Message msg = new Message();
					msg.setData(data);
					messageHandler.sendMessage(msg);
				}
			}
		});
		thread.start();		
	}

	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int position, long id) {
		Article article = (Article) listView.getAdapter().getItem(position);
		// The selection is handed over through Article.setCurrentArticle; the intent itself
		// carries no extras.
		Article.setCurrentArticle(article);
		
		// Create intent to start activity
        Intent intent = new Intent(getParent(), DetailArticlesViewActivity.class);
        
        // Start activity
        ((TabGroupActivity)getParent()).startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}
}
