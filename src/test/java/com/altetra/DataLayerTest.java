/*
 * Tests the data layer without any screen. GenericParser and GenericParserCategory turn XML
 * answers into model objects. SettingLogic and LoginLogic store the settings and the account
 * through the app's content providers. MakeCheckIn and HttpPostRequest post forms to
 * DirectoryServer, which the inherited AppDriver hooks start and stop around each test. The parser
 * tests feed XML built in memory, while the provider tests go through the application's
 * ContentResolver and count rows to show that a second save replaces data rather than adding to
 * it.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import com.altetra.logic.LoginLogic;
import com.altetra.logic.MakeCheckIn;
import com.altetra.logic.SettingLogic;
import com.altetra.model.Account;
import com.altetra.model.Category;
import com.altetra.model.City;
import com.altetra.model.Country;
import com.altetra.model.Listing;
import com.altetra.model.NearBy;
import com.altetra.model.Review;
import com.altetra.model.Setting;
import com.altetra.model.State;
import com.altetra.parser.GenericParser;
import com.altetra.parser.GenericParserCategory;
import com.altetra.provider.CitiesProvider;
import com.altetra.provider.CountriesProvider;
import com.altetra.provider.SettingsProvider;
import com.altetra.provider.StatesProvider;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.util.HttpPostRequest;
import com.altetra.util.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Parser, providers, SettingLogic/LoginLogic and the POST client, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppDriver {

	/**
	 * parse appends the closing root tag, so a test body is just the bare elements that sit under
	 * one root.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>";

	private static <H extends DefaultHandler> H parse(H parser, String body) throws Exception {
		// Xml.parse pushes SAX events into the handler, which keeps what it read; handing back the
		// same handler lets a test build it and query it in one expression.
		Xml.parse(new ByteArrayInputStream((HEAD + body + "</root>").getBytes(StandardCharsets.UTF_8)),
				Xml.Encoding.UTF_8, parser);
		return parser;
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static int rows(Uri uri) {
		// Queries every row with no projection or filter; only the count is used, and the cursor
		// is closed so none stays open between checks.
		Cursor c = resolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void listAnswerGivesHeaderAndTypedRecords() throws Exception {
		// The parser gets the canonical class name of the model it should build for each item
		// element.
		GenericParser<Listing> p = parse(new GenericParser<Listing>(Listing.class.getCanonicalName()),
				"<numberOfPages>3</numberOfPages><actualPage>2</actualPage>"
				+ "<latitude>42.6526</latitude><longitude>-73.7562</longitude>"
				+ "<item><listingID>9000000001</listingID><listingTitle>Café &amp; Bar</listingTitle>"
				+ "<description><![CDATA[<b>Open</b> late]]> &lt;i&gt;daily</description><level>70</level>"
				+ "<hasDetail>1</hasDetail><rateAvg>3.5</rateAvg><reviewAmount>4</reviewAmount>"
				+ "<latitude>42.65</latitude><longitude>-73.75</longitude><promotionID></promotionID>"
				+ "<promotionStart>2011-05-02</promotionStart><promotionEnd>2011-05-09 18:30:00</promotionEnd>"
				+ "<unknownTag>x</unknownTag></item>"
				+ "<item><listingID>2</listingID><listingTitle></listingTitle><hasDetail>false</hasDetail></item>");
		// Header elements outside any item set the page count, the current page and the
		// coordinates; latitude and longitude inside an item go to that listing instead.
		assertEquals(3, p.getNumberOfPages());
		assertEquals(2, p.getActualPage());
		assertEquals(42.6526, p.getLatitude(), 0);
		assertEquals(-73.7562, p.getLongitude(), 0);
		// The unknown tag in the first item is ignored instead of failing the parse, so both items
		// come out.
		assertEquals(2, p.getObjects().size());
		Listing l = p.getObject(0);
		// 9000000001 is beyond int range, so the id has to be held as a long.
		assertEquals(9000000001L, l.getId());
		assertEquals("Café & Bar", l.getTitle());
		// Entities are decoded and CDATA is kept literally, and the chunks of one element are
		// joined: the CDATA "<b>Open</b> late" plus the escaped " <i>daily" give the expected
		// text.
		assertEquals("<b>Open</b> late <i>daily", l.getDescription());
		assertEquals(70, l.getLevel());
		assertTrue(l.hasDetail());
		assertEquals(3.5, l.getRateAvg(), 0);
		assertEquals(4, l.getReviewAmount());
		assertEquals(42.65, l.getLatitude(), 0);
		assertEquals(-73.75, l.getLongitude(), 0);
		// An empty promotionID reads as 0.
		assertEquals(0, l.getPromotionId());
		// Dates are accepted both as a bare date and as a date with a time; each is compared with
		// SimpleDateFormat in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2011-05-02"), l.getPromotionStart());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2011-05-09 18:30:00"), l.getPromotionEnd());
		Listing bare = p.getObject(1);
		// The second item has only three tags; the missing fields keep their defaults, such as 0
		// for the coordinates.
		assertEquals(2, bare.getId());
		assertEquals("", bare.getTitle());
		// hasDetail reads true from "1" and false from "false".
		assertFalse(bare.hasDetail());
		assertEquals(0, bare.getLatitude(), 0);
	}

	@Test
	public void singleRecordAndEmptyAnswer() throws Exception {
		GenericParser<Review> p = parse(new GenericParser<Review>(Review.class.getCanonicalName()),
				"<item><id>7</id><review_title>Nice</review_title><rating>4.5</rating>"
				+ "<added>2011-06-01 21:15:00</added><review_id>8</review_id></item>");
		assertEquals(1, p.getObjects().size());
		Review r = p.getObject(0);
		// The item holds both id (7) and review_id (8), and the review's id comes from review_id.
		assertEquals(8, r.getId());
		assertEquals("Nice", r.getTitle());
		assertEquals(4.5f, r.getRating(), 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2011-06-01 21:15:00"), r.getAdded());
		// With no page header the page counters stay at 0.
		assertEquals(0, p.getNumberOfPages());
		assertEquals(0, p.getActualPage());

		// Login, WebSettingLogic and the others take an exception from getObject(0) as "no answer".
		GenericParser<Account> none = parse(new GenericParser<Account>(Account.class.getCanonicalName()), "");
		assertTrue(none.getObjects().isEmpty());
		// An empty answer gives an empty list rather than null, and getObject(0) throws rather
		// than returning null.
		assertThrows(IndexOutOfBoundsException.class, () -> none.getObject(0));
	}

	@Test
	public void categoryParserReadsTheModulesNames() throws Exception {
		// One body carries the tags of both modules; the second constructor argument chooses which
		// tags map to id and name.
		String body = "<numberOfPages>2</numberOfPages><actualPage>1</actualPage><item><eventId>5</eventId>"
				+ "<listingID>6</listingID><title>Music</title><listingTitle>Food</listingTitle>"
				+ "<subCat>3</subCat><rootCat>1</rootCat></item>";
		GenericParserCategory<Category> listing = parse(
				new GenericParserCategory<Category>(Category.class.getCanonicalName(), "listing"), body);
		assertTrue(listing.getObjects() instanceof ArrayList);
		assertEquals(2, listing.getNumberOfPages());
		assertEquals(1, listing.getActualPage());
		Category c = listing.getObject(0);
		assertEquals(6, c.getId());
		assertEquals("Food", c.getName());
		assertEquals(3, c.getSubCat());
		assertEquals(1, c.getRootCat());

		// The event module reads eventId and title and leaves subCat and rootCat at 0, although
		// the body contains both.
		Category e = parse(new GenericParserCategory<Category>(Category.class.getCanonicalName(), "event"), body)
				.getObject(0);
		assertEquals(5, e.getId());
		assertEquals("Music", e.getName());
		assertEquals(0, e.getSubCat());
		assertEquals(0, e.getRootCat());
	}

	/**
	 * Builds a city with its state and country linked, the shape SettingLogic spreads over its
	 * city, state and country providers.
	 */
	private static City city(int id, String name, int stateId, String state, String abbr, int countryId,
			String country) {
		Country co = new Country();
		co.setId(countryId);
		co.setName(country);
		State st = new State();
		st.setId(stateId);
		st.setName(state);
		st.setAbbreviation(abbr);
		st.setCountry(co);
		City ci = new City();
		ci.setId(id);
		ci.setName(name);
		ci.setState(st);
		return ci;
	}

	@Test
	public void settingsSaveAndReadBackReplacingTheLocation() {
		SettingLogic logic = new SettingLogic(resolver());
		Setting s = logic.getSetting();
		// A fresh database gives defaults: row id 1, NearBy.ME, distance 2, an empty zip code and
		// no city.
		assertEquals(1, s.getId());
		assertEquals(NearBy.ME, s.getNearBy());
		assertEquals(2, s.getDistance());
		assertEquals("", s.getZipCode());
		assertNull(s.getCity());

		s.setNearBy(NearBy.LOCATION);
		s.setDistance(10);
		s.setZipCode("12207");
		s.setPushDeals(1);
		s.setCity(city(100, "Albany", 10, "New York", "NY", 1, "United States"));
		logic.save(s);
		// A second save with another city must replace the stored location rather than add a row;
		// the counts below expect one row in each provider.
		s.setCity(city(200, "Boston", 20, "Massachusetts", "MA", 2, "USA"));
		logic.save(s);

		Setting read = logic.getSetting();
		assertEquals(NearBy.LOCATION, read.getNearBy());
		assertEquals(10, read.getDistance());
		assertEquals("12207", read.getZipCode());
		assertEquals(1, read.getPushDeals());
		assertEquals(200, read.getCity().getId());
		// The label joins the city name and the state abbreviation: "Boston" and "MA" give
		// "Boston, MA".
		assertEquals("Boston, MA", read.getLocationLabel());
		assertEquals("Massachusetts", read.getCity().getState().getName());
		assertEquals(20, read.getCity().getState().getId());
		assertEquals(2, read.getCity().getState().getCountry().getId());
		assertEquals("USA", read.getCity().getState().getCountry().getName());
		for (Uri uri : new Uri[] { SettingsProvider.CONTENT_URI, CitiesProvider.CONTENT_URI,
				StatesProvider.CONTENT_URI, CountriesProvider.CONTENT_URI })
			assertEquals(uri.toString(), 1, rows(uri));

		// With no row to update, save inserts one.
		resolver().delete(SettingsProvider.CONTENT_URI, null, null);
		s.setDistance(5);
		s.setCity(null);
		logic.save(s);
		read = logic.getSetting();
		assertEquals(5, read.getDistance());
		// A null city is stored as no city and reads back as null, while the settings row is
		// inserted again, once.
		assertNull(read.getCity());
		assertEquals(1, rows(SettingsProvider.CONTENT_URI));
	}

	@Test
	public void aCityStoredWithoutAStateIsReadBack() {
		SettingLogic logic = new SettingLogic(resolver());
		Setting s = logic.getSetting();
		City albany = new City();
		albany.setId(100);
		albany.setName("Albany");
		s.setCity(albany);
		logic.save(s);
		// With no state the label is the bare city name, with no comma after it.
		assertEquals("Albany", logic.getSetting().getLocationLabel());
	}

	@Test
	public void loginAccountSavedUpdatedReadAndDeleted() {
		LoginLogic logic = new LoginLogic(resolver());
		// Nothing is stored at first, so getAccount returns null rather than an empty account.
		assertNull(logic.getAccount());
		Account a = new Account();
		a.setId(1);
		a.setUserName("ann@example.com");
		a.setName("Ann");
		a.setFirstName("Ann");
		a.setLastName("Lee");
		a.setEmail("ann@example.com");
		a.setLocation("Albany, NY");
		a.setIp("127.0.0.1");
		logic.save(a);
		a.setName("Ann Lee");
		// A second save with the same id updates the stored account in place; the read below sees
		// the new name.
		logic.save(a);

		Account read = logic.getAccount();
		assertEquals(1, read.getId());
		assertEquals("ann@example.com", read.getUserName());
		assertEquals("Ann Lee", read.getName());
		assertEquals("Ann", read.getFirstName());
		assertEquals("Lee", read.getLastName());
		assertEquals("ann@example.com", read.getEmail());
		assertEquals("Albany, NY", read.getLocation());
		assertEquals("127.0.0.1", read.getIp());
		// delete returns the number of rows removed, one for the single stored account.
		assertEquals(1, logic.delete());
		assertNull(logic.getAccount());
	}

	@Test
	public void postSendsTheFormAndFailsOnAnErrorAnswer() {
		// Make posts the check-in form and returns true on success; the tip mixes &, :, % and = to
		// show the form encoding survives the round trip unchanged.
		assertTrue(new MakeCheckIn(4, 1, "Café & bar: 100% = fine", "Ann Lee",
				RuntimeEnvironment.getApplication()).Make());
		// lastParams returns what the server decoded from the latest request to that path.
		Map<String, String> got = DirectoryServer.lastParams("checkin/checkinadd.php");
		assertEquals("4", got.get("item_id"));
		assertEquals("1", got.get("member_id"));
		assertEquals("Café & bar: 100% = fine", got.get("quick_tip"));
		assertEquals("Ann Lee", got.get("checkin_name"));
		// The server also records the check-in, and it is the last one in its list.
		assertEquals("Café & bar: 100% = fine", DirectoryServer.checkins()
				.get(DirectoryServer.checkins().size() - 1).get("quick_tip"));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("a", "b"));
		// The server has no answer for this path, and the HttpPostRequest constructor itself
		// throws IOException on that error answer.
		assertThrows(IOException.class,
				() -> new HttpPostRequest(DirectoryServer.SITE + "/iapp/1/none/none.php", params));
	}

	@Test
	public void urlsAreCheckedAndAccentsStripped() {
		assertTrue(StringUtil.checkUrl("http://joespizza.example.com/menu?day=1"));
		assertFalse(StringUtil.checkUrl("www.empirehotel.example.com"));
		assertEquals("E", StringUtil.convertNonAscii("É"));
		// Accented letters become their base letters and the rest is kept, so "São Tomé" becomes
		// "Sao Tome".
		assertEquals("Sao Tome", StringUtil.convertNonAscii("São Tomé"));
	}
}
