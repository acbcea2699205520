/*
 * Lists events in pages. A worker thread downloads and parses the XML feed. It stores the events
 * and the inherited page counters in fields, then posts a success flag to a handler. The handler
 * runs on the UI thread, dismisses the progress dialog, and either binds the list or backs out
 * with a toast. Clicking a high-enough level event opens its detail screen.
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
import com.altetra.adapter.EventsAdapter;
import com.altetra.model.Event;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.util.List;

// Activity for showing all the Events w/ Pagination support. 
public class EventsViewActivity extends BaseItemsViewActivity implements AdapterView.OnItemClickListener {

	private List<Event> events;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}
	
	/**
	 * The parser is built from the Event class name and fills events, numberOfPages and
	 * actualPage, which the handler reads only after the message arrives.
	 */
	protected void loadData()
	{
		progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading));
		new Thread(new Runnable() {
			public void run() {
				
				Bundle data = new Bundle();
				
				try {
						DownloadManager download = new DownloadManager(getUrlXml());					
						GenericParser<Event> parser = new GenericParser<Event>(Event.class.getCanonicalName());						
						Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);					
					
						events = parser.getObjects();
						numberOfPages = parser.getNumberOfPages();
						actualPage = parser.getActualPage();
						
						// stores the success result
						data.putBoolean("success", true);
	
				} catch (Exception e) {
					data.putBoolean("success", false);
					data.putString("message", e.getMessage());
				} finally {
					// Posting from finally means the handler runs, and the dialog closes, even
					// when the download or parse throws.
					Message msg = new Message();
					msg.setData(data);
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The handler is created with the activity, so its messages run on the UI thread, where
	 * touching the dialog and list is allowed.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean success = msg.getData().getBoolean("success");
			
			progressDialog.dismiss();

			if (success) {
				// A null or empty list after a successful parse is treated like a failure: show a
				// toast, then go back through the parent.
				if (events != null && events.size() > 0) {
					
					configurePagination();
					// adapter to show Events
					EventsAdapter adapter = new EventsAdapter(EventsViewActivity.this, events);
					listView.setAdapter(adapter);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
					getParent().onBackPressed();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
				getParent().onBackPressed();
			}

		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// fill the current event
			Event event = (Event) listView.getAdapter().getItem(position);
	
			// Only events whose level is at least Event.MAX_LEVEL open a detail screen. They are
			// stored as the current event first. Clicks on other events do nothing.
			if (event.getLevel() >= Event.MAX_LEVEL) {
				Event.setCurrentEvent((Event) listView.getAdapter().getItem(position));
					
				Intent intent = new Intent(getParent(), DetailEventsViewActivity.class);
				((TabGroupActivity) getParent()).startActivity(intent);
			}
		}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Returning false leaves long clicks unhandled here.
		return false;
	}	
}
