/*
 * Lists the check-ins for one item. onCreate reads item_id and calls loadData, which downloads the
 * getcheckins XML on a worker thread and parses it into Checkin objects plus page counts. A
 * success flag then goes to messageHandler on the UI thread. The handler fills the list and
 * pagination through the base class, or shows a toast and navigates back when the result is empty
 * or the load fails.
 */
package com.altetra.activity;

import android.app.ProgressDialog;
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
import com.altetra.adapter.CheckinsAdapter;
import com.altetra.model.Checkin;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.util.List;

public class CheckinsViewActivity extends BaseItemsViewActivity {

	/**
	 * Defaults to 0 when the intent has no item_id extra.
	 */
	private long itemId;
	private ProgressDialog progressDialog;
	private List<Checkin> checkins;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		itemId = getIntent().getLongExtra(getResources().getString(R.string.item_id), 0);
		
		loadData();
		
	}
	
	@Override
	protected String getUrlXml() {
						
		String urlXml = getApplicationContext().getString(R.string.applicationSite)+"/iapp/"+getApplicationContext().getString(R.string.applicationVersion);
				// Example: an itemId of 42 gives site + "/iapp/" + version +
				// "/checkin/getcheckins.php?item_id=42".
				urlXml += "/checkin/getcheckins.php?item_id="+String.valueOf(itemId);
		
		Log.d("CheckinsViewActivity-XML",urlXml);
		return urlXml;
	}

	@Override
	protected void loadData() {
		// Dismissed by messageHandler once the worker thread reports back.
		progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading));
		new Thread(new Runnable(){
			public void run() {
				Bundle data = new Bundle();
				try {
					DownloadManager download = new DownloadManager(getUrlXml());
					GenericParser<Checkin> parser = new GenericParser<Checkin>(Checkin.class.getCanonicalName());
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
					checkins= parser.getObjects();
					numberOfPages=parser.getNumberOfPages();
					actualPage=parser.getActualPage();
					
					data.putBoolean("success", true);
				} catch (Exception e) {
					data.putBoolean("success", false);
					data.putString("message",e.getMessage());
				} finally {
					// Sending from finally guarantees the handler runs and closes the dialog even
					// when parsing throws.
					Message msg = new Message();
					msg.setData(data);
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			boolean success = msg.getData().getBoolean("success");
			progressDialog.dismiss();
			if (success) {
				// A null or empty result and a failed load both leave this screen, so the user
				// never sees an empty list.
				if (checkins != null && checkins.size() > 0) {
					
					configurePagination();
					// Pagination is set up before the adapter so that the footer can be attached.
					listView.setAdapter(new CheckinsAdapter(getParent(), checkins));
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
				onBackPressed();
			}
		}	
	};
	
	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}

}
