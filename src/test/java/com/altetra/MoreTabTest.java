/*
 * Drives the More tab through its events, articles, classifieds, about and contact screens against
 * the DirectoryServer stub, and checks what each screen shows and which intents it starts. Each
 * test opens a category list with more(), then taps rows with row(). row() fills the Robolectric
 * list, clicks the item, settles and returns whichever activity is now current, so a tap that
 * opens nothing returns the same screen. Intents that leave the app are popped one at a time from
 * the application shadow by next() and hosted(), so assertions must follow the order of the
 * clicks. Tests that edit DirectoryServer.records do so before navigating, so the stub sends the
 * edited values when the screen asks.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.altetra.activity.AboutViewActivity;
import com.altetra.activity.ArticlesViewActivity;
import com.altetra.activity.CategoryListViewActivity;
import com.altetra.activity.ClassifiedsViewActivity;
import com.altetra.activity.ContactViewActivity;
import com.altetra.activity.DetailArticlesViewActivity;
import com.altetra.activity.DetailClassifiedsViewActivity;
import com.altetra.activity.DetailEventsViewActivity;
import com.altetra.activity.EventsViewActivity;
import com.altetra.activity.MoreViewActivity;
import com.altetra.stub.server.DirectoryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends AppDriver {

	@Test
	public void eventsBrowseListAndOpenWithMapCallAndMail() {
		Activity cats = more(R.moreView.btnEvents);
		assertTrue(cats instanceof CategoryListViewActivity);
		assertEquals("Events", text(cats, R.categoryListView.title));
		assertEquals("0", DirectoryServer.lastParams("event/maindatatree.php").get("catid"));
		// texts() ends every text with a newline, as the expected strings show, so one string
		// checks both the number of rows and their order.
		assertEquals("Concerts\nFestivals\nSports\n", texts(list(cats, R.categoryListView.listview)));

		Activity events = row(cats, R.categoryListView.listview, 0);
		assertTrue(events instanceof EventsViewActivity);
		assertEquals("Concerts", text(events, R.listView.title));
		// Tapping row 0 sends that category's id, 40 in the stub data, as category_id of the
		// results request.
		assertEquals("40", DirectoryServer.lastParams("event/resultsdatatree.php").get("category_id"));
		View row = list(events, R.listView.listview).getChildAt(0);
		assertEquals("Jazz in the Park\nWashington Park, Albany, NY, 12210\n07/04/2030 - 07/06/2030\nPhone: 518-555-0201\n",
				texts(row));
		// Only the end of the image tag is compared, so any prefix the app puts before the path
		// does not affect the check.
		assertImage(row.findViewById(R.eventsList.image), "/img/event1.png");

		Activity detail = row(events, R.listView.listview, 0);
		assertTrue(detail instanceof DetailEventsViewActivity);
		assertEquals("Jazz in the Park", text(detail, R.detailEventsView.title));
		assertImage(detail.findViewById(R.detailEventsView.promoImage), "/img/event1.png");
		assertEquals("Three nights of jazz.", text(detail, R.detailEventsView.summary));
		assertEquals("Free concerts every evening.", text(detail, R.detailEventsView.description));
		assertEquals("Washington Park, Albany, NY", text(detail, R.detailEventsView.address));
		assertEquals("518-555-0201", text(detail, R.detailEventsView.phone));
		assertEquals("jazz@example.com", text(detail, R.detailEventsView.email));
		// This helper uses up three started intents in a fixed order: the map view, then the call,
		// then the mail chooser.
		assertMapCallAndMail(detail, R.detailEventsView.viewOnMap, "Washington Park, Albany, NY", R.detailEventsView.phone,
				"518-555-0201", R.detailEventsView.email, "jazz@example.com");

		// back() returns the activity that is current afterwards, which here is the list the
		// detail was opened from.
		assertTrue(back() instanceof EventsViewActivity);
	}

	/** Mend: an address with a number sign reaches the map app whole, not cut at the sign. */
	@Test
	public void anEventAddressWithANumberSignReachesTheMapWhole() {
		DirectoryServer.records("event").get(0).put("address", "Pavilion #2, Washington Park, Albany, NY");
		Activity detail = row(row(more(R.moreView.btnEvents), R.categoryListView.listview, 0), R.listView.listview, 0);
		// mapQuery rebuilds the URI from its scheme and scheme-specific part, and Uri puts
		// everything after a bare '#' into the fragment. This check therefore passes only if the
		// sign reaches the URI encoded.
		assertEquals("geo:0,0?q=Pavilion #2, Washington Park, Albany, NY", mapQuery(detail, R.detailEventsView.viewOnMap));
	}

	@Test
	public void articlesBrowseListAndOpen() {
		Activity cats = more(R.moreView.btnArticles);
		assertEquals("Articles", text(cats, R.categoryListView.title));
		assertEquals("Food and Drink\nNews\nTravel\n", texts(list(cats, R.categoryListView.listview)));

		// Row 1 is the second category; its results request must carry category_id 50.
		Activity articles = row(cats, R.categoryListView.listview, 1);
		assertTrue(articles instanceof ArticlesViewActivity);
		assertEquals("50", DirectoryServer.lastParams("article/resultsdatatree.php").get("category_id"));
		View row = list(articles, R.listView.listview).getChildAt(0);
		assertEquals("New Park Opens Downtown\nBy Lisa Grant\n2 reviews\n", texts(row));
		// The rating is checked through the width of the filled-star bitmap, so any change in the
		// rating or the star scale shows up as a different number.
		assertEquals(80, width(row.findViewById(R.articlesList.rateAvg)));
		assertImage(row.findViewById(R.articlesList.image), "/img/article1.png");

		Activity detail = row(articles, R.listView.listview, 0);
		assertTrue(detail instanceof DetailArticlesViewActivity);
		assertEquals("New Park Opens Downtown", text(detail, R.detailArticlesView.title));
		assertEquals("By Lisa Grant", text(detail, R.detailArticlesView.author));
		assertEquals("The city opened a new park.", text(detail, R.detailArticlesView.articleAbstract));
		assertEquals("2 reviews", text(detail, R.detailArticlesView.reviewAmount));
		assertEquals(80, width(detail.findViewById(R.detailArticlesView.rateAvg)));
		assertImage(detail.findViewById(R.detailArticlesView.promoImage), "/img/article1.png");
		// The article body is loaded into a WebView through loadDataWithBaseURL, and the shadow
		// keeps the data of the last call so that the generated HTML can be searched.
		String page = shadowOf((WebView) detail.findViewById(R.detailArticlesView.content)).getLastLoadDataWithBaseURL().data;
		// The page is passed as the message, so a failure prints the whole HTML. The match stops
		// at "<img src=" so the image URL itself is not pinned.
		assertTrue(page, page.contains("<body><h1>New park</h1><p>Open from 6am to 10pm.</p><img src="));
	}

	@Test
	public void classifiedsBrowseListWithPriceAndOpen() {
		Activity cats = more(R.moreView.btnClassifieds);
		assertEquals("Classifieds", text(cats, R.categoryListView.title));
		assertEquals("For Sale\nJobs\nReal Estate\n", texts(list(cats, R.categoryListView.listview)));

		Activity classifieds = row(cats, R.categoryListView.listview, 0);
		assertTrue(classifieds instanceof ClassifiedsViewActivity);
		assertEquals("60", DirectoryServer.lastParams("classified/resultsdatatree.php").get("category_id"));
		View row = list(classifieds, R.listView.listview).getChildAt(0);
		assertEquals("Used Bicycle\n5 Lark St, Albany, NY, 12207\nPrice:$150.00\nPhone: 518-555-0301\n", texts(row));
		assertImage(row.findViewById(R.classifiedsList.image), "/img/classified1.png");

		Activity detail = row(classifieds, R.listView.listview, 0);
		assertTrue(detail instanceof DetailClassifiedsViewActivity);
		assertEquals("Used Bicycle", text(detail, R.detailClassifiedsView.title));
		assertImage(detail.findViewById(R.detailClassifiedsView.promoImage), "/img/classified1.png");
		assertEquals("$150.00", text(detail, R.detailClassifiedsView.price));
		assertEquals("Road bike, 54 cm.", text(detail, R.detailClassifiedsView.summary));
		assertEquals("Good condition.", text(detail, R.detailClassifiedsView.description));
		assertEquals("5 Lark St, Albany, NY", text(detail, R.detailClassifiedsView.address));
		assertMapCallAndMail(detail, R.detailClassifiedsView.viewOnMap, "5 Lark St, Albany, NY",
				R.detailClassifiedsView.phone, "518-555-0301", R.detailClassifiedsView.email, "bike@example.com");
	}

	@Test
	public void aboutOpensAndOkCloses() {
		openTab(MORE);
		// About is started as its own activity, so hosted() takes the started intent, checks its
		// target class and builds the screen from it.
		click(current(), R.moreView.btnAbout);
		Activity about = hosted(AboutViewActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.app_copyright)));
		about.findViewById(R.aboutActivity.btnOK).performClick();
		// isFinishing becomes true once the OK button has called finish, even though Robolectric
		// does not destroy the activity here.
		assertTrue(about.isFinishing());
	}

	@Test
	public void contactShowsTheCompanyCallsMailsAndOkCloses() {
		openTab(MORE);
		click(current(), R.moreView.btnContact);
		Activity contact = hosted(ContactViewActivity.class);
		assertTrue(texts(contact.getWindow().getDecorView()).contains(
				"Toll free\n1-800-555-0199\nPhone\n555-0100\nFax\n555-0101\nE-mail\ncontact@example.com\n"));
		contact.findViewById(R.contactActivity.tel).performClick();
		// Each click starts exactly one intent, and next() takes intents in the order they were
		// started, so a missing or extra intent fails the next check.
		assertEquals("tel:555-0100", next(Intent.ACTION_CALL).getDataString());
		contact.findViewById(R.contactActivity.tollFree).performClick();
		assertEquals("tel:1-800-555-0199", next(Intent.ACTION_CALL).getDataString());
		contact.findViewById(R.contactActivity.email).performClick();
		// The mail button starts a chooser whose EXTRA_INTENT holds the real send intent, with the
		// address as the first entry of EXTRA_EMAIL.
		Intent chooser = next(Intent.ACTION_CHOOSER);
		assertEquals("Select mail application", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals("contact@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		contact.findViewById(R.contactActivity.btnOK).performClick();
		assertTrue(contact.isFinishing());
	}

	/** Below level 50 a row shows no image and a tap opens nothing; a price of 0 is not shown. */
	@Test
	public void belowLevel50EventsAndClassifiedsShowNoImageAndDoNotOpen() {
		Activity events = row(more(R.moreView.btnEvents), R.categoryListView.listview, 1);
		View row = list(events, R.listView.listview).getChildAt(0);
		assertEquals("Tulip Festival\nWashington Park, Albany, NY, 12210\n05/10/2030 - 05/12/2030\nPhone: 518-555-0202\n",
				texts(row));
		assertEquals(View.GONE, row.findViewById(R.eventsList.image).getVisibility());
		// row() returns current(), so getting the same list back proves that tapping a row below
		// level 50 started nothing.
		assertSame(events, row(events, R.listView.listview, 0));

		home();
		Activity classifieds = row(more(R.moreView.btnClassifieds), R.categoryListView.listview, 1);
		row = list(classifieds, R.listView.listview).getChildAt(0);
		// This classified has no price line because its price is 0.
		assertEquals("Line Cook Wanted\n12 Lark St, Albany, NY, 12207\nPhone: 518-555-0302\n", texts(row));
		assertEquals(View.GONE, row.findViewById(R.classifiedsList.image).getVisibility());
		assertSame(classifieds, row(classifieds, R.listView.listview, 0));
	}

	/** Reviews: 0 and 1 are "review"; no rating shows the empty stars; an article without an image hides it. */
	@Test
	public void articleRowsCountReviewsAndShowEmptyStarsWithoutRating() {
		// Every article is put into category 50, so a single list holds rows with two, one and
		// zero reviews.
		DirectoryServer.records("article").forEach(a -> a.put("_cats", "50"));
		Activity articles = row(more(R.moreView.btnArticles), R.categoryListView.listview, 1);
		ListView list = list(articles, R.listView.listview);
		assertEquals("The Best Pizza in Town\nBy Tom Hill\n1 review\n", texts(list.getChildAt(1)));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.articlesList.image).getVisibility());
		View row = list.getChildAt(2);
		assertEquals("A Weekend in Toronto\nBy Ana Silva\n0 review\n", texts(row));
		// assertSame compares object identity: with no rating, the filled-star view must hold the
		// very bitmap of the empty-star background, not a copy of it.
		assertSame(bitmap(row.findViewById(R.articlesList.rateAvgBackground)), bitmap(row.findViewById(R.articlesList.rateAvg)));

		Activity detail = row(articles, R.listView.listview, 2);
		assertEquals("0 review", text(detail, R.detailArticlesView.reviewAmount));
		assertSame(bitmap(detail.findViewById(R.detailArticlesView.rateAvgBackground)),
				bitmap(detail.findViewById(R.detailArticlesView.rateAvg)));
	}

	/** Empty fields hide their rows (no address also hides "view on map"); a price of 0 hides the price row. */
	@Test
	public void detailsHideTheRowsOfEmptyFields() {
		// records returns the stub's live maps, so put changes what the server sends on the next
		// request.
		Map<String, String> event = DirectoryServer.records("event").get(0);
		event.put("address", "");
		event.put("email", "");
		event.put("description", "");
		Activity detail = row(row(more(R.moreView.btnEvents), R.categoryListView.listview, 0), R.listView.listview, 0);
		// Each emptied field must hide both its layout and its icon, and an empty address also
		// hides the map row.
		for (int id : new int[] { R.detailEventsView.layoutAddress, R.detailEventsView.imageAddress,
				R.detailEventsView.layoutViewOnMap, R.detailEventsView.imageViewOnMap, R.detailEventsView.layoutEmail,
				R.detailEventsView.imageEmail, R.detailEventsView.layoutDescription, R.detailEventsView.imageDescription })
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		// The phone was left as it was, so its row staying visible shows that hiding happens field
		// by field.
		assertEquals(View.VISIBLE, detail.findViewById(R.detailEventsView.layoutPhone).getVisibility());

		// home() steps back to the More menu so that the next more() starts from there.
		home();
		Map<String, String> classified = DirectoryServer.records("classified").get(0);
		classified.put("price", "0");
		classified.put("phone", "");
		// Price "0" is treated like an empty field and hides the price row.
		detail = row(row(more(R.moreView.btnClassifieds), R.categoryListView.listview, 0), R.listView.listview, 0);
		for (int id : new int[] { R.detailClassifiedsView.layoutPrice, R.detailClassifiedsView.imagePrice,
				R.detailClassifiedsView.layoutPhone, R.detailClassifiedsView.imagePhone })
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.detailClassifiedsView.layoutEmail).getVisibility());
	}

	/** A category without items says so and goes back to the categories. */
	@Test
	public void anEmptyCategorySaysSoAndGoesBack() {
		// Removing every event whose _cats is 41 leaves the second category with no items.
		DirectoryServer.records("event").removeIf(e -> e.get("_cats").equals("41"));
		Activity cats = more(R.moreView.btnEvents);
		assertSame(cats, row(cats, R.categoryListView.listview, 1));
		assertEquals("41", DirectoryServer.lastParams("event/resultsdatatree.php").get("category_id"));
		assertEquals("No results found.", toast());
	}

	private Activity more(int button) {
		openTab(MORE);
		// The activity that is current after the click is returned, which is the screen the button
		// opened.
		return click(current(), button);
	}

	private void home() {
		// Calls back() until the More menu is current, so it must only be called while that menu
		// is somewhere below on the stack.
		while (!(current() instanceof MoreViewActivity))
			back();
	}

	private static ListView list(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// populateItems makes the shadow build the row views, so getChildAt and texts can see rows
		// without a layout pass.
		shadowOf(list).populateItems();
		return list;
	}

	private Activity row(Activity screen, int id, int position) {
		shadowOf(list(screen, id)).performItemClick(position);
		// settle() lets posted work and the stub's reply run before current() is read.
		settle();
		return current();
	}

	/** A screen that More starts on its own, as the system would host it. */
	private static Activity hosted(Class<? extends Activity> clazz) {
		// getNextStartedActivity removes the intent from the queue, so each started intent can be
		// checked only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, so its views and
		// listeners are ready to click.
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	private static Intent next(String action) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	private static void assertImage(View image, String path) {
		assertEquals(View.VISIBLE, image.getVisibility());
		// The tag is also the message, so a failure shows the value that was actually set.
		assertTrue(String.valueOf(image.getTag()), String.valueOf(image.getTag()).endsWith(path));
	}

	private static void assertMapCallAndMail(Activity detail, int map, String address, int phone, String number, int email,
			String mail) {
		assertEquals("geo:0,0?q=" + address, mapQuery(detail, map));
		detail.findViewById(phone).performClick();
		assertEquals("tel:" + number, next(Intent.ACTION_CALL).getDataString());
		detail.findViewById(email).performClick();
		// getParcelableExtra is generic, so the chooser's inner intent is assigned to Intent
		// without a cast.
		Intent send = next(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(mail, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** The place that a detail's "view on map" asks the map app for, as the map app reads it. */
	private static String mapQuery(Activity detail, int map) {
		detail.findViewById(map).performClick();
		Uri geo = next(Intent.ACTION_VIEW).getData();
		// For example, a bare "q=A #2" would come back as "geo:0,0?q=A " because the rest becomes
		// the fragment.
		return geo.getScheme() + ":" + geo.getSchemeSpecificPart();
	}

	private static Bitmap bitmap(View image) {
		// Fails with ClassCastException unless the view is an ImageView holding a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	private static int width(View image) {
		return bitmap(image).getWidth();
	}
}
