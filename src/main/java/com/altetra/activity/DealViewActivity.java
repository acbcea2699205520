/*
 * Shows one deal with its prices, stock counts, countdown and redeem ticket, and can post the
 * redeemed deal to Facebook and Twitter. The listing comes either from the shared current listing
 * or, when an item id extra is present, from a download parsed on a worker thread and handed to
 * messageHandler on the UI thread. Pressing redeem checks the countdown, the daily visibility
 * window and the login state. getRedeem then requests a code on another thread, and messageHandle
 * shows the ticket, refreshes the listing from the response, posts to the checked networks and
 * redraws. The fields item, redeem and getRedeem are written on worker threads and read by these
 * handlers.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.altetra.R;
import com.altetra.TabGroupActivity;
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

public class DealViewActivity extends ActivityGroup {

	/**
	 * Assigned in fillComponents; disabled once the countdown ends or a press falls outside the
	 * visibility window.
	 */
	private Button btnRedeem;
	private Configurations config;
	/**
	 * Countdown to the promotion end; the redeem click reads its days, hours, minutes and seconds
	 * to decide whether the deal is over.
	 */
	private DateTimeChronometer chrono;
	/**
	 * Set when a redeem press sends the user to the profile screen; onResume consumes it once to
	 * retry the redeem after login.
	 */
	private boolean logTo;
	/**
	 * Listing on screen; written by the download thread and replaced by updateListingPromotionData
	 * after a redeem.
	 */
	private Listing item;
	/**
	 * Last redeem request; messageHandle reads its promotion update to refresh item.
	 */
	private GetRedeem getRedeem;
	/**
	 * Result of the last redeem request; result 0 or 1 shows the ticket, 2 means sold out, null
	 * means the request failed.
	 */
	private Redeem redeem;
	/**
	 * Listing id from the intent; 0 means the shared current listing is shown instead of a
	 * downloaded one.
	 */
	private int listingIdFromDeal;
	// social networks
	private Facebook mFacebook;
	private PostButton btnPostOnFacebook;
	private FacebookAccount mFacebookAccount;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Registered with SessionEvents in loadData and removed in onDestroy.
	 */
	private LocalAuthListener authListener = new LocalAuthListener();
	private LocalLogoutListener logoutListener = new LocalLogoutListener();
	private ToggleButton btnPostOnTwitter;
	private TwitterApp mTwitter;
	/**
	 * Shown by getRedeem and dismissed by messageHandle on both the success and the failure path.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Given to TwitterApp; any message it sends unchecks the Twitter toggle, whatever the message
	 * holds.
	 */
	private Handler twitterOffToggleButtonMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btnPostOnTwitter.setChecked(false);
		}
	};

	/**
	 * Receives postOnTwitter's outcome: what 0 shows the posted toast, any other value the failure
	 * toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = msg.what == 0 ? getString(R.string.msg_twitter_posted)
					: getString(R.string.msg_twitter_post_fail);
			Toast.makeText(getParent(), text, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Receives the result of mTwitter.authorize(), which the toggle's change listener starts.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			btnPostOnTwitter.setChecked(true);
		}

		@Override
		public void onError(String value) {
			btnPostOnTwitter.setChecked(false);
			// Clears the stored token as well as unchecking, so the toggle and the token agree.
			mTwitter.resetAccessToken();
			Toast.makeText(DealViewActivity.this,
					getString(R.string.msg_twitter_auth_fail),
					Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Created in a field initializer, so it runs on the UI thread and may touch views; it ignores
	 * the message bundle and works from the redeem field.
	 */
	private Handler messageHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (redeem != null) {
				LinearLayout layoutTicket = (LinearLayout) findViewById(R.dealActivity.layoutTicket);
				// 0 is a fresh code and 1 an earlier redeem; both show the ticket and its code.
				// Any result other than 0, 1 or 2 only dismisses the dialog.
				if (redeem.getResult() == 1 || redeem.getResult() == 0) {
					layoutTicket.setVisibility(LinearLayout.VISIBLE);
					TextView ticketTitle = (TextView) findViewById(R.dealActivity.ticketTitle);
					if (redeem.getResult() == 0) {
						ticketTitle.setText(getString(R.string.text_deal_getyourcode));
					} else {
						ticketTitle.setText(getString(R.string.text_deal_alreadyredeem));
					}
					// Refreshes item from the response, so the posts below and loadData use the
					// updated URL, prices and counts.
					updateListingPromotionData();
					// Posting happens only after a successful redeem, and only for the networks
					// whose toggle is checked; before loadData, which sets the Facebook toggle
					// back to the session's state.
					postOnFacebook(item.getTitle(), item.getPromotionFriendlyURL());
					postOnTwitter(item.getTitle(), item.getPromotionFriendlyURL());
					// Redraws the prices and counts from the refreshed item.
					loadData();					
					
					TextView ticketCode = (TextView) findViewById(R.dealActivity.ticketCode);
					ticketCode.setText(redeem.getCode());
				} else if (redeem.getResult() == 2) {
					layoutTicket.setVisibility(LinearLayout.INVISIBLE);
					Toast.makeText(
							getParent(),
							getResources().getString(R.string.msg_deal_sould_out),
							Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();

			} else {
				progressDialog.dismiss();
				Toast.makeText(
						getParent(),
						getResources().getString(R.string.msg_get_redeem_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_view);
		// Web settings are loaded once here; loadData and the click handlers read them through
		// config.getWebSetting().
		config = new Configurations(getContentResolver(),
				getApplicationContext());
		config.loadWebSettings();
		logTo = false;

		// read extra if exists
		listingIdFromDeal = getIntent().getIntExtra(
				getResources().getString(R.string.item_id), 0); // 0 is
																// default value
		if (listingIdFromDeal == 0) {
			// Both fills run at once here, loadData first; the download branch runs them later
			// from messageHandler.
			item = Listing.getCurrentListing();
			loadData();
			fillComponents();

		} else {

			// Returns at once; the screen stays unfilled until messageHandler gets the download
			// result.
			loadListingFromDeal();
		}
	}

	/**
	 * Fills the text fields from item and, when Facebook is enabled, builds a fresh Facebook
	 * client, account and runner and sets up the Facebook toggle. Requires item to be non-null.
	 */
	private void loadData() {
		TextView txtPromotionName = (TextView) findViewById(R.dealActivity.promotionName);
		txtPromotionName.setText(item.getPromotionName().toString());

		TextView txtDealValue = (TextView) findViewById(R.dealActivity.dealValue);
		// "0.00" always shows two decimals: 12.5 becomes "12.50".
		txtDealValue.setText(getString(R.string.text_moneysymbol)
				+ new DecimalFormat("0.00").format(item.getPromotionDealValue()));

		TextView txtPromotionRealValue = (TextView) findViewById(R.dealActivity.promotionRealValue);
		txtPromotionRealValue.setText(getString(R.string.text_moneysymbol)
				+ new DecimalFormat("0.00").format(item.getPromotionRealValue()));

		TextView txtPromotionDiscount = (TextView) findViewById(R.dealActivity.promotionDiscount);
		// Discount is the saving as a share of the real value, rounded to a whole number: real
		// 50.00 and deal 20.00 give (30 / 50) * 100 = 60, shown as "60%".
		txtPromotionDiscount.setText(new DecimalFormat("0")
				.format(((item.getPromotionRealValue() - item
						.getPromotionDealValue()) / item
						.getPromotionRealValue()) * 100) + "%");

				
		TextView txtDealsLeft = (TextView) findViewById(R.dealActivity.promotionDealsLeft);
		txtDealsLeft.setText(String.valueOf(item.getPromotionAmount()));		

		TextView txtDealsDone = (TextView) findViewById(R.dealActivity.promotionDealsDone);
		txtDealsDone.setText(String.valueOf(item.getPromotionDeals()));

		TextView txtPromotionDescription = (TextView) findViewById(R.dealActivity.promotionDescription);
		txtPromotionDescription.setText(item.getPromotionDescription());

		TextView txtFacebookShareRequired = (TextView) findViewById(R.dealActivity.facebookShareRequired);
		// The note saying a Facebook share is required is shown only when the setting forces
		// redeem by Facebook.
		if (config.getWebSetting().isPromoForceRedeemByFacebook()) {
			txtFacebookShareRequired.setVisibility(TextView.VISIBLE);
		} else {
			txtFacebookShareRequired.setVisibility(TextView.INVISIBLE);
		}
		
		// social networks
		
		btnPostOnFacebook = (PostButton) findViewById(R.dealActivity.toggleFacebook);
		if (!config.getWebSetting().isFacebookEnabled()) {
			LinearLayout layoutFacebook = (LinearLayout) findViewById(R.dealActivity.layoutFacebook);
			layoutFacebook.setVisibility(LinearLayout.INVISIBLE);
			
		} else {
			// The app id from the web settings is used when it is non-empty; otherwise the id from
			// resources.
			if (config.getWebSetting().getFacebookAppID() != null
					&& !config.getWebSetting().getFacebookAppID().equals("")) {
				mFacebook = new Facebook(config.getWebSetting()
						.getFacebookAppID());
			} else {
				mFacebook = new Facebook(getResources().getString(
						R.string.facebookAppID));
			}

			mFacebookAccount = new FacebookAccount();
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			SessionEvents.addAuthListener(authListener);
			SessionEvents.addLogoutListener(logoutListener);
			// The session is restored into mFacebook and mFacebookAccount before the toggle is
			// initialised, so the button starts from the stored session.
			SessionStore.restore(mFacebook, this, mFacebookAccount);
			btnPostOnFacebook.init(this.getParent(), mFacebook, null,
					mFacebookAccount, R.drawable.btn_on, R.drawable.btn_off);
			
		}		
	}

	/**
	 * Wires the info, redeem and send-by-mail buttons, starts the countdown and sets up the
	 * Twitter toggle. Needs item and config ready.
	 */
	private void fillComponents() {
		// info button
		Button btnTerms = (Button) findViewById(R.dealActivity.btnInfo);
		btnTerms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getParent(),
						TermsAndConditionsViewActivity.class);
				((TabGroupActivity) getParent()).startActivity(intent);
			}
		});

		// redeem now button
		btnRedeem = (Button) findViewById(R.dealActivity.btnRedeem);
		btnRedeem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Check if the deal is not available anymore
				if (chrono.getDays()<=0&&chrono.getHours()<=0
						&&chrono.getMinutes()<=0&&chrono.getSeconds()<=0) {
					Toast.makeText(
							getParent(),
							getResources().getString(R.string.msg_deal_sould_out),
							Toast.LENGTH_SHORT).show();
					btnRedeem.setEnabled(false);
					return;
				} else				
				// Check if the deal is in range of visibility time
				if (item.getPromotionVisibilityStart() != 24 && item.getPromotionVisibilityEnd() != 24) {
					Date currentTime = new Date();

					long testHour = currentTime.getHours() * 60
							+ currentTime.getMinutes();

					if (testHour < item.getPromotionVisibilityStart()
							|| testHour > item.getPromotionVisibilityEnd()) {
						Toast.makeText(
								getParent(),
								getResources().getString(
										R.string.msg_deal_out_visibility),
								Toast.LENGTH_SHORT).show();
						btnRedeem.setEnabled(false);
						return;
					}
				}
				
				// login now
				config.loadLogin();
				
				// if facebook is not enable
				if (!config.getWebSetting().isFacebookEnabled()) {					
					// if the merchant allows promo info by mail
					if (item.getPromotionOwnerEmail()!=null&&!item.getPromotionOwnerEmail().equals("")) {
						showGetByMail();
					}					
					else {
						logTo = true;
						Intent intent = new Intent(getParent(),
								ProfileNecessaryViewActivity.class);
						intent.putExtra(getResources().getString(
								R.string.set_facebookEnabled).toString(), false);
						((TabGroupActivity) getParent()).startActivity(intent);	
					}				
					
				} else {

					// if required Facebook log in
					if (config.getWebSetting().isPromoForceRedeemByFacebook()) {

						if (!SessionStore.isLogged(DealViewActivity.this)) {
							Toast.makeText(
									getParent(),
									getResources().getString(
											R.string.msg_required_facebook),
									Toast.LENGTH_SHORT).show();
						} else {
							getRedeem(true);
						}

					} else {
						// Check if the user is log in
						if (config.getAccount() == null && !SessionStore.isLogged(DealViewActivity.this)) {
							logTo = true;
							Intent intent = new Intent(getParent(),
									ProfileNecessaryViewActivity.class);

							intent.putExtra(getResources().getString(
									R.string.set_facebookEnabled).toString(),
									true);

							((TabGroupActivity) getParent())
									.startActivity(intent);

						} else {
							// A Facebook session wins over a local account when both exist.
							if (SessionStore.isLogged(DealViewActivity.this)) {
								getRedeem(true);
							} else {
								getRedeem(false);
							}
						}
					}
				}
			}
		});

		// send redeem code by  mail button
		Button btnSendByMail = (Button) findViewById(R.dealActivity.btnSendByMail);
		btnSendByMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
						.getString(R.string.text_deal_redeemcode));
				// The body uses the code shown on the ticket, which only a redeem shows; a later
				// failed redeem leaves it in place.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources()
						.getString(R.string.text_deal_emailbody)
						+ " "
						+ ((TextView) findViewById(R.dealActivity.ticketCode)).getText().toString());
				startActivity(Intent.createChooser(sendIntent, getResources()
						.getString(R.string.text_selectmail)));

			}
		});
	
		final TextView txtPromoHoursLeft = (TextView) findViewById(R.dealActivity.promoHoursLeft);
		final TextView txtPromoMinutesLeft = (TextView) findViewById(R.dealActivity.promoMinutesLeft);
		final TextView txtPromoSecondsLeft = (TextView) findViewById(R.dealActivity.promoSecondsLeft);
		Clock startClock = new Clock();
		startClock.setTime(item.getPromotionVisibilityStart()/60, item.getPromotionVisibilityStart()%60);
		
		Clock endClock = new Clock();
		endClock.setTime(item.getPromotionVisibilityEnd()/60, item.getPromotionVisibilityEnd()%60);
		
		
		chrono = (DateTimeChronometer) findViewById(R.dealActivity.promoDaysLeft);
		Date now = new Date();
		// Seconds left until the promotion end; negative when it has already ended. An end 90 000
		// ms away gives 90.
		long difInSeconds = (item.getPromotionEnd().getTime()-now.getTime())/1000;
		chrono.setInitialValue(difInSeconds, DateTimeChronometer.IS_SECONDS);
		chrono.setDecrease(true);
		// onChange fills the labels from the chronometer's getters, not from its arguments; chrono
		// itself shows the days.
		chrono.setOnTimerChangeListener(new onTimerChange() {
			public void onFinish() {
				Toast.makeText(
						getParent(),
						getResources().getString(R.string.msg_deal_sould_out),
						Toast.LENGTH_SHORT).show();
				btnRedeem.setEnabled(false);
			}

			public void onChange(long days, long hours, long minutes, long seconds) {
				chrono.setText(String.valueOf(chrono.getDays()));
				txtPromoHoursLeft.setText(String.valueOf(chrono.getHours()));
				txtPromoMinutesLeft.setText(String.valueOf(chrono.getMinutes()));
				txtPromoSecondsLeft.setText(String.valueOf(chrono.getSeconds()));
			}
		});
		chrono.start();
		
		// social networks
		
		btnPostOnTwitter = (ToggleButton) findViewById(R.dealActivity.toggleTwitter);
		// With Twitter off, the toggle stays unchecked, so postOnTwitter posts nothing; mTwitter
		// stays null in that case.
		if (!config.getWebSetting().isTwitterEnabled()) {
			hideView(R.dealActivity.layoutTwitter);
			btnPostOnTwitter.setChecked(false);
		} else {
			mTwitter = new TwitterApp(this.getParent(), config.getWebSetting()
					.getTwitterApiKey(), config.getWebSetting()
					.getTwitterApiSecret(), twitterOffToggleButtonMsgHandler);
			mTwitter.setListener(mTwLoginDialogListener);
			// The toggle starts checked when a token is already stored.
			if (mTwitter.hasAccessToken()) {
				btnPostOnTwitter.setChecked(true);
			}
			btnPostOnTwitter
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton cb,
								boolean b) {
							// Checking the toggle without a token starts authorization, and
							// mTwLoginDialogListener then sets the toggle to the outcome.
							// Unchecking keeps the token.
							if (b && !mTwitter.hasAccessToken()) {
								mTwitter.authorize();
							}
						}
					});
			
		}
	}
	
	/**
	 * Posts only when the Facebook toggle is checked; an invalid session gives an expiry toast and
	 * no post.
	 */
	private void postOnFacebook(String title, String friendlyURL) {
		// The Facebook request runs off the UI thread, like the Twitter post. A success toast appears
		// on the UI thread only when the response does not contain "error", and I/O failures are
		// only printed.
		if (btnPostOnFacebook.isChecked()) {
			if (mFacebook.isSessionValid()) {
				final Bundle params = new Bundle();
				// loadData replaces mFacebook right after this call, so the thread keeps this one.
				final Facebook facebook = mFacebook;
				
				// The message reads "<post text> <title> <at text>: <url>", the same text
				// postOnTwitter builds.
				params.putString("message",
						getString(R.string.text_deal_facebookpost) + " " 
								+ title + " " + getString(R.string.text_at) + ": " + friendlyURL);
					
				new Thread() {
					@Override
					public void run() {
						try {
							String res = facebook.request("me/feed", params, "POST");
							if (!res.contains("error")) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getParent(),
												getString(R.string.msg_deal_posted),
												Toast.LENGTH_SHORT).show();
									}
								});
							}
							Log.d("facebook-response", res);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.msg_facebook_session_expired),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Posts only when the Twitter toggle is checked; any exception from updateStatus counts as
	 * failure and is reported through mHandler as what 1.
	 */
	private void postOnTwitter(String title, String friendlyURL) {
		if (btnPostOnTwitter.isChecked()) {
			final String message = getString(R.string.text_deal_facebookpost) + " " 
								+ title + " " + getString(R.string.text_at) + ": " + friendlyURL;
			
			new Thread() {
				@Override
				public void run() {
					int what = 0;
					try {
						mTwitter.updateStatus(message);
					} catch (Exception e) {
						what = 1;
					}
					mHandler.sendMessage(mHandler.obtainMessage(what));
				}
			}.start();
		}
	}

	/**
	 * Back navigation is handled by the TabGroupActivity parent, which keeps this screen's
	 * history.
	 */
	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}

	public void backPressed(int steps) {
		((TabGroupActivity) getParent()).backPressed(steps);
	}

	/**
	 * Shows a progress dialog, then requests a redeem code on a new thread. With facebookRedeem
	 * true it sends the Facebook user name with "yes" as the third parameter; otherwise it sends
	 * the local account's user name with "yes" as the fifth.
	 */
	@SuppressWarnings("static-access")
	private void getRedeem(final boolean facebookRedeem) {
		// show is static; calling it through the field is what the suppressed warning covers.
		progressDialog = progressDialog.show(getParent(), "", getResources()
				.getString(R.string.msg_wait));

		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();
				try {
					if (config.getWebSetting().isFacebookEnabled()) {
						// Restores the session first, so mFacebookAccount holds the current user
						// name before it is sent.
						SessionStore.restore(mFacebook, DealViewActivity.this,
								mFacebookAccount);
					}
					
					getRedeem = new GetRedeem(getParent(), null);
					
					if (facebookRedeem) {
						getRedeem.setParams(mFacebookAccount.getUserName().toString(), 
								String.valueOf(item.getPromotionId()), "yes", "", "");
					} else {
						getRedeem.setParams(config.getAccount().getUserName().toString(), 
								String.valueOf(item.getPromotionId()), "", "", "yes");
					}					
					redeem = getRedeem.get(item.getPromotionId());
					
				} catch (Exception e) {
					// A failed request leaves no redeem, so the handler does not show an earlier one.
					redeem = null;
					bundle.putBoolean("success", false);
				} finally {
					Message message = new Message();
					message.setData(bundle);
					messageHandle.sendMessage(message);

				}
			}
		});
		thread.start();
	}

	/**
	 * Reloads item from the shared current listing and copies twelve promotion fields from the
	 * redeem response onto it; the title and owner email are not copied. Requires a completed
	 * getRedeem.
	 */
	private void updateListingPromotionData() {
		item = Listing.getCurrentListing();

		item.setPromotionAmount(getRedeem.getPromotionUpdate().getPromotionAmount());
		item.setPromotionConditions(getRedeem.getPromotionUpdate().getPromotionConditions());
		item.setPromotionDeals(getRedeem.getPromotionUpdate().getPromotionDeals());
		item.setPromotionDealValue(getRedeem.getPromotionUpdate().getPromotionDealValue());
		item.setPromotionDescription(getRedeem.getPromotionUpdate().getPromotionDescription());
		item.setPromotionEnd(getRedeem.getPromotionUpdate().getPromotionEnd());
		item.setPromotionFriendlyURL(getRedeem.getPromotionUpdate().getPromotionFriendlyURL());
		item.setPromotionName(getRedeem.getPromotionUpdate().getPromotionName());
		item.setPromotionRealValue(getRedeem.getPromotionUpdate().getPromotionRealValue());
		item.setPromotionStart(getRedeem.getPromotionUpdate().getPromotionStart());
		item.setPromotionVisibilityEnd(getRedeem.getPromotionUpdate().getPromotionVisibilityEnd());
		item.setPromotionVisibilityStart(getRedeem.getPromotionUpdate().getPromotionVisibilityStart());
	}
	
	/**
	 * Reveals the mail button, which opens a mail addressed to the promotion owner asking about
	 * the deal by its title.
	 */
	private void showGetByMail() {
		Button btnGetByMail = (Button) findViewById(R.dealActivity.btnGetByMail);
		btnGetByMail.setVisibility(Button.VISIBLE);
		btnGetByMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");				
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{item.getPromotionOwnerEmail()});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.text_deal_emailrequestsubject));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						getString(R.string.text_deal_emailrequestbody_start) 
						+ " " + item.getTitle() + getString(R.string.text_deal_emailrequestbody_end));
				startActivity(Intent.createChooser(emailIntent,	getString(R.string.text_selectmail)));

			}
		});
	}

	
	/**
	 * Passes login results back to the Facebook client so its authorization can complete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		mFacebook.authorizeCallback(requestCode, resultCode, intent);
	}

	/**
	 * Runs when the screen regains focus after the profile screen; only then, with logTo set, is
	 * the redeem retried. A Facebook session is preferred, and with no login at all nothing
	 * happens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (logTo) {
			config.loadLogin();
			logTo = false;
			if (SessionStore.isLogged(this)) {
				getRedeem(true);
			} else {
				if (config.getAccount() != null) {
					getRedeem(false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The session events keep their listeners until the screen is closed.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		super.onDestroy();
	}

	public class LocalAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
		}

		public void onAuthFail(String error) {
		}
	}

	public class LocalLogoutListener implements SessionEvents.LogoutListener {
		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
		}
	}

	/**
	 * GONE also frees the space in the layout, unlike the INVISIBLE used for other hidden parts.
	 */
	private void hideView(int idView) {
		LinearLayout layout = (LinearLayout) findViewById(idView);
		layout.setVisibility(View.GONE);
	}
	
	/**
	 * Receives the result of loadListingFromDeal on the UI thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A missing "success" key reads as false, so no screen fill happens and the failure
			// is shown.
			boolean loadSuccess = msg.getData().getBoolean("success");

			if (loadSuccess) {
				// A successful download with no listing parsed leaves item null, so the screen
				// stays empty and no toast appears.
				if (item != null) {
					Listing.setCurrentListing(item);					
					// fillComponents runs before loadData here, the reverse of onCreate; it only
					// needs item, so both orders work.
					fillComponents();
					loadData();					
				}
			} else {
				Toast.makeText(getParent(),
						getResources().getString(R.string.msg_problem_load_data),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Downloads the listing for listingIdFromDeal, parses it and reports to messageHandler.
	 */
	private void loadListingFromDeal() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Bundle bundle = new Bundle();

				try {
					String listingUrl = getListingFromDealUrl();
					Log.d("URL_FROM_DEAL", listingUrl);
					DownloadManager download = new DownloadManager(listingUrl);

					GenericParser<Listing> parser = new GenericParser<Listing>(
							Listing.class.getCanonicalName());

					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8,
							parser);
					
					// Cleared first so an empty response leaves item null rather than an earlier
					// listing.
					item = null;					
					if (!parser.getObjects().isEmpty()) {
						item = parser.getObjects().get(0);
						
					}					

					bundle.putBoolean("success", true);

				} catch (Exception ex) {
					bundle.putBoolean("success", false);
					bundle.putString("message", ex.getMessage());
				} finally {
					Message msg = new Message();
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}

			}
		});

		thread.start();
	}
	
	/**
	 * Builds the listing address from the site and version resources; id 42 ends in
	 * "/listing/getlisting.php?listingID=42".
	 */
	private String getListingFromDealUrl() {		
		return getApplicationContext().getString(R.string.applicationSite)
				+ "/iapp/"
				+ getApplicationContext().getString(R.string.applicationVersion)
				+ "/listing/getlisting.php?listingID="
				+ this.listingIdFromDeal;
	}
	
}
