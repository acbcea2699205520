/*
 * Shows the check-in screen for the current listing: its title, address, optional promo image, a
 * quick-tip box with a live character counter, and Facebook and Twitter toggles that appear only
 * when the web settings enable them. Pressing the check-in button sends the check-in through
 * MakeCheckIn, then posts to each network whose toggle is on. Facebook posting runs in the click
 * handler. Twitter posting runs on a new thread and reports back through mHandler with a toast.
 * Session listeners are added in onCreate and removed in onDestroy, and back navigation goes
 * through the parent TabGroupActivity.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.altetra.logic.LoginLogic;
import com.altetra.logic.MakeCheckIn;
import com.altetra.logic.WebSettingLogic;
import com.altetra.model.Account;
import com.altetra.model.FacebookAccount;
import com.altetra.model.Listing;
import com.altetra.model.WebSetting;
import com.altetra.twitter.TwitterApp;
import com.altetra.util.ImageDownloader;

import java.io.IOException;
import java.net.MalformedURLException;

public class MakeCheckInViewActivity extends ActivityGroup {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.make_checkin_view);

    // The settings must be loaded before any widget setup, because the Facebook and Twitter
    // branches below both read webSetting.
    webLogic = new WebSettingLogic(this.getParent());
    webLogic.load();
    webSetting = webLogic.getConfig();

    final Listing item = Listing.getCurrentListing();

    btnPostOnFacebook = (PostButton) findViewById(R.makeCheckinView.toggleFacebook);
    if (webSetting.isFacebookEnabled()) {
      // A non-empty app ID from the web settings wins. A null or empty one falls back to the ID
      // bundled as a string resource.
      if(webSetting.getFacebookAppID() != null && !webSetting.getFacebookAppID().equals("")) {
        mFacebook = new Facebook(webSetting.getFacebookAppID());
      }
      else {
       mFacebook = new Facebook(getResources().getString(R.string.facebookAppID));
      }
      mFacebookAccount = new FacebookAccount();
      mAsyncRunner = new AsyncFacebookRunner(mFacebook);
      // Restoring the stored session fills both mFacebook and mFacebookAccount. The check-in click
      // later uses the account's id and name when no local account is logged in.
      SessionStore.restore(mFacebook, this, mFacebookAccount);
      SessionEvents.addAuthListener(authListener);
      SessionEvents.addLogoutListener(logoutListener);
      btnPostOnFacebook.init(getParent(), mFacebook, null, mFacebookAccount, R.drawable.btn_on, R.drawable.btn_off);
    } else {
      ((LinearLayout) findViewById(R.makeCheckinView.layoutFacebook)).setVisibility(View.GONE);
      ((ImageView) findViewById(R.makeCheckinView.imageFacebook)).setVisibility(View.GONE);
    }

    // The image is fetched only for a non-empty URL. Otherwise the ImageView keeps whatever the
    // layout gives it.
    if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {

      ImageView promoImage = (ImageView) findViewById(R.makeCheckinView.promoImage);
       ImageDownloader imageDownloader = new ImageDownloader();
       imageDownloader.downalod(item.getImageUrl(), promoImage);
    }

    TextView title = (TextView) findViewById(R.makeCheckinView.title);
    title.setText(item.getTitle());

    TextView address = (TextView) findViewById(R.makeCheckinView.address);
    address.setText(item.getAddress());

    final TextView txtCharCounter = (TextView) findViewById(R.makeCheckinView.charCounter);

    final EditText txtQuickTip = (EditText) findViewById(R.makeCheckinView.quickTip);
    txtQuickTip.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        // The counter shows the characters left out of 140. For example, a 25-character tip shows
        // 115.
        int charCounter = MAX_CHAR_COUNT - txtQuickTip.getText().length();

        txtCharCounter.setText(String.valueOf(charCounter));
      }

    });

    btnPostOnTwitter = (ToggleButton) findViewById(R.makeCheckinView.toggleTwitter);
    if (webSetting.isTwitterEnabled()) {

      // The Twitter client is built only when Twitter is enabled. The key and secret come from the
      // web settings, and login results arrive at mTwLoginDialogListener.
      mTwitter = new TwitterApp(getParent(), webSetting.getTwitterApiKey(), webSetting.getTwitterApiSecret());
      mTwitter.setListener(mTwLoginDialogListener);
      btnPostOnTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton cb, boolean checked) {

          if (checked) {
            // Turning the toggle on without a token undoes the check right away and starts
            // authorization. The toggle comes back on only when the dialog listener's onComplete
            // runs.
            if (mTwitter.hasAccessToken() == false) {
              btnPostOnTwitter.setChecked(false);
              mTwitter.authorize();
            }

          }
        }
      });

    } else {

      hideViews(R.makeCheckinView.layoutTwitter, R.makeCheckinView.imageTwitter);
      // Keeping the toggle off means postOnTwitter, which looks only at the checked state, does
      // nothing when Twitter is disabled.
      btnPostOnTwitter.setChecked(false);
    }


    Button btnCheckIn = (Button) findViewById(R.makeCheckinView.btnCheckIn);
    btnCheckIn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        final LoginLogic loginLogic = new LoginLogic(getContentResolver());
        Account account = loginLogic.getAccount();
        String quickTip;
        if (txtQuickTip.getText().toString().trim().equals("")) {
          quickTip = MakeCheckInViewActivity.this.getString(R.string.text_ive_been_here);
        } else {
          quickTip = txtQuickTip.getText().toString().trim();
        }
        MakeCheckIn checkin = null;
        // The locally logged-in account is preferred. Without one, the id and name of the restored
        // Facebook account are used instead.
        if (account != null) {
          checkin = new MakeCheckIn(item.getId(), account.getId(), quickTip, account.getName(), MakeCheckInViewActivity.this.getParent());

        } else {
          checkin =
              new MakeCheckIn(item.getId(), mFacebookAccount.getId(), quickTip, mFacebookAccount.getName(), MakeCheckInViewActivity.this.getParent());
        }
        checkin.Make();

        // Social posts follow the check-in. Each method checks its own toggle first, so a network
        // whose toggle is off is skipped.
        postOnFacebook(item.getTitle(), item.getRegionName(), item.getWebSite());
        postOnTwitter(item.getTitle(), item.getRegionName(), item.getWebSite());

        Toast.makeText(MakeCheckInViewActivity.this.getParent(), getString(R.string.text_checkin_checkinposted), Toast.LENGTH_SHORT).show();
        // The toast is shown on the parent, so it stays visible after this screen is popped from
        // the tab stack.
        onBackPressed();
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
   * The auth callbacks take no action here. The instance exists so it can be registered with
   * SessionEvents and removed again.
   */
  public class LocalAuthListener implements SessionEvents.AuthListener {

    public void onAuthSucceed() {
    }

    public void onAuthFail(String error) {

    }
  }

  /**
   * The logout callbacks take no action either, and the instance is registered and removed like
   * the auth listener.
   */
  public class LocalLogoutListener implements SessionEvents.LogoutListener {

    public void onLogoutBegin() {

    }

    public void onLogoutFinish() {

    }
  }

  @Override
  protected void onResume() {

    super.onResume();
  }

  private void postOnTwitter(final String title, final String regionName, final String url) {
    if (this.btnPostOnTwitter.isChecked()) {
      final String message =
          getString(R.string.text_checkin_imat) + " " + title + (!"".equals(regionName) ? " (" + regionName + ")" : "") + "\n" + url;
      Thread t = new Thread() {

        @Override
        public void run() {
          // A what of 0 means the update succeeded, and 1 means updateStatus threw. The handler
          // picks the toast text from this value.
          int what = 0;
          try {
            mTwitter.updateStatus(message);
          } catch (Exception e) {
            what = 1;
          }
          // The result goes through mHandler because this runs on a background thread, and the
          // toast has to be shown by the handler instead.
          mHandler.sendMessage(mHandler.obtainMessage(what));
        }
      };
      t.start();
    }
  }

  private void postOnFacebook(String title, String regionName, String url) {
    if (this.btnPostOnFacebook.isChecked()) {
      // With an expired session, only a toast is shown and nothing is posted. The check-in has
      // already been made by then.
      if (!mFacebook.isSessionValid()) {
        Toast.makeText(this, getResources().getString(R.string.msg_facebook_session_expired), Toast.LENGTH_SHORT).show();
        return;
      }
      Bundle params = new Bundle();
      params.putString("message", getString(R.string.text_checkin_imat) + " " + title + (!"".equals(regionName) ? " (" + regionName + ")" : "") + "\n" + url);
      try {
        // The request runs on the calling thread. Errors are only printed, so the user still sees
        // the generic "check-in posted" toast.
        String response = mFacebook.request("me/feed", params, "POST");
        Log.d("facebook-response", response);
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Turns the Twitter thread's result code into a success or failure toast shown on the parent.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      String text = (msg.what == 0) ? MakeCheckInViewActivity.this.getString(R.string.msg_twitter_posted) : MakeCheckInViewActivity.this.getString(
          R.string.msg_twitter_post_fail);
      Toast.makeText(MakeCheckInViewActivity.this.getParent(), text, Toast.LENGTH_SHORT).show();
    }
  };

  @Override
  public void onBackPressed() {
    ((TabGroupActivity) (getParent())).backPressed();
  }


  /**
   * This is only the base for the remaining-character counter. Nothing in this class trims a
   * longer tip.
   */
  final private int MAX_CHAR_COUNT = 140;

  private PostButton btnPostOnFacebook;
  private ToggleButton btnPostOnTwitter;

  private WebSetting webSetting;

  private TwitterApp mTwitter;

  private FacebookAccount mFacebookAccount;

  private WebSettingLogic webLogic;

  private Facebook mFacebook;
  private AsyncFacebookRunner mAsyncRunner;
  private LocalAuthListener authListener = new LocalAuthListener();
  private LocalLogoutListener logoutListener = new LocalLogoutListener();

  private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

    @Override
    public void onComplete(String value) {
      // Called after a successful Twitter login. Setting the toggle runs its change listener
      // again, which now finds a token.
      btnPostOnTwitter.setChecked(true);
    }

    @Override
    public void onError(String value) {
      btnPostOnTwitter.setChecked(false);
      // The stored token is cleared, so the next time the toggle is turned on, authorization
      // starts again.
      mTwitter.resetAccessToken();
      Toast.makeText(MakeCheckInViewActivity.this, getString(R.string.msg_twitter_auth_fail), Toast.LENGTH_LONG).show();
    }
  };

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Activity results go to the Facebook client so a login flow started for a result can finish.
    mFacebook.authorizeCallback(requestCode, resultCode, data);

  }

  /**
   * Both views are looked up in this activity's layout. The ids must name a LinearLayout and an
   * ImageView, or the casts fail.
   */
  private void hideViews(int layoutId, int imageId) {
    LinearLayout layout = (LinearLayout) findViewById(layoutId);
    layout.setVisibility(View.GONE);
    ImageView image = (ImageView) findViewById(imageId);
    image.setVisibility(View.GONE);
  }
}
