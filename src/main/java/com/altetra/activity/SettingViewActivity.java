/*
 * Settings screen hosted inside a tab group. It lets the user pick how deals are located (near me
 * by GPS, by zip code, or by a city chosen in another screen), set a distance, turn push deals on
 * or off, and log in or out of the directory account, Twitter and Facebook. Each time the screen
 * resumes, loadSettings reads all configuration on a worker thread and posts the outcome to
 * messageHandle, which calls setComponents to copy the shared Configurations.currentSetting into
 * the widgets. Widget listeners write the user's changes back into that shared setting and save
 * it, with the loading flag muting them while setComponents fills the widgets. On pause, an
 * incomplete location choice is replaced by the near-me default before the setting is saved.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.facebook.AsyncFacebookRunner;
import com.altetra.facebook.Facebook;
import com.altetra.facebook.LoginButton;
import com.altetra.facebook.SessionEvents;
import com.altetra.facebook.SessionStore;
import com.altetra.model.FacebookAccount;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.service.ManageDealService;
import com.altetra.twitter.TwitterApp;
import com.altetra.util.Configurations;
import com.altetra.util.Connections;
import com.altetra.util.TabGroups;

import java.io.IOException;
import java.net.MalformedURLException;

public class SettingViewActivity extends ActivityGroup {
	
	/* All Variables */
	private static boolean byLocationWindow = false;
	private Button btnDirectoryLogin = null;
	private ImageButton btnSearchCity = null;
	private ToggleButton btnNearMe = null;
	private ToggleButton btnPushDeals = null;
	private EditText edtZipCode = null;
	private SeekBar barDistance = null;
	private TextView txtDistance = null;
	private TextView txtCity = null;
	private TextView txtDirectoryLoginStatus;
	/**
	 * Built on the loading thread in loadSettings. setComponents, saveSetting and the directory
	 * logout all read it, so they depend on a load having finished first.
	 */
	private Configurations configurations;
	
	private TextView txtTwitterLoginStatus;
	private Button btnTwitterAuthorize;
	private TwitterApp mTwitter;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;
	
	private LoginButton btnFacebookLogin;	
	private TextView txtFacebookLoginStatus;
	private Facebook mFacebook;
	private FacebookAccount mFacebookAccount;
	private AsyncFacebookRunner mAsyncRunner;
	private LocalAuthListener authListener = new LocalAuthListener();
	private LocalLogoutListener logoutListener = new LocalLogoutListener();
	
	/**
	 * True while setComponents writes into the widgets. Every listener checks it, so those
	 * programmatic changes are not saved back or treated as user input.
	 */
	private boolean loading = false;
	
	/* end variables */

	private void setNearByMe(boolean enabled) {
		// Both the on and off paths end at NearBy.ME, which is also the default. Because the mode
		// has just been set to ME, the check below holds whenever the toggle is switched off, so
		// the default-setting toast is shown. City and zip are cleared so no other mode keeps
		// stale data.
		Configurations.currentSetting.setNearBy(NearBy.ME);
		if (!enabled){
			if ((Configurations.currentSetting.getNearBy()!=NearBy.LOCATION || 
					Configurations.currentSetting.getCity()==null) || 
					(Configurations.currentSetting.getNearBy()!=NearBy.ZIPCODE || 
					Configurations.currentSetting.getZipCode().trim().length()==0)){
				Toast.makeText(this, getResources().getString(R.string.msg_default_setting), Toast.LENGTH_SHORT).show();
			}
		}
		Configurations.currentSetting.setCity(null);
		Configurations.currentSetting.setZipCode("");
		Configurations.saveCurrent(getContentResolver());
		// 0 is not 1, so setComponents also rewrites the zip field.
		setComponents(0);
		TabGroups.resetGroups();
	}
	
	private void setNearByZipcode(String zipCode) {
		// Runs from the text watcher on each keystroke. setComponents(1) leaves the zip field
		// holding exactly what the user is typing instead of rewriting it.
		Configurations.currentSetting.setNearBy(NearBy.ZIPCODE);
		Configurations.currentSetting.setCity(null);
		Configurations.currentSetting.setZipCode(zipCode);
		Configurations.saveCurrent(getContentResolver());
		setComponents(1);
		TabGroups.resetGroups();
	}
	
	private void setPushDeals(boolean enabled) {
		// Stored as 1 or 0, and setComponents turns it back into the toggle state by comparing
		// with 1.
		Configurations.currentSetting.setPushDeals(enabled ? 1 : 0);
		Configurations.saveCurrent(getContentResolver());
		setComponents(0);
	}

	/**
	 * Created during field initialisation, so it handles messages on the thread that builds the
	 * activity. The loading worker posts here to get back to the widgets. The bundle keys
	 * "success" and "message" must match the ones loadSettings writes.
	 */
	private Handler messageHandle = new Handler (){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle b = msg.getData();
			boolean successful = b.getBoolean("success");
			String message = b.getString("message");
			// Dismissed on both outcomes, because the worker's finally block always sends a
			// message.
			progressDialog.dismiss();
						
			// On failure the exception text is appended. If the exception had no message, string
			// concatenation prints "null".
			if (!successful)
				Toast.makeText(
						getApplicationContext(), 
						getResources().getString(R.string.msg_problem_load_settings) + "\n" + message, 
						Toast.LENGTH_SHORT).show();
			else {
				// 99 is simply a value other than 1, so every widget, the zip field included, is
				// refilled.
				setComponents(99);//Reset all components with loaded data.
			}
		}
		
	};
	

	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.setting_view);
        
        btnSearchCity = (ImageButton) findViewById(R.id.btnSearchCity);
        btnSearchCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				byLocationWindow = true;
				// Started through the parent TabGroupActivity so the picker opens inside the same
				// tab.
				Intent i = new Intent(getParent(),LocationViewActivity.class);
				((TabGroupActivity) getParent()).startActivity(i);
			}
        });
        
        btnNearMe = (ToggleButton)findViewById(R.id.toggleNearMe);
        //This block scales the text when it has more than 6 characters
        if((btnNearMe.getTextOn().toString().length() > 6 || btnNearMe.getTextOff().toString().length() > 6)){
        	if(btnNearMe.getTextOn().toString().length() > btnNearMe.getTextOff().toString().length()){
        		btnNearMe.setTextScaleX((float)6/btnNearMe.getTextOn().toString().length());
        	}
        	else{
        		btnNearMe.setTextScaleX((float)6/btnNearMe.getTextOff().toString().length());
        	}
        }
        btnNearMe.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() { 
        	@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
        		if (!loading){
        			if (checked){//is On
        				// If GPS is off, the toggle is switched back. Called from inside this
        				// listener, that setChecked(false) does not fire it again, so nothing is
        				// stored.
        				boolean gpsEnabled = Connections.checkGPS(getParent());
        				if(!gpsEnabled){
        					btn.setChecked(false);        			        
        				}
        				else
        					setNearByMe(checked);
        			}
        			else
        				setNearByMe(checked);
        		}
			}
        });
        
        edtZipCode = (EditText)findViewById(R.id.txtZipCode);        
        
        edtZipCode.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {     		
				//Disable search key !important
				if(keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;				
				else
					return false;
				
			}
        	
        });
        
        edtZipCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Saves on every change, so each keystroke stores the partial zip code and
				// switches the mode to ZIPCODE.
				if (!loading)
					setNearByZipcode(edtZipCode.getText().toString());	
			}        	
        });
        
        barDistance = (SeekBar)findViewById(R.id.barDistance);
        barDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
        	
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(!loading){
					// Keeps the distance even and non-zero. 0 becomes Setting.MIN_DISTANCE, and an
					// odd value such as 5 is raised to 6 before the label is written.
					if (seekBar.getProgress()==0)
						seekBar.setProgress(Setting.MIN_DISTANCE);				
					else if(seekBar.getProgress()%2!=0)
						seekBar.setProgress(progress+1);
					
					txtDistance.setText(String.valueOf(seekBar.getProgress())+" "+getString(R.string.text_miles));
					// Only drags by the user reset the tab groups. Storing the value waits for
					// onStopTrackingTouch.
					if(fromUser)
						TabGroups.resetGroups();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//Save the selected distance
				if (!loading){
					// Saved once when the drag ends, not on each step of the bar.
					Configurations.currentSetting.setDistance(seekBar.getProgress());
					Configurations.saveCurrent(getContentResolver());								
				}
			}
        });
                
        btnDirectoryLogin = (Button)findViewById(R.id.btnDirectoryLogin);
        txtDirectoryLoginStatus = (TextView)findViewById(R.id.txtDirectoryLoginStatus);
        btnDirectoryLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's own label decides the action. With the login label it opens the
				// profile screen with Facebook turned off. Otherwise it deletes the stored login
				// and switches both texts back to logged out.
				if (btnDirectoryLogin.getText().toString().equals(getString(R.string.text_login))){
					Intent i = new Intent(getParent(),ProfileNecessaryViewActivity.class);
					i.putExtra(getResources().getString(R.string.set_facebookEnabled).toString(), false);
					((TabGroupActivity) getParent()).startActivity(i);
				}
				else{
                    configurations.deleteLogin();
					btnDirectoryLogin.setText(getString(R.string.text_login));
					txtDirectoryLoginStatus.setText(getString(R.string.text_notlogged));
				}
			}
		});
        
        txtTwitterLoginStatus = (TextView)findViewById(R.id.txtTwitterAuthorizeStatus);
        btnTwitterAuthorize = (Button)findViewById(R.id.btnTwitterAuthorize);
        btnTwitterAuthorize.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onTwitterClick();				
			}
        	
        });

        btnFacebookLogin = (LoginButton) findViewById(R.id.btnFacebookLogin);
        txtFacebookLoginStatus = (TextView) findViewById(R.id.txtFacebookLoginStatus);
        // Registered on every create and removed again in onDestroy.
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
        
        txtDistance = (TextView)findViewById(R.id.txtDistance);
        txtCity = (TextView) findViewById(R.id.lblCity);
        
        btnPushDeals = (ToggleButton)findViewById(R.id.togglePushDeals);
        btnPushDeals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
        		if (!loading){
        			setPushDeals(checked);
        			// Saving the flag and starting or stopping the deal service always go
        			// together.
        			manageDealService(checked);
        		}
			}
        });
        
        btnNearMe.requestFocus();
    }
    
    /**
     * Despite the helper names, doBindService and unBindService start and stop ManageDealService.
     */
    private void manageDealService(boolean push){
    	if(push)
    		doBindService();
    	else
    		unBindService();
    }

    private void loadSettings(){
        // Shown on the parent because this activity runs inside an ActivityGroup. messageHandle
        // dismisses it.
        progressDialog = ProgressDialog.show(
        		getParent(), 
        		"", 
        		getResources().getString(R.string.msg_loading_settings));
        
        Thread t = new Thread (new Runnable(){
			@Override
			public void run() {
				Bundle b = new Bundle();
				try{
	        		// This runs off the main thread, so the widgets are only touched once
	        		// messageHandle receives the result.
	        		configurations = new Configurations(getContentResolver(),getParent());
					configurations.loadAllConfigurations();					
					b.putBoolean("success", true);
				}
				catch(Exception e){
					b.putBoolean("success", false);
					b.putString("message", e.getMessage());
				}
				finally{
					// The finally block posts a message on success and on failure alike, which
					// keeps the progress dialog from staying up.
					Message msg = new Message();
					msg.setData(b);
					messageHandle.sendMessage(msg);	
				}
			}
        });
        t.start();
    }

    private void saveSetting(){
		configurations.saveSetting();
	}

	@Override
	protected void onPause() {
		// Order matters: the default is applied to the current setting before saveSetting writes
		// it out.
		tryDefaultConfig();
		saveSetting();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so changes made in the city picker or the login screens show
		// up on return.
		loadSettings();
	}
    /* This method fills the info on the components */
    public void setComponents(int by){    	
        this.loading = true;
        byLocationWindow = false;
        
        if(Configurations.currentSetting!=null) {
        	barDistance.setProgress(Configurations.currentSetting.getDistance());
        	txtDistance.setText(String.valueOf(barDistance.getProgress())+
        		" "+getString(R.string.text_miles));        
        	
        	if (by!=1)
        		edtZipCode.setText("");
        	txtCity.setText("");
        	// Cleared first so that any mode other than ME leaves the toggle off; it is set again
        	// below when the mode is ME.
        	btnNearMe.setChecked(false);
        	btnPushDeals.setChecked(Configurations.currentSetting.getPushDeals() == 1);
        	//NearBy
        	if(Configurations.currentSetting.getNearBy()==NearBy.ME)
        		btnNearMe.setChecked(true);
        	else if(Configurations.currentSetting.getNearBy()==NearBy.ZIPCODE){
        		if(by!=1)
	    			if(Configurations.currentSetting.getZipCode().length() > 0)
	    				edtZipCode.setText(Configurations.currentSetting.getZipCode());    		
        	}
        	else if(Configurations.currentSetting.getNearBy()==NearBy.LOCATION){
        		txtCity.setText(Configurations.currentSetting.getLocationLabel());
        	}
        }
   
        if(configurations.getAccount()==null){
        	btnDirectoryLogin.setText(getString(R.string.text_login));
    		txtDirectoryLoginStatus.setText(getString(R.string.text_notlogged));
    	}
    	else{
    		btnDirectoryLogin.setText(getString(R.string.text_logout));
    		txtDirectoryLoginStatus.setText(configurations.getAccount().getName());
    	}
        
        //Twitter Authorize
        if(!configurations.getWebSetting().isTwitterEnabled()){
			// With Twitter turned off in the web setting, any saved token is dropped as well.
			setViewsVisibility(R.settingView.layoutTwitter,R.settingView.titleTwitter,false);
			if(mTwitter!=null && mTwitter.hasAccessToken())
				logoutTwitter();
        }
        else{
        	setViewsVisibility(R.settingView.layoutTwitter,R.settingView.titleTwitter,true);       	
        	// A fresh TwitterApp is built on every refresh with the keys from the web setting. It
        	// gets the dialog listener that updates the labels after authorizing.
        	mTwitter = new TwitterApp(getParent(), configurations.getWebSetting().getTwitterApiKey(), configurations.getWebSetting().getTwitterApiSecret());
            mTwitter.setListener(mTwLoginDialogListener);
            if(mTwitter.hasAccessToken()){
            	String username = mTwitter.getUsername(); 
            	// A token with no stored name shows the unknown-user text.
            	if(username.equals(""))
            		username = getString(R.string.text_twitter_unknow);
            	btnTwitterAuthorize.setText(getString(R.string.text_settings_twitter_unauthorize));
            	txtTwitterLoginStatus.setText(username);	            	
            }
        }
        
        Log.d("DEBUG","facebook ID -> "+configurations.getWebSetting().getFacebookAppID());
        //Facebook authorize
		if (configurations.getWebSetting().isFacebookEnabled()){
			setViewsVisibility(R.settingView.layoutFacebook,R.settingView.titleFacebook,true);  
			mFacebook = new Facebook(configurations.getWebSetting().getFacebookAppID());
		    mFacebookAccount = new FacebookAccount();		        
		    mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		    // A saved session is restored into mFacebook and mFacebookAccount before the login
		    // button receives them.
		    if (SessionStore.isLogged(getParent()))
		       	SessionStore.restore(mFacebook, this,mFacebookAccount);
		       	
		    btnFacebookLogin.init(getParent(), mFacebook, null,mFacebookAccount);
		}
		else{
			setViewsVisibility(R.settingView.layoutFacebook,R.settingView.titleFacebook,false);
			// With Facebook turned off, a saved session is logged out using the app ID stored in
			// the account, when one is present. The session store is cleared either way.
			if(SessionStore.isLogged(getParent())){
				mFacebookAccount = SessionStore.restoreFacebookAccount(getParent());
				if((mFacebookAccount.getAppId() != null && mFacebookAccount.getAppId().trim().length() > 0)){
					mFacebook = new Facebook(mFacebookAccount.getAppId());
					try{
						mFacebook.logout(getParent());						
					}
					catch(MalformedURLException e){e.printStackTrace();}
					catch(IOException e){e.printStackTrace();}
				}
		        SessionStore.clear(getParent()); //just clear the session
			}
			txtFacebookLoginStatus.setText(getString(R.string.text_notlogged));			
		}
        
		
        this.loading = false;
    }
    
    @SuppressWarnings("static-access")
	private void tryDefaultConfig(){
    	// Skipped while the city picker is open. Otherwise it falls back to near me when LOCATION
    	// has no city, or when ZIPCODE has a blank zip code.
    	if (!this.byLocationWindow)
	    	if (Configurations.currentSetting==null)
	    		setDefault();
	    	else if ((Configurations.currentSetting.getNearBy()!=NearBy.ME && 
	    			Configurations.currentSetting.getNearBy()==NearBy.LOCATION && 
	    			Configurations.currentSetting.getCity()==null) || 
	    			Configurations.currentSetting.getNearBy()==NearBy.ZIPCODE && 
	    			Configurations.currentSetting.getZipCode().trim().length()==0)
	    		setDefault();
    }
    
	/**
	 * Saves the near-me default, warns the user with a long toast, and refreshes every widget, zip
	 * field included.
	 */
	private void setDefault(){
    	//Set default configuration
		Configurations.currentSetting.setNearBy(NearBy.ME);
		Configurations.currentSetting.setCity(null);
		Configurations.currentSetting.setZipCode("");
        Configurations.saveCurrent(getContentResolver());
        Toast.makeText(this, getResources().getString(R.string.msg_default_setting), Toast.LENGTH_LONG).show();
        setComponents(99);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Runs for touches that no child view consumed. Returning false leaves the event unhandled
    	// after hiding the keyboard.
    	hideKeyboard();
    	return false;
    }
    
    private void hideKeyboard(){
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	// HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
    	imm.hideSoftInputFromWindow(edtZipCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Passes the login result to the Facebook object so it can complete authorizing.
	    mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
    
    @Override
    protected void onDestroy() {
        // The session events keep their listeners until the screen is closed.
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
        super.onDestroy();
    }

    /**
     * Reacts to Facebook session events by showing the name held in mFacebookAccount, the same
     * object handed to btnFacebookLogin.init.
     */
    public class LocalAuthListener implements SessionEvents.AuthListener {
		@Override
		public void onAuthSucceed() {
			txtFacebookLoginStatus.setText(mFacebookAccount.getName());
		}

		@Override
		public void onAuthFail(String error) {
		}
	}
    
    /**
     * Updates the Facebook status text while a logout is running and after it finishes.
     */
    public class LocalLogoutListener implements SessionEvents.LogoutListener {
		@Override
		public void onLogoutBegin() {
			txtFacebookLoginStatus.setText(getString(R.string.text_loggingout));
		}
		
		@Override
		public void onLogoutFinish() {
			txtFacebookLoginStatus.setText(getString(R.string.text_notlogged));
		}
	}
    
    /**
     * Uses GONE rather than INVISIBLE, so a turned-off service's section and title take no space.
     */
    private void setViewsVisibility(int layoutId, int titleId, boolean visible){
		LinearLayout layout = (LinearLayout)findViewById(layoutId);
		layout.setVisibility(visible?View.VISIBLE:View.GONE);
		TextView title = (TextView)findViewById(titleId);
		title.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    
    private void onTwitterClick() {
    	// With a token, the user must confirm before it is dropped. The dialog is not cancelable,
    	// so one of its two buttons decides.
    	if (mTwitter.hasAccessToken()){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	    	builder.setMessage(getString(R.string.msg_twitter_delete_connection))
	    	.setCancelable(false)
	    	.setPositiveButton(getString(R.string.text_button_ok), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			logoutTwitter();
	    		}
	    	})
	    	.setNegativeButton(getString(R.string.text_button_cancel), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    			// Cancel keeps the connection and sets the label back to the unauthorize text.
	    			btnTwitterAuthorize.setText(getString(R.string.text_settings_twitter_unauthorize));
	    			return;
	    		}
	    	});
	    	AlertDialog alert = builder.create();
	    	alert.show();
    	}
    	else{
    		// Without a token, the labels show logged out first, and mTwLoginDialogListener
    		// updates them once authorize finishes.
    		btnTwitterAuthorize.setText(getString(R.string.text_settings_twitter_authorize));
	            txtTwitterLoginStatus.setText(getString(R.string.text_notlogged));
    		mTwitter.authorize();
    	}
    }
    
    private void logoutTwitter(){
    	// Dropping the token is what hasAccessToken checks later, so the button switches back to
    	// authorize on the next click and refresh.
    	mTwitter.resetAccessToken();
        btnTwitterAuthorize.setText(getString(R.string.text_settings_twitter_authorize));
        txtTwitterLoginStatus.setText(getString(R.string.text_notlogged));
    }
    
	/**
	 * Called back by TwitterApp after authorize. On success it shows the username, or the no-name
	 * text when it is blank; on error it drops any token, resets the labels and shows a toast.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			String username = mTwitter.getUsername();
			if(username.equals(""))
				username = getString(R.string.text_twitter_noname);
                
            btnTwitterAuthorize.setText(getString(R.string.text_settings_twitter_unauthorize));
            txtTwitterLoginStatus.setText(username);
		}

		@Override
		public void onError(String value) {
                btnTwitterAuthorize.setText(getString(R.string.text_settings_twitter_authorize));
                txtTwitterLoginStatus.setText(getString(R.string.text_notlogged));
                mTwitter.resetAccessToken();
                Toast.makeText(SettingViewActivity.this, getString(R.string.msg_twitter_auth_fail), Toast.LENGTH_LONG).show();
		}
	};
	
	private void doBindService() {
		// Started with this activity as the context.
		ManageDealService.startService(this);
	}
	
	private void unBindService() {        
		ManageDealService.stopService(this);
	}
	
	@Override
	public void onBackPressed(){
		((TabGroupActivity) getParent()).backPressed();		
	}

}
