/*
 * Drives a listing's detail screens through AppDriver's screen helpers, checking both what the
 * screens show and what DirectoryServer receives: writing a review, checking in with optional
 * Facebook and Twitter posts, and a deal with its figures, countdown, redeem rules and mail. Each
 * test starts from saved settings with the city Albany (id 100) and NearBy.LOCATION, with recorded
 * Facebook posts and Twitter statuses cleared and the Twitter access token reset. Tests edit
 * DirectoryServer's setting and deal records so that later requests see the changed values; deal
 * screens are opened through openDeal, which also lets the countdown tick. The helpers at the end
 * find list entries by text across pages, log in, join request parameters into one string, and
 * turn the countdown into seconds for countDownTo, which advances the main looper's clock.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altetra.activity.CheckinsViewActivity;
import com.altetra.activity.DealViewActivity;
import com.altetra.activity.DetailListingViewActivity;
import com.altetra.activity.LoginViewActivity;
import com.altetra.activity.MakeCheckInViewActivity;
import com.altetra.activity.ProfileNecessaryViewActivity;
import com.altetra.activity.ReviewsViewActivity;
import com.altetra.activity.TermsAndConditionsViewActivity;
import com.altetra.activity.WriteReviewViewActivity;
import com.altetra.facebook.Facebook;
import com.altetra.facebook.PostButton;
import com.altetra.facebook.SessionStore;
import com.altetra.logic.SettingLogic;
import com.altetra.model.Category;
import com.altetra.model.City;
import com.altetra.model.FacebookAccount;
import com.altetra.model.Listing;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.twitter.TwitterApp;
import com.altetra.view.DateTimeChronometer.DateTimeChronometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

/** A listing's detail: writing a review, checking in, and its deal with the countdown, redeem and mail. */
@RunWith(RobolectricTestRunner.class)
public class ReviewCheckInDealTest extends AppDriver {
	/**
	 * The category, subcategory and listing titles that openDetail picks in this order.
	 */
	private static final String[] JOES = { "Restaurants", "Pizza", "Joe's Pizza" };
	/**
	 * Seconds in a day, 24 * 60 * 60, the unit the countdown helpers work in.
	 */
	private static final long DAY = 86400;

	@Before
	public void inAlbany() {
		SettingLogic logic = new SettingLogic(RuntimeEnvironment.getApplication().getContentResolver());
		Setting s = logic.getSetting();
		City albany = new City();
		albany.setId(100);
		albany.setName("Albany");
		s.setCity(albany);
		s.setNearBy(NearBy.LOCATION);
		logic.save(s);
		Facebook.posts.clear();
		TwitterApp.statuses.clear();
		// Resets the Twitter access token through a throwaway TwitterApp, so no earlier test's
		// Twitter login carries over.
		new TwitterApp(null, "", "").resetAccessToken();
	}

	@Test
	public void writeAReviewAfterLoggingIn() {
		Activity detail = openDetail(JOES);
		// Without a login, the review button leads to the profile screen first.
		assertTrue(click(detail, R.detailListingView.writeReview) instanceof ProfileNecessaryViewActivity);
		logIn();
		Activity form = current();
		assertTrue(form instanceof WriteReviewViewActivity);
		// The fourth star sets the rating to 4.
		form.findViewById(R.writeReview.btnStart4).performClick();
		type(form, R.writeReview.txtEmail, "ann@example.com");
		type(form, R.writeReview.txtTitle, "Crisp");
		type(form, R.writeReview.txtDescription, "Thin crust, fast service.");
		assertTrue(click(form, R.writeReview.btnSave) instanceof DetailListingViewActivity);
		assertEquals(form.getString(R.string.msg_writereview_success), toast());
		// Item 1, account 1 and rating 4, then the logged-in account's name and email.
		assertEquals("1 1 4 Ann Lee ann@example.com", sent("reviews/reviewadd", "item_id", "account_id", "rating", "name", "email"));
		Activity reviews = click(current(), R.detailListingView.review);
		assertTrue(reviews instanceof ReviewsViewActivity);
		assertTrue(rows(reviews).contains("Crisp\nThin crust, fast service.\n"));
	}

