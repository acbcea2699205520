/*
 * Shows a review form for the item whose id arrives as an intent extra, defaulting to 0. Five star
 * buttons set a rating from 1 to 5 and repaint the stars. Save validates the form, then on a
 * worker thread loads the login configuration and takes the author's id, name and location from
 * the stored account or, when there is none, from the restored Facebook session. It then builds
 * the parameters and creates the review. The result returns through messageHandle, which dismisses
 * progressDialog, shows the message and closes the view on success.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.facebook.SessionStore;
import com.altetra.logic.CreateProfile;
import com.altetra.logic.WriteReview;
import com.altetra.model.FacebookAccount;
import com.altetra.model.Review;
import com.altetra.util.Configurations;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class WriteReviewViewActivity extends ActivityGroup {
	private long itemId;	
	/**
	 * Chosen star count; 0 means none yet, which checkData rejects.
	 */
	private int rating;
	private Configurations config;
	private ProgressDialog progressDialog;
	
	/**
	 * Handles the save result on the thread that created the activity, always showing the message
	 * and going back only on success.
	 */
	private Handler messageHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			final Bundle data = msg.getData();
			boolean success = data.getBoolean("success");
			progressDialog.dismiss();			
			
			// On an exception the message is e.getMessage(), otherwise a string resource chosen by
			// the worker thread.
			Toast.makeText(getParent(), data.getString("message"), Toast.LENGTH_SHORT).show();
			
			if(success)
			{
				onBackPressed();
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_review_view);
		
		// The extra key is the item_id string resource; a missing extra gives 0.
		itemId = getIntent().getLongExtra(getResources().getString(R.string.item_id), 0);
		
		// Resetting to 0 forces the user to tap a star before saving.
		rating  = 0;
		
		ImageButton ibStar1 = (ImageButton)findViewById(R.writeReview.btnStart1);
		ibStar1.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) { 		                	
				 setStarts(1);              
			}    
		});
		
		ImageButton ibStar2 = (ImageButton)findViewById(R.writeReview.btnStart2);
		ibStar2.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) { 		                
				setStarts(2);              
			}    
		});
		
		ImageButton ibStar3 = (ImageButton)findViewById(R.writeReview.btnStart3);
		ibStar3.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) { 		                
				setStarts(3);              
			}    
		});
		
		ImageButton ibStar4 = (ImageButton)findViewById(R.writeReview.btnStart4);
		ibStar4.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) { 		                
				setStarts(4);              
			}    
		});
		
		ImageButton ibStar5 = (ImageButton)findViewById(R.writeReview.btnStart5);
		ibStar5.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) { 
				setStarts(5);                         
			}    
		});
		
		Button btnSave = (Button)findViewById(R.writeReview.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) 
			{ 
				if(checkData())
				 {
					progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_wait));
					new Thread(new Runnable() {					
						public void run() {
							Bundle data = new Bundle();
							
							try
							{
								WriteReview review;
								config = new Configurations(getContentResolver(), getParent());
								
								config.loadLogin();
								
								// Without a stored login account, the author details come from the
								// Facebook session restored for this activity.
								if( config.getAccount() == null )
								{
									FacebookAccount facebook = SessionStore.restoreFacebookAccount(WriteReviewViewActivity.this);
									
									review = new WriteReview(getParent(), createParams(String.valueOf(facebook.getId()), 
																						facebook.getName(), 
																						facebook.getLocation()));
								}
								else
								{
									review = new WriteReview(getParent(), createParams(String.valueOf(config.getAccount().getId()), 
																						config.getAccount().getFirstName() + " " + config.getAccount().getLastName(),
																						config.getAccount().getLocation()));
								}
																
								Review reviewCreate = review.create();
								
								if (reviewCreate != null) {
									// Only a positive id counts as created; an id of 0 or less is
									// reported as a failure.
									if (reviewCreate.getId() > 0)
									{
										data.putBoolean("success", true);
										data.putString("message", getString(R.string.msg_writereview_success));
										// A successful review also sets
										// CreateProfile.setCreated(true).
										CreateProfile.setCreated(true);
									}									
									else
									{
										data.putBoolean("success", false);
										data.putString("message", getString(R.string.msg_writereview_fail));
									}										
								}
								else
								{
									data.putBoolean("success", false);
									data.putString("message", getString(R.string.msg_writereview_fail));
								}
							}
							catch ( Exception e ) {
								data.putBoolean("success", false);
								data.putString("message", e.getMessage());								
							}
							finally 
							{
								// Sent from finally so the progress dialog is dismissed even after
								// an exception.
								Message msg = new Message();
								msg.setData(data);
								messageHandle.sendMessage(msg);
							}
						}
					}).start();
				 }
			}    
		});
	}	
	
	/**
	 * Stores the rating, updates the label to "<text_rating>: value" and repaints the stars. With
	 * value 3, buttons 1 to 3 get the full star and 4 to 5 the empty one. The value must stay
	 * within 0 to 5, since arrayIds has five entries.
	 */
	private void setStarts(int value)
	{
		rating = value;
		TextView ratingCount = (TextView) findViewById(R.writeReview.ratingCount);
		ratingCount.setText(getString(R.string.text_rating) + ": " + String.valueOf(value));
		
		int[] arrayIds = new int[]{ 
				R.writeReview.btnStart1,
  				R.writeReview.btnStart2,
				R.writeReview.btnStart3,
				R.writeReview.btnStart4,
				R.writeReview.btnStart5
			};
		
		for (int i = 0; i < value; i++) {
			ImageButton ibStar = (ImageButton)findViewById(arrayIds[i]);
			ibStar.setImageResource(R.drawable.ic_star_full);			
		}
		for (int i = value; i < arrayIds.length; i++) {			
			ImageButton ibStar = (ImageButton)findViewById(arrayIds[i]);
			ibStar.setImageResource(R.drawable.ic_star_empty);						
		}
	}
	
	/**
	 * Checks in order, stopping at the first failure with one toast. The trimmed email, title and
	 * description need at least 3 characters each, and a star must be chosen.
	 */
	private boolean checkData()
	{
		boolean success = false;
		
		EditText txtEmail = (EditText) findViewById(R.writeReview.txtEmail);		
		if(txtEmail.getText().toString().trim().length() < 3)
		{
			Toast.makeText(getParent(), getString(R.string.msg_writereview_check_email), Toast.LENGTH_SHORT).show();						
		}
		else
		{
			EditText txtTitle = (EditText) findViewById(R.writeReview.txtTitle);			
			if(txtTitle.getText().toString().trim().length() < 3)
			{
				Toast.makeText(getParent(), getString(R.string.msg_writereview_check_title), Toast.LENGTH_SHORT).show();						
			}
			else
			{
				EditText txtDescription = (EditText) findViewById(R.writeReview.txtDescription);			
				if( txtDescription.getText().toString().trim().length() < 3	)
				{
					Toast.makeText(getParent(), getString(R.string.msg_writereview_check_description), Toast.LENGTH_SHORT).show();
				} //Description
				else
				{
					if(rating == 0)
					{
						Toast.makeText(getParent(),getString(R.string.msg_writereview_check_rating), Toast.LENGTH_SHORT).show();						
					}
					else
					{
						success = true;
					}						
				} //else rating
			} // else title
		}//else email
			
		return success;
		
	}
	
	/**
	 * Combines the item id, the author fields passed in, the title, description and email text and
	 * the rating, with the numbers converted to strings.
	 */
	private ArrayList<NameValuePair> createParams(String accountId, 
										 String name, 
										 String location) 
	{
		EditText txtEmail = (EditText) findViewById(R.writeReview.txtEmail);
		EditText txtTitle = (EditText) findViewById(R.writeReview.txtTitle);
		EditText txtDescription  = (EditText) findViewById(R.writeReview.txtDescription);
		
		return WriteReview.createParams(String.valueOf(itemId),
										accountId,
										txtTitle.getText().toString(), 
										txtDescription.getText().toString(),
										name, 
										txtEmail.getText().toString(),
										location, 
										String.valueOf(rating));
	}
	
	/**
	 * Back navigation goes to the parent, which must be a TabGroupActivity.
	 */
	@Override
	public void onBackPressed() 
	{		
		((TabGroupActivity) getParent()).backPressed();
	}
	
	public void backPressed(int countView) 
	{
		((TabGroupActivity) getParent()).backPressed(countView);
	}
}
