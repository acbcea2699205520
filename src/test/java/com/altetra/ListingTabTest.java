/*
 * Drives the Listing tab end to end against DirectoryServer. It covers the category list with its
 * letter filter, paging and keyword search, then the results list, a listing's detail with its
 * call, mail, map, directions and website actions, and finally the reviews and check-ins screens.
 * Before each test a saved setting puts the user in city 100, so every results request carries
 * region_id 100. The helpers tap a list row or work the sort or search dialog, settle, and return
 * the screen now on top of the tab's group; params reads back what the app last sent to a server
 * path. The tall-screen qualifier gives each page's rows room to be laid out, so the row views the
 * assertions read exist.
 */
package com.altetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.altetra.activity.BundleBrowser;
import com.altetra.activity.CategoryListViewActivity;
import com.altetra.activity.CheckinsViewActivity;
import com.altetra.activity.DetailListingViewActivity;
import com.altetra.activity.DetailReviewViewActivity;
import com.altetra.activity.ListingViewActivity;
import com.altetra.activity.MapViewActivity;
import com.altetra.activity.ReviewsViewActivity;
import com.altetra.logic.SettingLogic;
import com.altetra.model.City;
import com.altetra.model.Listing;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.model.State;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.view.ListingView;
import com.altetra.view.SortByButton;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** The Listing tab: categories, results, a listing's detail, its reviews and check-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ListingTabTest extends AppDriver {
	/**
	 * The pagination row as texts prints it: the Previous button, the page label and the Next
	 * button.
	 */
	private static final String PAGE_1_OF_2 = "Previous\nPage 1 of 2\nNext\n";

	/** The saved city is Albany (100, NY), so results come from there. */
	@Before
	public void inAlbany() {
		// JUnit runs this after AppDriver's startServer and before Main exists, so the first
		// category and results requests already see this setting.
		SettingLogic logic = new SettingLogic(RuntimeEnvironment.getApplication().getContentResolver());
		Setting s = logic.getSetting();
		City albany = new City();
		albany.setId(100);
		albany.setName("Albany");
		State ny = new State();
		ny.setId(10);
		ny.setName("New York");
		ny.setAbbreviation("NY");
		albany.setState(ny);
		s.setCity(albany);
		// LOCATION makes searches use the saved city's id instead of the device position.
		s.setNearBy(NearBy.LOCATION);
		logic.save(s);
	}

	@Test
	public void categoriesDrillIntoSubcategoriesAndTheResultsTakeTheCategorysTitle() {
		Activity cats = openTab(LISTING);
		assertEquals("Listings", text(cats, R.categoryListView.title));
		// Page 1 shows five categories and then the pagination row; the first request asks for the
		// root of the tree, catid 0.
		assertEquals("Auto Services\nBanks\nBars\nHealth\nHotels\n" + PAGE_1_OF_2, rows(cats));
		assertEquals("0", params("listing/maindatatree").get("catid"));
		// After Next, row 0 is the first category of page 2; opening it requests its children with
		// catid 1 and pushes a new CategoryListViewActivity onto the group's stack.
		click(cats, R.listing_pagination.nextButton);
		Activity sub = row(cats, 0);
		assertTrue(sub instanceof CategoryListViewActivity && sub != cats);
		assertEquals("1", params("listing/maindatatree").get("catid"));
		assertEquals("Listings", text(sub, R.categoryListView.title));
		assertEquals("Cafes\nDiners\nPizza\n", rows(sub));

		// A leaf category opens results titled with its own name rather than the section's.
		Activity results = row(sub, 2);
		assertTrue(results instanceof ListingViewActivity);
		assertEquals("Pizza", text(results, R.listView.title));
		// The results request carries the chosen category's id and the saved city's id.
		assertEquals("11", params("listing/resultsdatatree").get("category_id"));
		assertEquals("100", params("listing/resultsdatatree").get("region_id"));
		assertTrue(rows(results).startsWith("Joe's Pizza\n"));
		// Back pops the results off the group's stack and shows the same subcategory screen
		// instance again.
		assertSame(sub, back());
	}

	/** Mend: the section name is compared by value, as an intent that was parcelled delivers a copy of it. */
	@Test
	public void aSectionNameDeliveredAsACopyStillTitlesSortsAndOpensResults() {
		openTab(LISTING);
		// The extra is built with new String, equal to "listing" but a different object; the
		// screen must still choose the listing title, the visible sort button and results for the
		// row.
		group().startActivity(new Intent(group(), CategoryListViewActivity.class)
				.putExtra(main.getString(R.string.category_from), new String("listing")));
		settle();
		Activity cats = current();
		assertEquals("Listings", text(cats, R.categoryListView.title));
		assertEquals(View.VISIBLE, cats.findViewById(R.categoryListView.btnSort).getVisibility());
		// Row 4 of page 1 is the fifth category, so the results are titled with its name.
		Activity results = row(cats, 4);
		assertTrue(results instanceof ListingViewActivity);
		assertEquals("Hotels", text(results, R.listView.title));
	}

	@Test
	public void sortByFiltersTheCategoriesByLetterAndAllClearsIt() {
		Activity cats = openTab(LISTING);
		// -1 only opens the dialog, so its title and its 27 items (All, then A to Z) can be
		// checked.
		AlertDialog letters = sortBy(cats, -1);
		assertEquals("Sort by", shadowOf(letters).getTitle());
		assertEquals("[All, A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z]",
				Arrays.toString(shadowOf(letters).getItems()));
		// Item 2 is B, because item 0 is All; the letter goes to the server as pageletter and the
		// list keeps only the categories starting with it.
		shadowOf(letters).clickOnItem(2);
		settle();
		assertEquals("B", params("listing/maindatatree").get("pageletter"));
		assertEquals("Banks\nBars\n", rows(cats));
		// The sort button keeps the index of the chosen item.
		assertEquals(2, ((SortByButton) cats.findViewById(R.categoryListView.btnSort)).getSelectItem());

		// Choosing All sends no pageletter at all and brings back the unfiltered two pages.
		sortBy(cats, 0);
		assertFalse(params("listing/maindatatree").containsKey("pageletter"));
		assertEquals("Auto Services\nBanks\nBars\nHealth\nHotels\n" + PAGE_1_OF_2, rows(cats));

		// A letter without categories tells so and lists them all again.
		sortBy(cats, 26);
		assertEquals("No results found.", toast());
		// After the empty answer the list is reloaded without the letter, so the last request
		// carries no pageletter.
		assertFalse(params("listing/maindatatree").containsKey("pageletter"));
		assertEquals("Auto Services\nBanks\nBars\nHealth\nHotels\n" + PAGE_1_OF_2, rows(cats));
	}

	@Test
	public void aLetterChosenOnPage2ListsFromPage1() {
		Activity cats = openTab(LISTING);
		click(cats, R.listing_pagination.nextButton);
		// Item 2 is B again; although page 2 was shown, the filtered request asks for page 1.
		sortBy(cats, 2);
		assertEquals("1", params("listing/maindatatree").get("page"));
		assertEquals("Banks\nBars\n", rows(cats));
	}

	@Test
	public void categoriesAndResultsArePaged() {
		Activity cats = openTab(LISTING);
		// On page 1 Previous starts disabled; on the last page, 2 of 2, Next is disabled instead.
		assertFalse(cats.findViewById(R.listing_pagination.previousButton).isEnabled());
		click(cats, R.listing_pagination.nextButton);
		assertEquals("2", params("listing/maindatatree").get("page"));
		assertEquals("Restaurants\nShopping\nPrevious\nPage 2 of 2\nNext\n", rows(cats));
		assertTrue(cats.findViewById(R.listing_pagination.previousButton).isEnabled());
		assertFalse(cats.findViewById(R.listing_pagination.nextButton).isEnabled());
		click(cats, R.listing_pagination.previousButton);
		assertEquals("1", params("listing/maindatatree").get("page"));
		assertTrue(rows(cats).endsWith(PAGE_1_OF_2));

		// Keyword "e" matches listings across two pages of results; page 1 ends with the fifth
		// listing's row and then the pagination row.
		Activity results = search(cats, "e");
		assertTrue(rows(results).endsWith("Lark Street Books\n80 Lark St, Albany, NY\nhttp://larkbooks.example.com\n518-555-0105\n0 review\n" + PAGE_1_OF_2));
		click(results, R.listing_pagination.nextButton);
		// Paging the results sends page just as the category list does, with the same pagination
		// buttons.
		assertEquals("2", params("listing/resultsdatatree").get("page"));
		assertTrue(rows(results).startsWith("Corner Bar\n"));
		assertTrue(rows(results).endsWith("Previous\nPage 2 of 2\nNext\n"));
		click(results, R.listing_pagination.previousButton);
		assertEquals("1", params("listing/resultsdatatree").get("page"));
		assertTrue(rows(results).startsWith("Joe's Pizza\n"));
	}

	/** Mends of BaseItemsViewActivity and CategoryListViewActivity: the pagination row can't be chosen with the d-pad. */
	@Test
	public void thePaginationRowIsNotSelectable() {
		Activity cats = openTab(LISTING);
		// Seven downs pass the last data row; on categories the press must open the fifth
		// category, Hotels, rather than act on the pagination row.
		Activity hotels = pressThrough(cats);
		assertEquals("Hotels", text(hotels, R.listView.title));
		back();
		Activity results = search(cats, "e");
		// On results the press stays on the screen and opens the last listing's call dialog, so
		// the selection stopped on that row.
		assertSame(results, pressThrough(results));
		assertEquals("Lark Street Books", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void aKeywordSearchListsTheMatchingListings() {
		Activity cats = openTab(LISTING);
		// A keyword of only spaces leaves the dialog open and sends nothing; params returns null
		// for a path never requested.
		assertSame(cats, search(cats, "  "));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(params("listing/resultsdatatree"));

		Activity results = search(cats, "pizza");
		// A real keyword closes the dialog and opens results titled "Search: " plus the keyword.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Search: pizza", text(results, R.listView.title));
		Map<String, String> sent = params("listing/resultsdatatree");
		assertEquals("pizza", sent.get("keyword"));
		assertEquals("100", sent.get("region_id"));
		// A keyword search is limited to the city but not to any category.
		assertFalse(sent.containsKey("category_id"));
		// Each result row prints its title, address, website, phone and review count, in that
		// order.
		assertEquals("Joe's Pizza\n12 Lark St, Albany, NY\nhttp://joespizza.example.com\n518-555-0101\n2 reviews\n", rows(results));
	}

	@Test
	public void aTwoWordSearchArrivesWhole() {
		Activity results = search(openTab(LISTING), "corner bar");
		Map<String, String> sent = params("listing/resultsdatatree");
		// The space must not split the keyword: the server receives both words as one value, and
		// the search starts at page 1.
		assertEquals("corner bar", sent.get("keyword"));
		assertEquals("100", sent.get("region_id"));
		assertEquals("1", sent.get("page"));
		assertTrue(rows(results).startsWith("Corner Bar\n"));
	}

	@Test
	public void aCategoryListsItsListingsWithTheirFields() {
		Activity results = row(openTab(LISTING), 4);
		assertEquals("Hotels", text(results, R.listView.title));
		// The fifth category of page 1 is sent as category_id 2.
		assertEquals("2", params("listing/resultsdatatree").get("category_id"));
		assertEquals("Empire Hotel\n1 Empire Plaza, Albany, NY\nwww.empirehotel.example.com\n518-555-0104\n1 review\n", rows(results));
		View row = list(results).getChildAt(0);
		// The row draws the rating into a bitmap, and the tests compare the width it was given for
		// each listing.
		assertEquals(100, bitmap(row, R.listingList.rateAvg).getWidth());
		assertEquals(View.VISIBLE, row.findViewById(R.listingList.imageDeals).getVisibility());
		// The listing image loads on a worker thread, so the test waits until a bitmap 48 pixels
		// wide is in place.
		waitFor(() -> bitmap(row, R.listingList.image).getWidth() == 48);
	}

	@Test
	public void aListingsRowFollowsItsLevelDealAndRating() {
		ListView list = list(search(openTab(LISTING), "e"));
		// Keyword "e" lists the results in server order; the first three rows differ in level,
		// deal and rating.
		View joe = list.getChildAt(0), diner = list.getChildAt(1), cafe = list.getChildAt(2);
		assertEquals(90, bitmap(joe, R.listingList.rateAvg).getWidth());
		assertEquals(60, bitmap(diner, R.listingList.rateAvg).getWidth());
		// For the third row the rating image is the very bitmap used as its background.
		assertSame(bitmap(cafe, R.listingList.rateAvgBackground), bitmap(cafe, R.listingList.rateAvg));
		assertEquals(View.VISIBLE, joe.findViewById(R.listingList.imageDeals).getVisibility());
		// The second row's deal icon is hidden but keeps its space, while the third row drops its
		// image and arrow entirely with GONE.
		assertEquals(View.INVISIBLE, diner.findViewById(R.listingList.imageDeals).getVisibility());
		assertEquals(View.VISIBLE, diner.findViewById(R.listingList.imageNext).getVisibility());
		assertEquals(View.GONE, cafe.findViewById(R.listingList.image).getVisibility());
		assertEquals(View.GONE, cafe.findViewById(R.listingList.imageNext).getVisibility());
	}

	/** No screen uses ListingView: made without a left margin, it draws a listing of the results. */
	@Test
	public void aListingViewWithoutAMarginDrawsAListing() {
		Activity results = search(openTab(LISTING), "pizza");
		// The view is built directly from the first result's Listing, then laid out and drawn onto
		// a bitmap canvas; the test passes if none of this throws.
		ListingView view = new ListingView(results, (Listing) list(results).getAdapter().getItem(0));
		view.layout(0, 0, 480, 100);
		view.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aListingOfLevel70OpensItsDetailAndALowerOneOffersACall() {
		Activity results = search(openTab(LISTING), "e");
		// The first row's listing opens the detail screen and becomes Listing.getCurrentListing.
		Activity detail = row(results, 0);
		assertTrue(detail instanceof DetailListingViewActivity);
		assertEquals("Joe's Pizza", Listing.getCurrentListing().getTitle());
		assertSame(results, back());

		// Row 2 is a lower-level listing, so the results stay on top and a call dialog titled with
		// the listing opens instead of a detail.
		assertSame(results, row(results, 2));
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("Hudson Cafe", shadowOf(call).getTitle());
		assertEquals("518-555-0103", ((Button) call.findViewById(R.listingDialogView.call)).getText().toString());
		// The call button starts ACTION_CALL with a tel: URI of the listing's phone and dismisses
		// the dialog.
		call.findViewById(R.listingDialogView.call).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:518-555-0103", dial.getDataString());
		assertFalse(call.isShowing());

		// The one dialog is reused: it calls the listing tapped last.
		row(results, 4);
		assertSame(call, ShadowDialog.getLatestDialog());
		assertEquals("Lark Street Books", shadowOf(call).getTitle());
		call.findViewById(R.listingDialogView.call).performClick();
		assertEquals("tel:518-555-0105", started().getDataString());
	}

	@Test
	public void theDetailShowsTheListingAndItsButtonsAct() {
		Activity detail = row(search(openTab(LISTING), "pizza"), 0);
		// Every visible text of the detail window in layout order, as texts collects it, from the
		// title down to the description.
		assertEquals("Joe's Pizza\nPizza\n2 reviews\nView check-ins\n12 Lark St, Albany, NY\nView on map\nGet directions\n"
				+ "518-555-0101\njoe@example.com\nhttp://joespizza.example.com\nWrite a review\nCheck in here\n"
				+ "2 for 1 pizza\nDiscount: 50%\n$10.00\nWood-fired pizza &amp; calzones since 1985.\n",
				texts(detail.getWindow().getDecorView()));
		assertEquals(90, bitmap(detail.getWindow().getDecorView(), R.detailListingView.rateAvg).getWidth());
		// The promotion image loads in the background, so the test waits for its bitmap.
		waitFor(() -> bitmap(detail.getWindow().getDecorView(), R.detailListingView.promoImage).getWidth() == 48);

		click(detail, R.detailListingView.phone);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:518-555-0101", call.getDataString());
		click(detail, R.detailListingView.email);
		Intent chooser = started();
		// The mail intent is wrapped in a chooser; the wrapped ACTION_SEND carries the address as
		// a one-element array.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("[joe@example.com]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

		Activity map = click(detail, R.detailListingView.viewOnMap);
		assertTrue(map instanceof MapViewActivity);
		assertEquals("Listing location", text(map, R.mapView.title));
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The map's first overlay holds the single pin, at the listing's latitude in microdegrees:
		// 42.651 gives 42651000.
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(1, pins.size());
		assertEquals(42651000, pins.getItem(0).getPoint().getLatitudeE6());
		assertSame(detail, back());

		click(detail, R.detailListingView.getDirections);
		Intent way = started();
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		// saddr and daddr each hold a coordinate pair printed with nine decimals; daddr is the
		// listing's 42.651, -73.755, the point of the pin.
		assertEquals("http://maps.google.com/maps?saddr=42.652600000,-73.756200000&daddr=42.651000000,-73.755000000",
				way.getDataString());
	}

	@Test
	public void theWebsiteOpensInTheBrowserWhenItsAddressIsValid() {
		// The first hotel's website has no scheme, so checkUrl rejects it: a toast appears and no
		// intent is started.
		Activity detail = row(search(openTab(LISTING), "hotel"), 0);
		click(detail, R.detailListingView.webSite);
		assertEquals("Invalid URL.", toast());
		assertNull(started());
		// Two backs leave the detail and the results, so current() is the category list, where the
		// next search starts.
		back();
		back();

		detail = row(search(current(), "pizza"), 0);
		click(detail, R.detailListingView.webSite);
		Intent open = started();
		// The site opens in the app's BundleBrowser; Robolectric only records the intent, so the
		// browser is built from it here.
		assertEquals(BundleBrowser.class.getName(), open.getComponent().getClassName());
		BundleBrowser browser = Robolectric.buildActivity(BundleBrowser.class, open).setup().get();
		WebView web = (WebView) browser.findViewById(R.bundleBrowserView.webview);
		assertEquals("http://joespizza.example.com", shadowOf(web).getLastLoadedUrl());
		// The client keeps links inside the WebView: it loads the URL itself and returns true.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://joespizza.example.com/menu"));
		assertEquals("http://joespizza.example.com/menu", shadowOf(web).getLastLoadedUrl());
		// Two history entries make back possible and forward not; onPageFinished then sets the
		// buttons to match and hides the progress bar.
		shadowOf(web).pushEntryToHistory("http://joespizza.example.com");
		shadowOf(web).pushEntryToHistory("http://joespizza.example.com/menu");
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertEquals(View.INVISIBLE, browser.findViewById(R.bundleBrowserView.progressBar).getVisibility());
		assertTrue(browser.findViewById(R.bundleBrowserView.btnPrevious).isEnabled());
		assertFalse(browser.findViewById(R.bundleBrowserView.btnNext).isEnabled());

		browser.findViewById(R.bundleBrowserView.btnPrevious).performClick();
		// After going back, onPageFinished is what enables Next, since a forward entry now exists.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(browser.findViewById(R.bundleBrowserView.btnNext).isEnabled());
		browser.findViewById(R.bundleBrowserView.btnNext).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		browser.findViewById(R.bundleBrowserView.btnRefresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Open external hands the current URL to another app through ACTION_VIEW.
		browser.findViewById(R.bundleBrowserView.btnOpenExternal).performClick();
		Intent outside = started();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(web.getUrl(), outside.getDataString());
	}

	@Test
	public void theReviewsListAndOneReviewWhole() {
		Activity detail = row(search(openTab(LISTING), "pizza"), 0);
		Activity reviews = click(detail, R.detailListingView.review);
		assertTrue(reviews instanceof ReviewsViewActivity);
		// The reviews request carries the listing's id, 1.
		assertEquals("1", params("reviews/getreviews").get("item_id"));
		// Each review shows a by-line, a title and its text under the screen's title.
		assertEquals("Reviews\nBy Bob Stone on 01/12/2025 19:00:00\nGood\nA bit slow on Fridays.\n"
				+ "By Ann Lee on 01/10/2025 12:30:00\nGreat crust\nBest pizza in Albany.\n",
				texts(reviews.getWindow().getDecorView()));
		// The first review's star images: four of the five use the full-star drawable.
		assertEquals(4, fullStars(list(reviews).getChildAt(0), R.reviewsList.start1, R.reviewsList.start2,
				R.reviewsList.start3, R.reviewsList.start4, R.reviewsList.start5));

		Activity review = row(reviews, 0);
		assertTrue(review instanceof DetailReviewViewActivity);
		assertEquals("Joe's Pizza\nGood\nA bit slow on Fridays.\n", texts(review.getWindow().getDecorView()));
		assertEquals(4, fullStars(review.getWindow().getDecorView(), R.detailReview.start1, R.detailReview.start2,
				R.detailReview.start3, R.detailReview.start4, R.detailReview.start5));
		// Mend: back there goes back in the group.
		assertSame(reviews, back());
		// Back must stop inside the group; reaching Main would finish the whole tab host.
		assertFalse(main.isFinishing());
	}

	@Test
	public void theCheckInsList() {
		Activity detail = row(search(openTab(LISTING), "pizza"), 0);
		Activity checkins = click(detail, R.detailListingView.viewCheckIns);
		assertTrue(checkins instanceof CheckinsViewActivity);
		// The check-ins request carries the listing's id, just as the reviews request does.
		assertEquals("1", params("checkin/getcheckins").get("item_id"));
		assertEquals("Check-Ins\nBob Stone\n01/11/2025 13:15:00\nI've been here\nAnn Lee\n01/10/2025 12:00:00\nTry the calzone\n",
				texts(checkins.getWindow().getDecorView()));
		View first = list(checkins).getChildAt(0);
		// The avatar may still be null while it loads, so the condition checks for null before
		// reading the width.
		waitFor(() -> bitmap(first, R.checkinsList.image) != null && bitmap(first, R.checkinsList.image).getWidth() == 48);
	}

	@Test
	public void aListingWithoutReviewsOrCheckInsStaysOnItsDetail() {
		// The listing matched by "clinic" has no reviews and no check-ins, and its detail hides
		// the next arrow.
		Activity detail = row(search(openTab(LISTING), "clinic"), 0);
		assertEquals("0 review", text(detail, R.detailListingView.reviewAmount));
		assertEquals(View.GONE, detail.findViewById(R.detailListingView.next).getVisibility());
		// With no reviews the button neither opens a screen nor asks the server; check-ins are
		// still requested, come back empty and end in a toast.
		assertSame(detail, click(detail, R.detailListingView.review));
		assertNull(params("reviews/getreviews"));
		assertSame(detail, click(detail, R.detailListingView.viewCheckIns));
		assertEquals("7", params("checkin/getcheckins").get("item_id"));
		assertEquals("No results found.", toast());
	}

	@Test
	public void failedOrEmptyLoadsTellSoAndLeave() {
		Activity cats = openTab(LISTING);
		// "zzz" matches nothing, so a toast appears and the category list stays on top.
		assertSame(cats, search(cats, "zzz"));
		assertEquals("No results found.", toast());

		// With the server stopped the request fails; the app shows a toast, and Main's tab host is
		// back on tab 0.
		DirectoryServer.stop();
		search(cats, "pizza");
		assertEquals("Problem loading data.", toast());
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	private static Map<String, String> params(String path) {
		// The server keys what it recorded by path with the .php suffix; null means that path was
		// never requested.
		return DirectoryServer.lastParams(path + ".php");
	}

	private static ListView list(Activity screen) {
		// Category screens and results screens use different list ids, and the category id is
		// tried first.
		View v = screen.findViewById(R.categoryListView.listview);
		return (ListView) (v != null ? v : screen.findViewById(R.listView.listview));
	}

	private static String rows(Activity screen) {
		return texts(list(screen));
	}

	private Activity row(Activity screen, int position) {
		// The shadow invokes the list's item click listener for that position, as a tap would.
		shadowOf(list(screen)).performItemClick(position);
		settle();
		return current();
	}

	/** Opens the Sort by letters and, unless item is -1, picks one. */
	private static AlertDialog sortBy(Activity screen, int item) {
		screen.findViewById(R.categoryListView.btnSort).performClick();
		// The latest AlertDialog is the one the sort button has just opened.
		AlertDialog letters = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) {
			shadowOf(letters).clickOnItem(item);
			settle();
		}
		return letters;
	}

	private Activity search(Activity categories, String keyword) {
		click(categories, R.categoryListView.btnSearch);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.searchDialog.txtKeyword)).setText(keyword);
		// The keyword is put in the dialog's field first; the dialog's own search button then
		// submits it.
		dialog.findViewById(R.searchDialog.btnSearch).performClick();
		settle();
		return current();
	}

	/** Moves the d-pad selection (keys 20 down, 23 centre) past the last row and presses it. */
	private Activity pressThrough(Activity screen) {
		ListView list = list(screen);
		list.requestFocus();
		// Seven downs would reach the pagination row below the five data rows if that row could be
		// selected; 23 then presses whatever is selected.
		for (int key : new int[] { 20, 20, 20, 20, 20, 20, 20, 23 }) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		settle();
		return current();
	}

	private static Bitmap bitmap(View parent, int id) {
		Object d = ((ImageView) parent.findViewById(id)).getDrawable();
		// Returns null when the view has no drawable or a drawable that is not a bitmap, which the
		// waitFor conditions allow for.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static int fullStars(View parent, int... ids) {
		int full = 0;
		for (int id : ids)
			if (shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_full)
				full++;
		return full;
	}
}