	/** Without a login asked for, the form opens at once; each rule of checkData stops the save with its message. */
	@Test
	public void theReviewFormChecksEachFieldThenTheRatingAndDrawsTheStars() {
		// Turns off the login requirement, so the form opens straight from the detail screen.
		setting("need_login_to_listing_review", "false");
		Activity form = click(openDetail(JOES), R.detailListingView.writeReview);
		assertTrue(form instanceof WriteReviewViewActivity);
		// Each row is email, title, description and the expected message key. Each row fails one
		// check later than the row before it: blank email, then " ab " rejected as an email, a
		// title of two spaces, the description " ok ", and finally all fields valid but no star
		// picked.
		String[][] steps = { { "", "", "", "msg_writereview_check_email" }, { " ab ", "", "", "msg_writereview_check_email" },
				{ "cy@example.com", "  ", "", "msg_writereview_check_title" },
				{ "cy@example.com", "Good", " ok ", "msg_writereview_check_description" },
				{ "cy@example.com", "Good", "Nice place.", "msg_writereview_check_rating" } };
		for (String[] step : steps) {
			type(form, R.writeReview.txtEmail, step[0]);
			type(form, R.writeReview.txtTitle, step[1]);
			type(form, R.writeReview.txtDescription, step[2]);
			// click returning the same form shows that the save stayed on it.
			assertEquals(form, click(form, R.writeReview.btnSave));
			// The message key is turned into its string id at run time, since the rows hold names,
			// not ids.
			assertEquals(form.getString(form.getResources().getIdentifier(step[3], "string", form.getPackageName())), toast());
		}
		assertFalse(DirectoryServer.received().contains("reviews/reviewadd.php"));
		// Only the last tap counts: 5 then 2 leaves the rating at 2, with stars 1 and 2 full and 3
		// to 5 empty.
		form.findViewById(R.writeReview.btnStart5).performClick();
		form.findViewById(R.writeReview.btnStart2).performClick();
		assertEquals("Rating: 2", text(form, R.writeReview.ratingCount));
		int[] stars = { R.writeReview.btnStart1, R.writeReview.btnStart2, R.writeReview.btnStart3, R.writeReview.btnStart4,
				R.writeReview.btnStart5 };
		for (int i = 0; i < 5; i++)
			assertEquals(i < 2 ? R.drawable.ic_star_full : R.drawable.ic_star_empty,
					shadowOf(((ImageButton) form.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
		assertTrue(click(form, R.writeReview.btnSave) instanceof DetailListingViewActivity);
		// Without a login, account_id is 0.
		assertEquals("0 2", sent("reviews/reviewadd", "account_id", "rating"));
	}

	@Test
	public void checkInAfterLoggingInWithTheDefaultTip() {
		// Giving the listing an image URL makes the check-in screen load the promo image as a
		// BitmapDrawable.
		DirectoryServer.records("listing").get(0).put("imageURLString", DirectoryServer.SITE + "/img/listing1.png");
		assertTrue(click(openDetail(JOES), R.detailListingView.checkInHere) instanceof ProfileNecessaryViewActivity);
		logIn();
		Activity checkIn = current();
		assertTrue(checkIn instanceof MakeCheckInViewActivity);
		assertEquals("Joe's Pizza", text(checkIn, R.makeCheckinView.title));
		assertEquals("12 Lark St, Albany, NY", text(checkIn, R.makeCheckinView.address));
		assertTrue(((ImageView) checkIn.findViewById(R.makeCheckinView.promoImage)).getDrawable() instanceof BitmapDrawable);
		// This test sets no Facebook or Twitter keys, and both share rows stay hidden.
		assertEquals(View.GONE, checkIn.findViewById(R.makeCheckinView.layoutFacebook).getVisibility());
		assertEquals(View.GONE, checkIn.findViewById(R.makeCheckinView.layoutTwitter).getVisibility());
		type(checkIn, R.makeCheckinView.quickTip, "Try the calzone too");
		// The counter shows characters left out of 140: "Try the calzone too" has 19, so 121.
		// Three spaces count as 3, leaving 137.
		assertEquals("121", text(checkIn, R.makeCheckinView.charCounter));
		type(checkIn, R.makeCheckinView.quickTip, "   ");
		assertEquals("137", text(checkIn, R.makeCheckinView.charCounter));
		Activity detail = click(checkIn, R.makeCheckinView.btnCheckIn);
		assertTrue(detail instanceof DetailListingViewActivity);
		assertEquals(checkIn.getString(R.string.text_checkin_checkinposted), toast());
		assertEquals("1 1 I've been here Ann Lee", sent("checkin/checkinadd", "item_id", "member_id", "quick_tip", "checkin_name"));
		Activity list = click(detail, R.detailListingView.viewCheckIns);
		assertTrue(list instanceof CheckinsViewActivity);
		assertTrue(rows(list).startsWith("Ann Lee\n"));
		assertTrue(rows(list).contains("I've been here\n"));
	}

	@Test
	public void checkInWithAFacebookSessionPostsToFacebookAndTwitter() {
		// Facebook is on but not forced for redeems, and the Twitter key and secret are set so the
		// Twitter row can be used.
		facebook("false");
		setting("twitter_edir_apikey", "key");
		setting("twitter_edir_apisecret", "secret");
		facebookSession();
		Activity checkIn = click(openDetail(JOES), R.detailListingView.checkInHere);
		assertTrue(checkIn instanceof MakeCheckInViewActivity);
		// With a stored Facebook session, the Facebook toggle starts checked; Twitter must be
		// clicked on.
		assertTrue(((PostButton) checkIn.findViewById(R.makeCheckinView.toggleFacebook)).isChecked());
		checkIn.findViewById(R.makeCheckinView.toggleTwitter).performClick();
		type(checkIn, R.makeCheckinView.quickTip, "Great slice");
		click(checkIn, R.makeCheckinView.btnCheckIn);
		// Member id 3 and the name come from the account that facebookSession stored.
		assertEquals("3 Great slice Cy Fox", sent("checkin/checkinadd", "member_id", "quick_tip", "checkin_name"));
		// Both services get the same text: the listing title, its city in brackets, and the
		// listing's site on a second line.
		String post = "I'm at Joe's Pizza (Albany)\nhttp://joespizza.example.com";
		assertEquals(post, String.join("|", Facebook.posts));
		assertEquals(post, String.join("|", TwitterApp.statuses));
		assertEquals(checkIn.getString(R.string.msg_twitter_posted), toast());
	}

	@Test
	public void aDealShowsItsFiguresAndCountdownAndInfoShowsItsTerms() throws Exception {
		Activity deal = openDeal(JOES);
		// The deal record's figures as shown: deal value, real value, 50% discount (10 off 20), 5
		// left, 3 done and the description.
		assertEquals("2 for 1 pizza $10.00 $20.00 50% 5 3 Two large pizzas for the price of one.",
				String.join(" ", text(deal, R.dealActivity.promotionName), text(deal, R.dealActivity.dealValue),
						text(deal, R.dealActivity.promotionRealValue), text(deal, R.dealActivity.promotionDiscount),
						text(deal, R.dealActivity.promotionDealsLeft), text(deal, R.dealActivity.promotionDealsDone),
						text(deal, R.dealActivity.promotionDescription)));
		// The countdown must match the seconds until the deal record's end time, within 30 seconds
		// for the time spent opening the screen.
		long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2035-12-31 23:59:59").getTime();
		assertTrue(Math.abs(left(deal) - (end - System.currentTimeMillis()) / 1000) < 30);
		// Before any redeem, the ticket and the get-by-mail button are hidden.
		assertEquals(View.GONE, deal.findViewById(R.dealActivity.layoutTicket).getVisibility());
		assertEquals(View.GONE, deal.findViewById(R.dealActivity.btnGetByMail).getVisibility());
		Activity terms = click(deal, R.dealActivity.btnInfo);
		assertTrue(terms instanceof TermsAndConditionsViewActivity);
		assertEquals("One per customer. Dine-in only.", text(terms, R.termsActivity.termsAndConditions));
		// OK on the terms screen returns to the same deal screen.
		assertEquals(deal, click(terms, R.termsActivity.btnOk));
	}

	/** With Facebook on but no login, Redeem goes through the profile screen; backing out redeems nothing. */
	@Test
	public void redeemAfterLoggingInShowsTheTicketAndASecondRedeemTheSameCode() {
		facebook("false");
		Activity deal = openDeal(JOES);
		assertTrue(click(deal, R.dealActivity.btnRedeem) instanceof ProfileNecessaryViewActivity);
		// Backing out of the profile screen returns to the deal without any request to
		// deal/deal.php.
		assertEquals(deal, back());
		assertFalse(DirectoryServer.received().contains("deal/deal.php"));
		click(deal, R.dealActivity.btnRedeem);
		logIn();
		assertEquals(deal, current());
		// Promotion 7 is redeemed for the logged-in email, with profile set to yes.
		assertEquals("ann@example.com 7 yes", sent("deal/deal", "user_name", "promotion_id", "profile"));
		assertTicket(deal, R.string.text_deal_getyourcode, "7-1001");
		// Left goes from 5 to 4 and done from 3 to 4.
		assertEquals("4 4", text(deal, R.dealActivity.promotionDealsLeft) + " " + text(deal, R.dealActivity.promotionDealsDone));
		click(deal, R.dealActivity.btnRedeem);
		// The second redeem is checked after its title changes to already-redeemed; it keeps the
		// same code, and the server still counts one redeem.
		waitFor(() -> text(deal, R.dealActivity.ticketTitle).equals(deal.getString(R.string.text_deal_alreadyredeem)));
		assertTicket(deal, R.string.text_deal_alreadyredeem, "7-1001");
		assertEquals(1, DirectoryServer.redeems().size());
	}

	@Test
	public void aForcedFacebookRedeemNeedsAFacebookLoginAndPostsTheDeal() {
		facebook("true");
		Activity deal = openDeal(JOES);
		// A forced Facebook redeem shows its notice before anything is tapped.
		assertEquals(View.VISIBLE, deal.findViewById(R.dealActivity.facebookShareRequired).getVisibility());
		// Redeem with the Facebook toggle off stays on the screen with a toast and sends nothing.
		assertEquals(deal, click(deal, R.dealActivity.btnRedeem));
		assertEquals(deal.getString(R.string.msg_required_facebook), toast());
		assertFalse(DirectoryServer.received().contains("deal/deal.php"));
		click(deal, R.dealActivity.toggleFacebook);
		click(deal, R.dealActivity.btnRedeem);
		// After the toggle is switched on, the redeem goes out under a Facebook user name with
		// facebook set to yes.
		assertEquals("facebook::annlee_100001 yes", sent("deal/deal", "user_name", "facebook"));
		assertTicket(deal, R.string.text_deal_getyourcode, "7-1001");
		assertEquals(1, Facebook.posts.size());
		// The post starts with the deal text and the server's local address.
		assertTrue(Facebook.posts.get(0).startsWith("I got a deal on Joe's Pizza at: http://localhost:"));
	}

	@Test
	public void aDealSoldOutMeanwhileShowsItsMessage() {
		facebook("false");
		facebookSession();
		Activity deal = openDeal(JOES);
		// Zeroing the amount after the screen has loaded means only the redeem sees the deal as
		// sold out.
		deal("7").put("promotionAmount", "0");
		click(deal, R.dealActivity.btnRedeem);
		assertEquals(deal.getString(R.string.msg_deal_sould_out), toast());
		assertTrue(deal.findViewById(R.dealActivity.layoutTicket).getVisibility() != View.VISIBLE);
		assertEquals(0, DirectoryServer.redeems().size());
	}

	/** Deal 8's daily window is set around the present time of day so that now falls outside it. */
	@Test
	public void redeemOutsideTheDailyWindowIsRefused() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// minute is minutes since midnight. At 10:30 (630) the window is 0 to 570, ending an hour
		// ago. Before 2:00, e.g. at 0:30 (30), it is 90 to 1439, starting an hour ahead. Either
		// way, now is outside it.
		deal("8").put("promotionVisibilityStart", String.valueOf(minute >= 120 ? 0 : minute + 60));
		deal("8").put("promotionVisibilityEnd", String.valueOf(minute >= 120 ? minute - 60 : 1439));
		Activity deal = openDeal("Hotels", "Empire Hotel");
		click(deal, R.dealActivity.btnRedeem);
		assertEquals(deal.getString(R.string.msg_deal_out_visibility), toast());
		assertFalse(deal.findViewById(R.dealActivity.btnRedeem).isEnabled());
		assertFalse(DirectoryServer.received().contains("deal/deal.php"));
	}

	/** Also: with the Facebook toggle switched off, the redeem is not posted. */
	@Test
	public void theCodeGoesByMailAndWithoutFacebookTheOwnerIsAskedByMail() {
		facebook("false");
		facebookSession();
		Activity deal = openDeal(JOES);
		// Switching the Facebook toggle off means the redeem below is not posted.
		click(deal, R.dealActivity.toggleFacebook);
		click(deal, R.dealActivity.btnRedeem);
		assertTicket(deal, R.string.text_deal_getyourcode, "7-1001");
		// The redeem uses the stored session's user name.
		assertEquals("facebook::cyfox_100003", DirectoryServer.redeems().get(0).get("user_name"));
		assertEquals(0, Facebook.posts.size());
		click(deal, R.dealActivity.btnSendByMail);
		Intent mail = chooser(deal);
		assertEquals("Redeem code|My redeem code is: 7-1001",
				mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT));

		// With Facebook off, the deal is reopened from the detail screen. Redeem then offers a
		// mail to the listing's owner and sends no second redeem to the server.
		setting("facebook_enabled", "false");
		back();
		deal = click(current(), R.detailListingView.dealValue);
		click(deal, R.dealActivity.btnRedeem);
		assertEquals(View.VISIBLE, deal.findViewById(R.dealActivity.btnGetByMail).getVisibility());
		click(deal, R.dealActivity.btnGetByMail);
		mail = chooser(deal);
		assertEquals("joe@example.com|Deal request|I would like to get the deal Joe's Pizza.",
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + "|" + mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|"
						+ mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, DirectoryServer.redeems().size());
	}

	/** A second redeem that fails says so and leaves the first code on the ticket, which still goes by mail. */
	@Test
	public void aFailedSecondRedeemKeepsTheCodeToMail() {
		facebook("false");
		facebookSession();
		Activity deal = openDeal(JOES);
		click(deal, R.dealActivity.btnRedeem);
		deal("7").put("_listing", "99"); // the promotion's refresh now comes back empty
		click(deal, R.dealActivity.btnRedeem);
		assertEquals(deal.getString(R.string.msg_get_redeem_fail), toast());
		// The failed second redeem leaves the first ticket in place.
		assertTicket(deal, R.string.text_deal_getyourcode, "7-1001");
		click(deal, R.dealActivity.btnSendByMail);
		assertEquals("My redeem code is: 7-1001", chooser(deal).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Each tick takes one second off: 1:00 then 0:59, down to zero, where Redeem is disabled. */
	@Test
	public void aNinetySecondDealCountsDownToZeroAndDisablesRedeem() {
		// The deal now ends 90 seconds from now.
		deal("7").put("promotionEnd", inSeconds(90));
		Activity deal = openDeal(JOES);
		// Some seconds pass while opening, so the countdown is below 90 but above 60.
		assertTrue(left(deal) > 60 && left(deal) < 90);
		countDownTo(deal, 60);
		// Fields are not zero-padded: 60 seconds shows as 0 0:1:0.
		assertEquals("0 0:1:0", shown(deal));
		countDownTo(deal, 59);
		assertEquals("0 0:0:59", shown(deal));
		// At one second left, Redeem is still enabled; only reaching zero brings the sold-out
		// toast and disables it.
		countDownTo(deal, 1);
		assertTrue(deal.findViewById(R.dealActivity.btnRedeem).isEnabled());
		countDownTo(deal, 0);
		assertEquals("0 0:0:0", shown(deal));
		assertEquals(deal.getString(R.string.msg_deal_sould_out), toast());
		assertFalse(deal.findViewById(R.dealActivity.btnRedeem).isEnabled());
	}

	@Test
	public void aThreeDayDealCountsDownThroughTheDayBoundaries() {
		deal("7").put("promotionEnd", inSeconds(3 * DAY));
		Activity deal = openDeal(JOES);
		// 2 * DAY + 1 = 172801 seconds shows 2 0:0:1; two seconds later it is 1 23:59:59.
		countDownTo(deal, 2 * DAY + 1);
		assertEquals("2 0:0:1", shown(deal));
		countDownTo(deal, 2 * DAY - 1);
		assertEquals("1 23:59:59", shown(deal));
		countDownTo(deal, DAY - 1);
		assertEquals("0 23:59:59", shown(deal));
		assertTrue(deal.findViewById(R.dealActivity.btnRedeem).isEnabled());
		countDownTo(deal, 0);
		assertEquals("0 0:0:0", shown(deal));
		assertFalse(deal.findViewById(R.dealActivity.btnRedeem).isEnabled());
	}

	/** No screen counts up: the deal's countdown, set anew in seconds, counts up and carries into the next day. */
	@Test
	public void theCountdownSetAnewToCountUpCarriesIntoTheNextDay() {
		Activity deal = openDeal(JOES);
		DateTimeChronometer chrono = (DateTimeChronometer) deal.findViewById(R.dealActivity.promoDaysLeft);
		// Stopped before it is changed, and started again once set.
		chrono.stop();
		chrono.setDecrease(false);
		// Set to DAY - 2 seconds, it reads 0 23:59:59 right after start and 1 0:0:0 a second
		// later, so each reading is one second above the value given.
		chrono.setInitialValue(DAY - 2, DateTimeChronometer.IS_SECONDS);
		chrono.start();
		assertEquals("0 23:59:59", shown(deal));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1 0:0:0", shown(deal));
		assertTrue(deal.findViewById(R.dealActivity.btnRedeem).isEnabled());
	}

	/** Listing tab, then the entries showing these texts, turning pages as needed. */
	private Activity openDetail(String... path) {
		// Each name in the path is picked on the screen the previous pick opened.
		openTab(LISTING);
		for (String name : path)
			pick(name);
		assertTrue(current() instanceof DetailListingViewActivity);
		return current();
	}

	private Activity openDeal(String... path) {
		Activity deal = click(openDetail(path), R.detailListingView.dealValue);
		assertTrue(deal instanceof DealViewActivity);
		// Host glue: Robolectric never reports Main's window as shown, and the countdown ticks only while it is.
		ReflectionHelpers.callInstanceMethod(deal.findViewById(R.dealActivity.promoDaysLeft), "onWindowVisibilityChanged",
				ClassParameter.from(int.class, View.VISIBLE));
		return deal;
	}

	private void pick(String name) {
		// At most five pages are searched; after that the test fails with the missing name.
		for (int page = 0; page < 5; page++) {
			ListView list = list(current().getWindow().getDecorView());
			ListAdapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				Object o = a.getItem(i);
				// Categories match by name and listings by title; other row types never match.
				if (name.equals(o instanceof Category ? ((Category) o).getName() : o instanceof Listing ? ((Listing) o).getTitle() : null)) {
					// Clicks by position, with the row id set to the position.
					list.performItemClick(null, i, i);
					settle();
					return;
				}
			}
			// No match on this page: the last row is built afresh and its next-page button is
			// clicked, taking the last row as the pagination row.
			a.getView(a.getCount() - 1, null, list).findViewById(R.listing_pagination.nextButton).performClick();
			settle();
		}
		fail(name);
	}

	/**
	 * Depth-first search for the first ListView in the view tree; returns null if there is none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	/** The texts of each row of the shown list. */
	private static String rows(Activity screen) {
		ListView list = list(screen.getWindow().getDecorView());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** From the profile screen, logs in as ann and comes back. */
	private void logIn() {
		// Starts from the profile screen, so it must be current; afterwards the tests read
		// current() as the screen that asked for the login.
		Activity login = click(current(), R.profileNecessaryDialog.btnLoginEdirectory);
		assertTrue(login instanceof LoginViewActivity);
		type(login, R.loginView.txtEmail, "ann@example.com");
		type(login, R.loginView.txtPassword, "secret1");
		click(login, R.loginView.btnLogIn);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void setting(String key, String value) {
		// Edits the first setting record in place; later requests that read settings see the
		// change.
		DirectoryServer.records("setting").get(0).put(key, value);
	}

	private static void facebook(String forced) {
		setting("facebook_enabled", "true");
		setting("facebook_appid", "123");
		// forced is the string "true" or "false" for whether a redeem needs Facebook.
		setting("promotion_force_redeem_by_facebook", forced);
	}

	/** What the server stand-in got in the last request to a script, these parameters joined. */
	private static String sent(String script, String... keys) {
		Map<String, String> q = DirectoryServer.lastParams(script + ".php");
		// Values are joined with single spaces in the order of keys, e.g. item_id, account_id and
		// rating give "1 1 4".
		return Arrays.stream(keys).map(q::get).collect(Collectors.joining(" "));
	}

	/** A stored Facebook session, as a Facebook login leaves it. */
	private static void facebookSession() {
		Facebook fb = new Facebook("123");
		fb.setAccessToken("token");
		FacebookAccount account = new FacebookAccount();
		// Id 3 becomes member_id in a check-in, and the user name becomes a redeem's user_name.
		account.setId(3);
		account.setName("Cy Fox");
		account.setUserName("facebook::cyfox_100003");
		SessionStore.save(fb, RuntimeEnvironment.getApplication(), account);
	}

	private static Map<String, String> deal(String id) {
		// Linear search by promotionID. The tests change a deal by putting values into the map
		// this returns; an unknown id fails the test.
		for (Map<String, String> d : DirectoryServer.records("deal"))
			if (d.get("promotionID").equals(id))
				return d;
		throw new AssertionError(id);
	}

	private static void assertTicket(Activity deal, int title, String code) {
		assertEquals(View.VISIBLE, deal.findViewById(R.dealActivity.layoutTicket).getVisibility());
		// Compares the title string and code as one string, e.g. the get-your-code title, a space,
		// then 7-1001.
		assertEquals(deal.getString(title) + " " + code,
				text(deal, R.dealActivity.ticketTitle) + " " + text(deal, R.dealActivity.ticketCode));
	}

	/** The chooser the screen started, with the mail it offers. */
	private static Intent chooser(Activity screen) {
		// Takes the next recorded started activity, so each call uses up one. It must be a chooser
		// titled text_selectmail that wraps a plain-text ACTION_SEND.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(screen.getString(R.string.text_selectmail), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", mail.getAction() + " " + mail.getType());
		return mail;
	}

	private static String inSeconds(long seconds) {
		// Local time in the same pattern the deal records use, whole seconds only.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000));
	}

	/** The countdown as shown: days, then hours:minutes:seconds. */
	private static String shown(Activity deal) {
		return text(deal, R.dealActivity.promoDaysLeft) + " " + text(deal, R.dealActivity.promoHoursLeft) + ":"
				+ text(deal, R.dealActivity.promoMinutesLeft) + ":" + text(deal, R.dealActivity.promoSecondsLeft);
	}

	private static long left(Activity deal) {
		// Splits on spaces and colons: "1 23:59:59" gives ((1 * 24 + 23) * 60 + 59) * 60 + 59 =
		// 172799, which is 2 * DAY - 1.
		String[] f = shown(deal).split("[ :]");
		return ((Long.parseLong(f[0]) * 24 + Long.parseLong(f[1])) * 60 + Long.parseLong(f[2])) * 60 + Long.parseLong(f[3]);
	}

	/** Lets the clock run until the countdown shows this many seconds left; a tick may take at most one off. */
	private static void countDownTo(Activity deal, long seconds) {
		// Each pass idles by exactly the seconds still to go, e.g. 25 from 85 to 60, so it never
		// overshoots. A lagging tick just means another pass, up to 50.
		for (int pass = 0; left(deal) > seconds; pass++) {
			assertTrue(pass < 50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left(deal) - seconds));
		}
		assertEquals(seconds, left(deal));
	}
}
