/*
 * Shows a sign-up form inside a tab group. On creation it downloads a language list as XML on a
 * background thread, and the user picks one of those names from a dialog. Pressing sign up
 * validates the fields, then on a worker thread builds request parameters and creates the profile.
 * If the returned account is authenticated, it is saved through LoginLogic. Both worker threads
 * report back through Handlers, which dismiss the shared progressDialog field and show a toast; a
 * successful sign-up asks the parent TabGroupActivity to go back two views.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.logic.CreateProfile;
import com.altetra.logic.LoginLogic;
import com.altetra.model.Account;
import com.altetra.model.Language;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.xml.sax.SAXException;

public class SignupViewActivity extends ActivityGroup{
	
	private CreateProfile profile;	
	private LoginLogic logic;	
	private Button btnLanguage;
	private Button btnSignUp;
	/**
	 * Language names filled by loadLanguages; this stays null until the download and parse
	 * succeed.
	 */
	private String[] items;
	/**
	 * Index into items of the chosen language, or -1 while none is chosen; it is sent as a string,
	 * so picking the third entry sends "2".
	 */
	private int selectedLanguage = -1;
	private ProgressDialog progressDialog;
	private Account account;
	
	/**
	 * Runs the sign-up result on the thread that created the activity, reading the "success" and
	 * "message" keys that the worker thread put into the Bundle.
	 */
	private Handler messageHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			final Bundle data = msg.getData();
			boolean success = data.getBoolean("success");
			progressDialog.dismiss();			
			if(success)
			{
				Toast.makeText(getParent(), getString(R.string.msg_create_profile_success), Toast.LENGTH_SHORT).show();
				// Two views are popped from the parent tab group, not just this one.
				backPressed(2);
			}
			else
			{
				Toast.makeText(getParent(), getString(R.string.msg_create_profile_fail) + " "+ data.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_view);
		
		// Starts the asynchronous language download first; items is filled later by the worker
		// thread.
		loadLanguages();
		
		btnLanguage = (Button)findViewById(R.signupView.btnSelectLanguage);
		btnSignUp = (Button)findViewById(R.signupView.btnSignUp);
		
		btnLanguage.setOnClickListener(new View.OnClickListener() {			
			@Override			
			public void onClick(View v) {				
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());				
				builder.setTitle(getString(R.string.text_signup_selectLanguage));				
				builder.setItems(items, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int item) {						
						btnLanguage.setText(items[item]);										
						// Remembers the position so createParams and checkData can use it.
						selectedLanguage = item;
					}				
				});				
				AlertDialog listDialog = builder.create();
				listDialog.show();			
			}		
		});
		
		btnSignUp.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				 // checkData shows its own toast for the first failing field, so nothing else is
				 // reported here.
				 if(checkData())
				 {
					progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_wait));
					// Profile creation runs off the main thread; the result comes back only
					// through messageHandle.
					new Thread(new Runnable() {					
						public void run() {
							Bundle data = new Bundle();
							
							try
							{
								profile = new CreateProfile(getParent(), createParams());
								account = profile.create();
								
								if (account != null) {
									// The account is saved and CreateProfile.setCreated(true) is
									// set only for an authenticated account; every other outcome
									// reports failure.
									if (account.isAuthenticateAccount()) {
										logic = new LoginLogic(getContentResolver());
										logic.save(account);
										
										data.putBoolean("success", true);
										CreateProfile.setCreated(true);
									}
									else if(!account.isValidade() && account.getMessage() != null)
									{
										data.putBoolean("success", false);
										data.putString("message", account.getMessage());
									}
									else
									{
										data.putBoolean("success", false);
										data.putString("message", "");
									}
								}
								else
								{
									data.putBoolean("success", false);
									data.putString("message", "");
								}
							}
							catch ( Exception e ) {
								data.putBoolean("success", false);
								data.putString("message", e.getMessage());								
							}
							finally 
							{
								// Running in finally means a reply is sent even after an
								// exception, so the progress dialog is dismissed.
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
	 * Reads the current text of the five form fields; the email text is passed both as the first
	 * and as the last argument.
	 */
	private ArrayList<NameValuePair> createParams() {
		EditText txtEmail = (EditText) findViewById(R.signupView.txtEmail);
		EditText txtPassword = (EditText) findViewById(R.signupView.txtPassword);
		EditText txtRetypePassword = (EditText) findViewById(R.signupView.txtRetypePassword);
		EditText txtFirstName = (EditText) findViewById(R.signupView.txtFirstName);
		EditText txtLastName = (EditText) findViewById(R.signupView.txtLastName);
		
		return CreateProfile.createParams(txtEmail.getText().toString(), 
										  txtPassword.getText().toString(),
										  txtRetypePassword.getText().toString(), 
										  String.valueOf(selectedLanguage),
										  txtFirstName.getText().toString(), 
										  txtLastName.getText().toString(), 
										  txtEmail.getText().toString());
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing one toast for it.
	 * The trimmed first name, last name and email need at least 3 characters and the trimmed
	 * password at least 4. The password must then equal its retype exactly, and a language must be
	 * chosen. For example, a password of "  ab  " trims to length 2 and is rejected.
	 */
	private boolean checkData()
	{
		boolean success = false;
		
		EditText txtFirstName = (EditText) findViewById(R.signupView.txtFirstName);		
		if(txtFirstName.getText().toString().trim().length() < 3)
		{
			Toast.makeText(getParent(), getString(R.string.msg_signup_check_fistname), Toast.LENGTH_SHORT).show();						
		}
		else
		{
			EditText txtLastName = (EditText) findViewById(R.signupView.txtLastName);			
			if(txtLastName.getText().toString().trim().length() < 3)
			{
				Toast.makeText(getParent(), getString(R.string.msg_signup_check_lastname), Toast.LENGTH_SHORT).show();						
			}
			else
			{
				EditText txtEmail = (EditText) findViewById(R.signupView.txtEmail);			
				if( txtEmail.getText().toString().trim().length() < 3	)
				{
					Toast.makeText(getParent(), getString(R.string.msg_signup_check_email), Toast.LENGTH_SHORT).show();						
				}
				else
				{
					EditText txtPassword = (EditText) findViewById(R.signupView.txtPassword);
					
					if(txtPassword.getText().toString().trim().length() < 4)
					{
						Toast.makeText(getParent(), getString(R.string.msg_signup_check_password), Toast.LENGTH_SHORT).show();						
					}
					else
					{
						EditText txtRetypePassword = (EditText) findViewById(R.signupView.txtRetypePassword);
						txtPassword = (EditText) findViewById(R.signupView.txtPassword);
						
						// This comparison is not trimmed, so "abcd " and "abcd" do not match.
						if(!( (txtPassword.getText().toString()).equals(txtRetypePassword.getText().toString() ) ))
						{
							Toast.makeText(getParent(), getString(R.string.msg_signup_check_passwordmatch), Toast.LENGTH_SHORT).show();						
						}
						else
						{
							if(selectedLanguage == -1)
							{
								Toast.makeText(getParent(), getString(R.string.msg_signup_check_defaultlanguage), Toast.LENGTH_SHORT).show();											
							}
							else
							{
								success = true;
							} // else language
						} //else check password
					} //else password
				} // else email
			} // else lastname
		}//else first name		
			
		return success;
	}
	
	/**
	 * Back navigation is delegated to the parent, which must be a TabGroupActivity or the cast
	 * throws.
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
	
	/**
	 * Shows a cancelable loading dialog, then downloads and parses the language XML on a new
	 * thread.
	 */
	private void loadLanguages()
    {  
		progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading));
		progressDialog.setCancelable(true);  
      
		new Thread(new Runnable() {                
			public void run() {
				try {                               
					DownloadManager xmlDownload = new DownloadManager(getUrl());					
					GenericParser<Language> parser = new GenericParser<Language>(Language.class.getCanonicalName());                  
					try {
						// Parses the downloaded stream as UTF-8 XML with a GenericParser
						// configured for the Language class.
						Xml.parse(xmlDownload.getInputStream(), Xml.Encoding.UTF_8, parser);
					} finally {
						// The stream is closed in finally, so it is closed even when parsing
						// throws.
						xmlDownload.getInputStream().close();
					}
					List<Language> languages = parser.getObjects();

					items = new String[languages.size()];
					for (int i = 0; i < languages.size(); i++) {
						items[i] = languages.get(i).getName();
					}
					// A what of 0 means items was filled; any caught exception sends -1 instead.
					messageLanguagesHandler.sendEmptyMessage(0);
				}
				catch (IOException e) {
					messageLanguagesHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				} 
				catch (SAXException e) {
					messageLanguagesHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
				catch (Exception e) {
					messageLanguagesHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}  
			}                                                    
		}).start(); 
    }
	
	/**
	 * Dismisses the loading dialog in every case and shows an error toast only when what is -1.
	 */
	private Handler messageLanguagesHandler = new Handler() {   
		@Override   
		public void handleMessage(Message msg) {     
				super.handleMessage(msg);     
				progressDialog.dismiss();       
				if (msg.what == -1)
				{       
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_SHORT).show();
				}   
			}     
		};
  
    /**
     * Builds <applicationSite>/iapp/<applicationVersion>/profile/languages.php from string
     * resources and logs it at debug level.
     */
    public String getUrl() {       
    	Resources res = getResources();    	
		String url = res.getString(R.string.applicationSite)      
				+ "/iapp/"         
				+ res.getString(R.string.applicationVersion)         
				+ "/profile/languages.php"; 		
		
		Log.d("SignupViewActivity-XML", url);
		 
		return url;   
	} 
    
}
