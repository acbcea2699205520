/*
 * Lists classifieds. onCreate starts loadData at once, and a worker thread downloads the XML from
 * the base class's getUrlXml and parses it into Classified objects plus page counts.
 * messageHandler then shows the list with pagination, or shows a toast and goes back through the
 * parent when the result is empty or the load fails. Tapping an item opens the detail screen only
 * at or above MAX_LEVEL. The tapped classified is handed over through Classified's static current
 * slot, not through intent extras.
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
import com.altetra.adapter.ClassifiedsAdapter;
import com.altetra.model.Classified;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.util.List;

public class ClassifiedsViewActivity extends BaseItemsViewActivity {

	private ProgressDialog progressDialog;
	private List<Classified> classifieds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
		
		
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
					GenericParser<Classified> parser = new GenericParser<Classified>(Classified.class.getCanonicalName());
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
					classifieds= parser.getObjects();
					numberOfPages=parser.getNumberOfPages();
					actualPage=parser.getActualPage();
					
					data.putBoolean("success", true);
				} catch (Exception e) {
					data.putBoolean("success", false);
					data.putString("message",e.getMessage());
				} finally {
					// Sent from finally, so the dialog always closes, including when the download
					// throws.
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
				if (classifieds != null && classifieds.size() > 0) {
					
					configurePagination();
					// This adapter gets the activity itself as its context, while the check-ins
					// screen passes the parent.
					listView.setAdapter(new ClassifiedsAdapter(ClassifiedsViewActivity.this, classifieds));
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_no_result_found), Toast.LENGTH_SHORT).show();
					// Both the empty case and the failure case go back through the parent group's
					// own back handling.
					getParent().onBackPressed();
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
				getParent().onBackPressed();
			}
		}	
	};
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the list's adapter, the same adapter that position indexes.
		Classified classified = (Classified) listView.getAdapter().getItem(position); 
		
		// Taps on classifieds below MAX_LEVEL do nothing.
		if (classified.getLevel() >= Classified.MAX_LEVEL) {
			// The detail screen reads this static slot, so it must be set before that screen
			// starts.
			Classified.setCurrentClassified(classified);
			
			//CALL TO DETAIL
			Intent intent =  new Intent(getParent(), DetailClassifiedsViewActivity.class);
			((TabGroupActivity)getParent()).startActivity(intent);

		}
	}

}
