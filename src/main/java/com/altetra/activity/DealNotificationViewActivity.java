/*
 * Shows one deal. A worker thread downloads the listing named by the intent's id, and then the
 * screen is filled and a countdown to the promotion's end starts. The redeem button checks the
 * countdown, a daily time window and the login state. It then opens a profile screen, offers an
 * email request to the owner, shows a toast, or requests a code on a worker thread. Results reach
 * the UI thread through Handlers, and the item, redeem and getRedeem fields are written by workers
 * and read by those handlers. After a code is issued the listing is refreshed from the reply and
 * may be posted to Facebook and Twitter.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altetra.R;
import com.altetra.facebook.AsyncFacebookRunner;
import com.altetra.facebook.Facebook;
import com.altetra.facebook.PostButton;
import com.altetra.facebook.SessionEvents;
import com.altetra.facebook.SessionStore;
import com.altetra.logic.GetRedeem;
import com.altetra.model.FacebookAccount;
import com.altetra.model.Listing;
import com.altetra.model.Redeem;
import com.altetra.parser.GenericParser;
import com.altetra.twitter.TwitterApp;
import com.altetra.util.Clock;
import com.altetra.util.Configurations;
import com.altetra.util.DownloadManager;
import com.altetra.view.DateTimeChronometer.DateTimeChronometer;
import com.altetra.view.DateTimeChronometer.onTimerChange;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Date;

public class DealNotificationViewActivity extends ActivityGroup{
	
	private Configurations config;
	private TwitterApp mTwitter;
	private Button btnRedeem;
	private ToggleButton btnPostOnTwitter;
	private PostButton btnPostOnFacebook;
	private Facebook mFacebook;
	private FacebookAccount mFacebookAccount;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Kept as fields so that onDestroy can remove the same instances that loadData registered with
	 * SessionEvents.
	 */
	private LocalAuthListener authListener = new LocalAuthListener();
	private LocalLogoutListener logoutListener = new LocalLogoutListener();
	private ProgressDialog progressDialog;
	/**
	 * Kept after the request so that updateListingPromotionData can read the promotion update it
	 * returned.
	 */
	private GetRedeem getRedeem;
	/**
	 * Written by the redeem worker thread and read by messageHandle on the UI thread once the
	 * worker's message arrives; it is null after a failed request.
	 */
	private Redeem redeem;
	private DateTimeChronometer chrono;
	/**
	 * Set just before the redeem button opens the profile screen; onResume sees it on return,
	 * clears it and retries the redeem.
	 */
	private boolean logTo;
	/**
	 * Set by the listing download thread, then replaced by the current listing after each issued
	 * code.
	 */
	private Listing item;
	/**
	 * Listing id from the launching intent; 0 means the extra was absent.
	 */
	private int listingIdFromDeal;	
	
	/**
	 * Receives the outcome of postOnTwitter's thread: what 0 means the status was posted, and any
	 * other value means updateStatus threw.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = msg.what == 0 ? getString(R.string.msg_twitter_posted) : getString(R.string.msg_twitter_post_fail);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    };
	
    /**
     * Reports the Twitter login started from the toggle: success turns the toggle on, while
     * failure turns it off, resets the stored token and shows a toast.
     */
    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			btnPostOnTwitter.setChecked(true);
		}

		@Override
		public void onError(String value) {
			btnPostOnTwitter.setChecked(false);
			mTwitter.resetAccessToken();
			Toast.makeText(DealNotificationViewActivity.this,
					getString(R.string.msg_twitter_auth_fail),
					Toast.LENGTH_LONG).show();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.deal_view);
        
        config = new Configurations(getContentResolver(), getApplicationContext());
        // Web settings must be loaded before loadData and fillComponents read flags such as the
        // Facebook and Twitter switches.
        config.loadWebSettings();
        
        logTo = false;
        
        // The extra's key is itself a string resource, and a missing extra yields the default 0.
        listingIdFromDeal = getIntent().getIntExtra(getResources().getString(R.string.item_id), 0);
        if(listingIdFromDeal == 0){
        	this.finish();
        }
        loadListingFromDeal();
    }
    
    /**
     * Writes the listing's promotion fields into the view and sets up Facebook. It runs after the
     * listing loads and again after each issued code, so when Facebook is enabled each run builds
     * a new Facebook client and registers the session listeners again.
     */
    private void loadData(){
    	
    	TextView txtPromotionName = (TextView) findViewById(R.dealActivity.promotionName);
    	txtPromotionName.setText(item.getPromotionName().toString());
    	
    	TextView txtDealValue = (TextView) findViewById(R.dealActivity.dealValue);
    	// Prices get two decimals after the money symbol, so 19.5 is shown as 19.50.
    	txtDealValue.setText(getString(R.string.text_moneysymbol) + new DecimalFormat("0.00").format(item.getPromotionDealValue()));
    	
    	TextView txtPromotionRealValue = (TextView) findViewById(R.dealActivity.promotionRealValue);
    	txtPromotionRealValue.setText(getString(R.string.text_moneysymbol) + new DecimalFormat("0.00").format(item.getPromotionRealValue()));
    	
    	TextView txtPromotionDiscount = (TextView) findViewById(R.dealActivity.promotionDiscount);
    	// Discount as a whole percent of the real value: a real value of 50 and a deal value of 30
    	// give (50-30)/50*100 = 40, shown as 40%.
    	txtPromotionDiscount.setText(new DecimalFormat("0").format((item.getPromotionRealValue()-item.getPromotionDealValue())/item.getPromotionRealValue()*100) + "%");
    	
    	TextView txtDealsLeft = (TextView) findViewById(R.dealActivity.promotionDealsLeft);
    	// The amount field fills the deals-left label, and the deals field fills the deals-done
    	// label.
    	txtDealsLeft.setText(String.valueOf(item.getPromotionAmount()));
    	
    	TextView txtDealsDone = (TextView) findViewById(R.dealActivity.promotionDealsDone);
    	txtDealsDone.setText(String.valueOf(item.getPromotionDeals()));
    	
    	TextView txtPromotionDescription = (TextView) findViewById(R.dealActivity.promotionDescription);
    	txtPromotionDescription.setText(item.getPromotionDescription());
    	
    	TextView txtFacebookShareRequired = (TextView) findViewById(R.dealActivity.facebookShareRequired);
    	// INVISIBLE keeps the notice's space in the layout, so the rows below do not shift.
    	if(config.getWebSetting().isPromoForceRedeemByFacebook()){
    		txtFacebookShareRequired.setVisibility(LinearLayout.VISIBLE);
    	} else {
    		txtFacebookShareRequired.setVisibility(LinearLayout.INVISIBLE);
    	}
    	
    	btnPostOnFacebook = (PostButton) findViewById(R.dealActivity.toggleFacebook);
    	if(config.getWebSetting().isFacebookEnabled()){
    		// An app id from the web settings wins; a null or empty one falls back to the id
    		// bundled in the resources.
    		if(config.getWebSetting().getFacebookAppID() == null || config.getWebSetting().getFacebookAppID().equals("")){
    			mFacebook = new Facebook(getResources().getString(R.string.facebookAppID));
    		} else {
    			mFacebook = new Facebook(config.getWebSetting().getFacebookAppID());
    		}
    		mFacebookAccount = new FacebookAccount();
    		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
    		SessionEvents.addAuthListener(authListener);
    		SessionEvents.addLogoutListener(logoutListener);
    		// Loads any stored session into the client and account before the post button is given
    		// them.
    		SessionStore.restore(mFacebook, this, mFacebookAccount);
    		btnPostOnFacebook.init(this, mFacebook, null, mFacebookAccount, R.drawable.btn_on, R.drawable.btn_off);
    	} else {
    		LinearLayout layoutFacebook = (LinearLayout) findViewById(R.dealActivity.layoutFacebook);
    		layoutFacebook.setVisibility(LinearLayout.INVISIBLE);
    	}
    }
    
    /**
     * Wires the buttons, starts the countdown and sets up Twitter. It is called only after a
     * successful listing load, because every part of it reads item.
     */
    private void fillComponents(){    	
    	Button btnTerms = (Button) findViewById(R.dealActivity.btnInfo);
    	btnTerms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext() , TermsAndConditionsViewActivity.class);
				startActivity(intent);
			}
		});
    	
    	btnRedeem = (Button) findViewById(R.dealActivity.btnRedeem);
    	btnRedeem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A countdown at or below zero in every unit means the promotion has ended, and
				// the button is disabled so the click does nothing more.
				if(chrono.getDays() <= 0 && chrono.getHours() <= 0 && chrono.getMinutes() <= 0 && chrono.getSeconds() <= 0){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_deal_sould_out),Toast.LENGTH_SHORT).show();
					btnRedeem.setEnabled(false);
					return;
				}
				
				// Visibility bounds are minutes since midnight; when either bound is 24, the daily
				// window check is skipped.
				if(item.getPromotionVisibilityStart() != 24 && item.getPromotionVisibilityEnd() != 24){
					Date now = new Date();
					// For example, 14:30 gives 14*60+30 = 870, which passes a window of 540 to
					// 1080 and fails one of 900 to 1080; a time equal to a bound counts as inside.
					long nowTime = now.getHours()*60+now.getMinutes();				
					if(nowTime < item.getPromotionVisibilityStart() || nowTime > item.getPromotionVisibilityEnd()){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_deal_out_visibility),Toast.LENGTH_SHORT).show();
						btnRedeem.setEnabled(false);
						return;
					}
				}
				
				// Reloads the login state so that an account signed in on another screen is seen
				// before a path is chosen.
				config.loadLogin();
				
				// Without Facebook, a deal with an owner email offers a mail request. Otherwise
				// the user is sent to the profile screen, and onResume retries the redeem on
				// return.
				if(!config.getWebSetting().isFacebookEnabled()){
					if(item.getPromotionOwnerEmail()!= null && !item.getPromotionOwnerEmail().equals("")){
						showGetByMail();
					} else {
						logTo=true;
						Intent intent = new Intent(getApplicationContext(), ProfileNecessaryViewActivity.class);
						intent.putExtra(getResources().getString(R.string.set_facebookEnabled).toString(), false);
	    				startActivity(intent);
					}
				} else {
					// When Facebook sharing is forced, only a live Facebook session may redeem.
					// Otherwise an app account or a Facebook session is enough, and Facebook is
					// used when a session exists.
					if(config.getWebSetting().isPromoForceRedeemByFacebook()){
						if(!SessionStore.isLogged(DealNotificationViewActivity.this)){
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_required_facebook), Toast.LENGTH_SHORT).show();
						} else {
							getRedeem(true);
						}
					} else {
						if(config.getAccount()==null && !SessionStore.isLogged(DealNotificationViewActivity.this)){
							logTo=true;
							Intent intent = new Intent(getApplicationContext(), ProfileNecessaryViewActivity.class);
		    				intent.putExtra(getResources().getString(R.string.set_facebookEnabled).toString(), true);
		    				startActivity(intent);
						} else {
							if (SessionStore.isLogged(DealNotificationViewActivity.this)){
				    			getRedeem(true);
				    		} else {
				    			getRedeem(false);
				    		}
						}
					}
				}
			}
		});
    	
    	Button btnSendByMail = (Button) findViewById(R.dealActivity.btnSendByMail);
    	btnSendByMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_deal_redeemcode));
                // Reads the code shown on the ticket, which only a redeem shows; a later failed
                // redeem leaves it in place.
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_deal_emailbody) + " " + ((TextView) findViewById(R.dealActivity.ticketCode)).getText().toString());
                startActivity(Intent.createChooser(i, getResources().getString(R.string.text_selectmail)));
			}
		});
    	
    	final TextView txtPromoHoursLeft = (TextView) findViewById(R.dealActivity.promoHoursLeft);
    	final TextView txtPromoMinutesLeft = (TextView) findViewById(R.dealActivity.promoMinutesLeft);
    	final TextView txtPromoSecondsLeft = (TextView) findViewById(R.dealActivity.promoSecondsLeft);
    	
    	// The clocks split the visibility bounds into hours and minutes, so 870 becomes 14 and 30.
    	Clock start = new Clock();
    	start.setTime(this.item.getPromotionVisibilityStart()/60, this.item.getPromotionVisibilityStart()%60);
    	
    	Clock end = new Clock();
    	end.setTime(this.item.getPromotionVisibilityEnd()/60, this.item.getPromotionVisibilityEnd()%60);
    	
    	this.chrono = (DateTimeChronometer) findViewById(R.dealActivity.promoDaysLeft);
    	final Date now = new Date();
    	// Seconds from now until the promotion end; an end 90 minutes away gives 5400.
    	long diff = (this.item.getPromotionEnd().getTime()-now.getTime())/1000;
    	chrono.setInitialValue(diff, DateTimeChronometer.IS_SECONDS);
    	chrono.setDecrease(true);
    	// Each change copies the chronometer's days into its own text and the other units into
    	// their labels. onFinish disables redeeming with the same toast the button check uses.
    	chrono.setOnTimerChangeListener(new onTimerChange() {
			@Override
			public void onChange(long days, long hours, long minutes, long seconds) {
				DealNotificationViewActivity.this.chrono.setText(String.valueOf(DealNotificationViewActivity.this.chrono.getDays()));
				txtPromoHoursLeft.setText(String.valueOf(DealNotificationViewActivity.this.chrono.getHours()));
				txtPromoMinutesLeft.setText(String.valueOf(DealNotificationViewActivity.this.chrono.getMinutes()));
				txtPromoSecondsLeft.setText(String.valueOf(DealNotificationViewActivity.this.chrono.getSeconds()));
			}
			
			@Override
			public void onFinish() {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_deal_sould_out),Toast.LENGTH_SHORT).show();
				btnRedeem.setEnabled(false);
			}
		});
    	chrono.start();
    	
    	btnPostOnTwitter = (ToggleButton) findViewById(R.dealActivity.toggleTwitter);
		if(config.getWebSetting().isTwitterEnabled()){
			mTwitter = new TwitterApp(getApplicationContext(), config.getWebSetting().getTwitterApiKey(), config.getWebSetting().getTwitterApiSecret());            
			mTwitter.setListener(mTwLoginDialogListener);
			// Turning the toggle on without a token is undone at once and the login starts; the
			// login listener turns it back on only when the login completes.
			btnPostOnTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
					if (isChecked && !mTwitter.hasAccessToken()){
						btnPostOnTwitter.setChecked(false);
						mTwitter.authorize();
					}
				}
			});				
		} else {
			// GONE drops the Twitter row from the layout, and unchecking the toggle keeps
			// postOnTwitter from posting.
			hideView(R.dealActivity.layoutTwitter);
			btnPostOnTwitter.setChecked(false);
		}
    }

    /**
     * Posts only when the toggle is on and the session is valid; an expired session is reported
     * and nothing is sent.
     */
    private void postOnFacebook(String place, String url){
    
    	if(btnPostOnFacebook.isChecked()){
    		if(!mFacebook.isSessionValid()){
    			Toast.makeText(this, getResources().getString(R.string.msg_facebook_session_expired), Toast.LENGTH_SHORT).show();
    		} else {
    			
	    		final Bundle params = new Bundle();
	    		params.putString("message", getString(R.string.text_deal_facebookpost) + " " + place + " " + getString(R.string.text_at) + ": " + url);
	    			    		
	    		// The request runs off the UI thread, like the Twitter post; the toast goes back to it.
	    		new Thread() {
	    			@Override
	    			public void run() {
	    				try {
	    					String response = mFacebook.request("me/feed", params, "POST");
	    					// A response that contains the word error gets no toast; the response
	    					// is logged whenever the request returns.
	    					if(!response.contains("error")){
	    						runOnUiThread(new Runnable() {
	    							public void run() {
	    								Toast.makeText(getApplicationContext(), getString(R.string.msg_deal_posted), Toast.LENGTH_SHORT).show();
	    							}
	    						});
	    					}
	    					Log.d("facebook-response", response);
	    				} catch (MalformedURLException e) {
	    					e.printStackTrace();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		}.start();
    		}
    	}
    }
    
    /**
     * Uses the same message text as the Facebook post and runs updateStatus on its own thread. It
     * reports through mHandler with what 0 on success and 1 on any exception.
     */
    private void postOnTwitter(String place, String url){
		if(btnPostOnTwitter.isChecked()){
			final String messageFinal = getString(R.string.text_deal_facebookpost) + " " + place + " " + getString(R.string.text_at) + ": " + url;
			new Thread() {
	            @Override
	            public void run() {
	                int what = 0;
	                try {
	                    mTwitter.updateStatus(messageFinal);                    
	                } catch (Exception e) {
	                	what = 1;
	                }
	                mHandler.sendMessage(mHandler.obtainMessage(what));
	            }
	        }.start();
		}
    }
    
    /**
     * Shows a wait dialog, then asks the server for a code on a worker thread. isFacebook picks
     * whether the Facebook user name or the app account's user name is sent, and which flag
     * argument gets yes.
     */
    private void getRedeem(final boolean isFacebook){
    	
    	progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_wait));
    	
    	new Thread(new Runnable(){
			@Override
			public void run() {
				Bundle data = new Bundle();
				try {
					if(config.getWebSetting().isFacebookEnabled()){
						// Reloads the stored session so the Facebook account's user name is
						// current before it is read.
						SessionStore.restore(mFacebook, DealNotificationViewActivity.this, mFacebookAccount);
					}
					
					getRedeem = new GetRedeem(getApplicationContext(), null);
					if(isFacebook){
						getRedeem.setParams(mFacebookAccount.getUserName().toString(), String.valueOf(item.getPromotionId()), "yes", "", "");
					} else {
						getRedeem.setParams(config.getAccount().getUserName().toString(), String.valueOf(item.getPromotionId()), "", "", "yes");
					}
					
					// The result is stored in the shared field before the finally block posts the
					// message, so the handler sees this attempt's outcome.
					redeem = getRedeem.get(item.getPromotionId());
					
				} catch (Exception e){
					// A failed request leaves no redeem, so the handler does not show an earlier one.
					redeem = null;
					// Only the failure flag is set, and messageHandle judges success from redeem
					// alone.
					data.putBoolean("success", false);
				} finally {
					Message msg = new Message();
					msg.setData(data);
					// The message is sent on success and on failure, and every branch of
					// messageHandle dismisses the wait dialog.
					messageHandle.sendMessage(msg);
				}
			}
    	}).start();
    }
    
    /**
     * Handles the redeem reply on the UI thread. Result 0 is a new code and 1 an earlier one, and
     * both show the ticket; 2 hides the ticket as sold out; any other result only closes the
     * dialog; a null redeem reports a failed request.
     */
    private Handler messageHandle = new Handler() {
    	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(redeem!= null){
				LinearLayout layoutTicket = (LinearLayout) findViewById(R.dealActivity.layoutTicket);
				if(redeem.getResult()==1 || redeem.getResult()==0){
					layoutTicket.setVisibility(LinearLayout.VISIBLE);					
					TextView ticketTitle = (TextView) findViewById(R.dealActivity.ticketTitle);
					if(redeem.getResult()==0){
						ticketTitle.setText(getString(R.string.text_deal_getyourcode));
					} else {
						ticketTitle.setText(getString(R.string.text_deal_alreadyredeem));
					}
					// The listing is refreshed before loadData redraws it and before the posts
					// read its title and link, so the screen and the shared text use the server's
					// update.
					updateListingPromotionData();
					loadData();
					postOnFacebook(item.getTitle(), item.getPromotionFriendlyURL());
					postOnTwitter(item.getTitle(), item.getPromotionFriendlyURL());
					TextView ticketCode = (TextView) findViewById(R.dealActivity.ticketCode);
					ticketCode.setText(redeem.getCode());
					
				} else if (redeem.getResult()==2) {
					layoutTicket.setVisibility(LinearLayout.INVISIBLE);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_deal_sould_out),Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_get_redeem_fail),Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Takes the listing that messageHandler stored as current and overwrites its promotion fields
	 * with the update carried by the last GetRedeem.
	 */
	private void updateListingPromotionData(){
		this.item = Listing.getCurrentListing();
		this.item.setPromotionAmount(this.getRedeem.getPromotionUpdate().getPromotionAmount());
		this.item.setPromotionConditions(this.getRedeem.getPromotionUpdate().getPromotionConditions());
		this.item.setPromotionDeals(this.getRedeem.getPromotionUpdate().getPromotionDeals());
		this.item.setPromotionDealValue(this.getRedeem.getPromotionUpdate().getPromotionDealValue());
		this.item.setPromotionDescription(this.getRedeem.getPromotionUpdate().getPromotionDescription());
		this.item.setPromotionEnd(this.getRedeem.getPromotionUpdate().getPromotionEnd());
		this.item.setPromotionFriendlyURL(this.getRedeem.getPromotionUpdate().getPromotionFriendlyURL());
		this.item.setPromotionName(this.getRedeem.getPromotionUpdate().getPromotionName());
		this.item.setPromotionRealValue(this.getRedeem.getPromotionUpdate().getPromotionRealValue());
		this.item.setPromotionStart(this.getRedeem.getPromotionUpdate().getPromotionStart());
		this.item.setPromotionVisibilityEnd(this.getRedeem.getPromotionUpdate().getPromotionVisibilityEnd());
		this.item.setPromotionVisibilityStart(this.getRedeem.getPromotionUpdate().getPromotionVisibilityStart());
	}
	
	/**
	 * Shows the mail button and makes it open a mail chooser addressed to the deal owner, asking
	 * for the deal by its title.
	 */
	private void showGetByMail(){
		final Button btnGetByMail = (Button) findViewById(R.dealActivity.btnGetByMail);
		btnGetByMail.setVisibility(Button.VISIBLE);
		btnGetByMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { item.getPromotionOwnerEmail() });
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_deal_emailrequestsubject));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_deal_emailrequestbody_start) + " " + item.getTitle() + getString(R.string.text_deal_emailrequestbody_end));
                startActivity(Intent.createChooser(i, getString(R.string.text_selectmail)));
			}
		});
	}
    
    @Override
    protected void onDestroy() {
        // The session events keep their listeners until the screen is closed.
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
        super.onDestroy();
    }

    /**
     * Both callbacks are empty, so auth events change nothing on this screen.
     */
    public class LocalAuthListener implements SessionEvents.AuthListener {
		@Override
		public void onAuthSucceed() {
			
		}
		
		@Override
		public void onAuthFail(String error) {
			
		}
	}
    
    /**
     * Both callbacks are empty, so logout events change nothing on this screen.
     */
    public class LocalLogoutListener implements SessionEvents.LogoutListener {
		@Override
		public void onLogoutBegin() {
			
		}
		
		@Override
		public void onLogoutFinish() {
						
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Hands the result of the Facebook login activity to the Facebook client.
    	mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// After the profile screen, a Facebook session is used first, then an app account; with
    	// neither, no redeem is started.
    	if(logTo){
    		config.loadLogin();
    		logTo = false;
    		if(SessionStore.isLogged(DealNotificationViewActivity.this)){
    			getRedeem(true);
    		} else {
    			if(config.getAccount()!=null){
    				getRedeem(false);
    			}
    		}
    	}
    }
    
    private void hideView(int viewId) {
		LinearLayout layout =  (LinearLayout) findViewById(viewId);
		// GONE frees the layout space, unlike the INVISIBLE used elsewhere in this screen.
		layout.setVisibility(View.GONE);
	}
    
    /**
     * Fills the screen once the listing has loaded. A missing item or a failed download leaves the
     * screen unfilled, and a failed download is shown.
     */
    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean success = msg.getData().getBoolean("success");
			// A successful download with no listing in it leaves the screen unfilled and shows no
			// message.
			if(success && item != null){
				// The loaded listing becomes the current listing, which updateListingPromotionData
				// reads back after a redeem.
				Listing.setCurrentListing(item);
				loadData();					
				fillComponents();
			}
			if(!success){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_problem_load_data), Toast.LENGTH_LONG).show();
			}
		}
	};
    
    /**
     * Downloads and parses the listing on a worker thread and reports to messageHandler; only the
     * first parsed listing is used.
     */
    private void loadListingFromDeal(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				try{
					String urlXml = getListingFromDealUrl();
					Log.d("URL_FROM_DEAL", urlXml);
					
					DownloadManager download = new DownloadManager(urlXml);
					
					GenericParser<Listing> parser = new GenericParser<Listing>(Listing.class.getCanonicalName());
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
					
					// Reset after parsing so that an empty reply leaves item null rather than an
					// earlier listing.
					item = null;
					
					if(!parser.getObjects().isEmpty()){
						item = parser.getObjects().get(0);
					} 
					
					data.putBoolean("success", true);
				} catch (Exception e){
					data.putBoolean("success", false);
					data.putString("message", e.getMessage());
				} finally {
					Message msg = new Message();
	                msg.setData(data);
					messageHandler.sendMessage(msg);
				}
			}
    	}).start();
	}
    
    /**
     * Builds site + "/iapp/" + version + "/listing/getlisting.php?listingID=" + the listing id from the intent.
     */
    private String getListingFromDealUrl(){
    	StringBuilder urlXml = new StringBuilder();

    	urlXml.append(getApplicationContext().getString(R.string.applicationSite));
    	urlXml.append("/iapp/");
    	urlXml.append(getApplicationContext().getString(R.string.applicationVersion));
    	urlXml.append("/listing/getlisting.php?listingID=");    	
    	urlXml.append(this.listingIdFromDeal);
    	
    	return urlXml.toString();
    }
}
