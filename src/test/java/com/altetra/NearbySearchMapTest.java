/*
 * Tests the nearby and search tabs and the map screen they open, against the DirectoryServer stub
 * and the Robolectric location and dialog shadows. near() saves a Setting through SettingLogic,
 * and a tab reads it to choose where to search. A tab button or a search then sends the nearby
 * request, checked through lastParams, and the map holds the results as items of its first
 * overlay. Pins are tapped by working out their screen point in where() and passing touch events
 * through touch(), and the balloon is the map's first child view. Started intents, toasts and the
 * latest dialog show how each path ended.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.altetra.activity.DetailListingViewActivity;
import com.altetra.activity.ListingViewActivity;
import com.altetra.activity.MapViewActivity;
import com.altetra.activity.NearbyViewActivity;
import com.altetra.activity.SearchViewActivity;
import com.altetra.activity.SettingViewActivity;
import com.altetra.logic.SettingLogic;
import com.altetra.model.City;
import com.altetra.model.Country;
import com.altetra.model.Listing;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.model.State;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.util.Directions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NearbySearchMapTest extends AppDriver {
	/**
	 * The same request path serves the nearby buttons, the search and the map's listing view, so
	 * lastParams on it always shows the latest of these.
	 */
	private static final String NEARBY = "listing/nearbydatatree.php";

	/** Saves the place the searches are near: a mode, a zip code, Albany or no city, and 2 miles. */
	private static void near(NearBy mode, String zip, boolean albany) {
		Setting s = new Setting();
		s.setId(1);
		s.setNearBy(mode);
		s.setZipCode(zip);
		// A distance of 2 appears on the tabs as "2 miles" and is sent as edirNearbyDist "2".
		s.setDistance(2);
		// With a city, ids 1, 10 and 100 go out as country_id, state_id and region_id. Without
		// one, a zip search sends region_id 0.
		if (albany) {
			Country country = new Country();
			country.setId(1);
			State state = new State();
			state.setId(10);
			state.setName("New York");
			state.setAbbreviation("NY");
			state.setCountry(country);
			City city = new City();
			city.setId(100);
			city.setName("Albany");
			city.setState(state);
			s.setCity(city);
		}
		// The setting is saved through the content resolver and read when a tab opens, so near()
		// must run before openTab.
		new SettingLogic(RuntimeEnvironment.getApplication().getContentResolver()).save(s);
	}

	private static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	private static ItemizedOverlay<?> pins(Activity map) {
		// Pins are taken to be the first overlay; the cast fails if anything else sits at index 0.
		return (ItemizedOverlay<?>) mapView(map).getOverlays().get(0);
	}

	private static String pinTitles(Activity map) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pins(map).size(); i++)
			sb.append(pins(map).getItem(i).getTitle()).append('\n');
		return sb.toString();
	}

	/**
	 * A touch as a device gives it: the view's OnTouchListener (on the map, the shown zoom controls')
	 * first. Robolectric's View shadow keeps the listener from the view, so it is asked here.
	 */
	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// obtain takes the down time, event time, action, x, y and meta state; both times are now,
		// since each event is sent alone.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
		// A listener that consumes the event keeps it from the view; otherwise dispatchTouchEvent
		// hands it to the map's own handling.
		if (listener == null || !listener.onTouch(view, e))
			view.dispatchTouchEvent(e);
		e.recycle();
		// Settling after every event lets a pending balloon or redraw happen before the next event
		// or check.
		settle();
	}

	/**
	 * Where a pin is seen: the map shows all pins centred, its span three times theirs (at least
	 * the stand-in's deepest zoom), as MapView.java projects it.
	 */
	private static float[] where(Activity map, String title) {
		ItemizedOverlay<?> o = pins(map);
		// The bounding box of all pins, in microdegrees, gives the centre and span that the
		// projection below uses.
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		GeoPoint p = null;
		for (int i = 0; i < o.size(); i++) {
			GeoPoint g = o.getItem(i).getPoint();
			minLat = Math.min(minLat, g.getLatitudeE6());
			maxLat = Math.max(maxLat, g.getLatitudeE6());
			minLon = Math.min(minLon, g.getLongitudeE6());
			maxLon = Math.max(maxLon, g.getLongitudeE6());
			if (o.getItem(i).getTitle().equals(title))
				p = g;
		}
		MapView mv = mapView(map);
		float w = mv.getWidth(), h = mv.getHeight();
		// Example: with width 480 and pins spanning 1000 microdegrees of longitude, the divisor is
		// max(3000, 1000) = 3000, so a pin 500 east of centre lands at 240 + 500·480/3000 = 320. y
		// is subtracted because screen y grows downward. The floor of 1000 keeps a single pin,
		// whose span is 0, from dividing by zero. The title must be among the pins, or p stays
		// null.
		return new float[] { w / 2 + (p.getLongitudeE6() - (minLon + maxLon) / 2) * w / Math.max(3 * (maxLon - minLon), 1000),
				h / 2 - (p.getLatitudeE6() - (minLat + maxLat) / 2) * h / Math.max(3 * (maxLat - minLat), 1000) };
	}

	private static View tapPin(Activity map, String title) {
		float[] xy = where(map, title);
		// A down and an up at the same point make a tap; the drag test sends a move in between to
		// show that a drag is not one.
		touch(mapView(map), MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		touch(mapView(map), MotionEvent.ACTION_UP, xy[0], xy[1]);
		return balloon(map);
	}

	private static View balloon(Activity map) {
		MapView mv = mapView(map);
		// Null until a first tap adds the balloon; after that the same view stays as child 0 and
		// is only hidden and shown.
		return mv.getChildCount() == 0 ? null : mv.getChildAt(0);
	}

	/** Back at a tab's first screen asks whether to leave the app. */
	private boolean backAsksToExit() {
		back();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The exit dialog counts only while it is showing and its message is the exit text with
		// the app name filled in.
		return ask.isShowing() && String.format(main.getString(R.string.msg_app_will_exit),
				main.getString(R.string.applicationName)).equals(shadowOf(ask).getMessage().toString());
	}

	/** The location service as the shown tab's group (where GetLocation asks) has it. */
	private LocationManager locations() {
		// Shadow settings made on this manager, such as an enabled provider or a simulated fix,
		// reach the app's location request.
		return (LocationManager) group().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void nearbyCategoryShowsItsListingsAsPinsUnderTheMapTitle() {
		near(NearBy.LOCATION, "", true);
		Activity nearby = openTab(AppDriver.NEARBY);
		assertEquals("Albany, NY", text(nearby, R.id.txtNearByViewNearBy));
		assertEquals("2 miles", text(nearby, R.id.txtNearByViewDistance));

		// This button sends the keyword "restaurant", and the Albany setting supplies the area
		// ids.
		Activity map = click(nearby, R.id.btnNear1);
		assertTrue(map instanceof MapViewActivity);
		assertEquals(map.getString(R.string.text_maps_nearbyresult), text(map, R.mapView.title));
		Map<String, String> q = DirectoryServer.lastParams(NEARBY);
		assertEquals("restaurant", q.get("keyword"));
		assertEquals("location", q.get("edirnearby"));
		assertEquals("2", q.get("edirNearbyDist"));
		assertEquals("1/10/100", q.get("country_id") + "/" + q.get("state_id") + "/" + q.get("region_id"));
		assertEquals("Joe's Pizza\nCapitol Diner\nHudson Cafe\n", pinTitles(map));
	}

	@Test
	public void searchedKeywordShowsItsListingsOnTheMap() {
		near(NearBy.ZIPCODE, "12207", false);
		Activity search = openTab(SEARCH);
		assertEquals("12207", text(search, R.id.txtSearchViewNearBy));
		((EditText) search.findViewById(R.id.txtSearchKeyword)).setText("capitol diner");
		Activity map = click(search, R.id.btnSearch);
		assertTrue(map instanceof MapViewActivity);
		assertEquals(map.getString(R.string.text_maps_searchresult), text(map, R.mapView.title));
		Map<String, String> q = DirectoryServer.lastParams(NEARBY);
		assertEquals("capitol diner", q.get("keyword"));
		assertEquals("zipcode/12207/0", q.get("edirnearby") + "/" + q.get("zipcode") + "/" + q.get("region_id"));
		assertEquals("Capitol Diner\n", pinTitles(map));
	}

	@Test
	public void nearMeSearchesFromTheFixOfTheDevice() {
		Activity search = openTab(SEARCH);
		// GPS is enabled before the search so the app waits for a fix; with GPS off it stops with
		// a toast, as the later test shows.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(search.getString(R.string.text_nearby_me), text(search, R.id.txtSearchViewNearBy));
		((EditText) search.findViewById(R.id.txtSearchKeyword)).setText("hotel");
		// No settle here: the request waits for a location, so the map only opens after the
		// simulated fix and the settle that follows it.
		search.findViewById(R.id.btnSearch).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(42.6530);
		fix.setLongitude(-73.7590);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations()).simulateLocation(fix);
		settle();
		Activity map = current();
		assertTrue(map instanceof MapViewActivity);
		Map<String, String> q = DirectoryServer.lastParams(NEARBY);
		// Coordinates are sent with nine decimals, so 42.6530 goes out as "42.653000000".
		assertEquals("nearme/42.653000000/-73.759000000", q.get("edirnearby") + "/" + q.get("latitude") + "/" + q.get("longitude"));
		assertEquals("Empire Hotel\n", pinTitles(map));
	}

	@Test
	public void tappedPinShowsItsBalloonWhoseButtonsOpenDetailCallAndDirections() {
		near(NearBy.LOCATION, "", true);
		Activity map = click(openTab(AppDriver.NEARBY), R.id.btnNear1);
		assertNull(balloon(map));

		View balloon = tapPin(map, "Joe's Pizza");
		assertEquals(View.VISIBLE, balloon.getVisibility());
		// The first 18 characters hold the title and category lines, which is exactly 18 for both
		// pins checked here; the rest of the balloon text is not pinned.
		assertEquals("Joe's Pizza\nPizza\n", texts(balloon).substring(0, 18));
		ImageView stars = (ImageView) balloon.findViewById(R.balloonOverlay.rateAvg);
		assertEquals(90, ((BitmapDrawable) stars.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, balloon.findViewById(R.balloonOverlay.btnCall).getVisibility());
		balloon.findViewById(R.balloonOverlay.btnGetDirections).performClick();
		// The directions intent carries the base location as saddr and the pin as daddr, both with
		// nine decimals, and the balloon hides once it starts.
		assertEquals("http://maps.google.com/maps?saddr=42.652600000,-73.756200000&daddr=42.651000000,-73.755000000",
				started().getDataString());
		assertEquals(View.GONE, balloon.getVisibility());

		tapPin(map, "Joe's Pizza");
		// The old balloon reference is checked after the second tap, which works because the map
		// reuses a single balloon view.
		assertEquals(View.VISIBLE, balloon.findViewById(R.balloonOverlay.btnDetail).getVisibility());
		Activity detail = click(balloon.findViewById(R.balloonOverlay.btnDetail));
		assertTrue(detail instanceof DetailListingViewActivity);
		// The detail screen reads the listing from the static current listing that the detail
		// button set.
		assertEquals("Joe's Pizza", Listing.getCurrentListing().getTitle());

		map = back();
		balloon = tapPin(map, "Hudson Cafe");
		assertEquals("Hudson Cafe\nCafes\n", texts(balloon).substring(0, 18));
		assertEquals(View.GONE, balloon.findViewById(R.balloonOverlay.btnDetail).getVisibility());
		balloon.findViewById(R.balloonOverlay.btnCall).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:518-555-0103", call.getDataString());
		tapPin(map, "Hudson Cafe").findViewById(R.balloonOverlay.btnGetDirections).performClick();
		// Only daddr is compared, since saddr was already checked for the first pin.
		assertTrue(started().getDataString().endsWith("&daddr=42.649000000,-73.761000000"));
	}

	private Activity click(View view) {
		// This overload clicks views found outside the activity's own lookup, such as buttons
		// inside the balloon.
		view.performClick();
		settle();
		return current();
	}

	@Test
	public void mapListingsButtonListsTheSameResults() {
		near(NearBy.LOCATION, "", true);
		Activity map = click(openTab(SEARCH), R.id.btnSearch);
		// A search with no keyword typed returns seven pins from the stub.
		assertEquals(7, pins(map).size());
		Activity list = click(map, R.mapView.btnListing);
		assertTrue(list instanceof ListingViewActivity);
		assertEquals(list.getString(R.string.text_maps_searchresult), text(list, R.listView.title));
		// Opening the list requests page 1 of the same search.
		assertEquals("1", DirectoryServer.lastParams(NEARBY).get("page"));
		ListView rows = (ListView) list.findViewById(R.listView.listview);
		StringBuilder titles = new StringBuilder();
		// Titles come from the adapter's items rather than from row views, so rows that were never
		// laid out still count.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			titles.append(((Listing) rows.getAdapter().getItem(i)).getTitle()).append('\n');
		// The list must hold the same listings as the map, in the same order.
		assertEquals(pinTitles(map), titles.toString());
		assertTrue(texts(rows).startsWith("Joe's Pizza\n"));
	}

	@Test
	public void backFromTheMapReturnsToTheTabsFirstScreen() {
		near(NearBy.LOCATION, "", true);
		click(openTab(AppDriver.NEARBY), R.id.btnNear1);
		// Back from the map skips anything between and lands on the tab's first screen; from there
		// a further back asks to exit.
		assertTrue(back() instanceof NearbyViewActivity);
		Activity search = openTab(SEARCH);
		((EditText) search.findViewById(R.id.txtSearchKeyword)).setText("pizza");
		click(search, R.id.btnSearch);
		assertTrue(back() instanceof SearchViewActivity);
		assertTrue(backAsksToExit());
	}

	@Test
	public void headersOpenTheSettingTabAndShowWhatIsSavedThere() {
		Activity nearby = openTab(AppDriver.NEARBY);
		assertEquals(nearby.getString(R.string.text_nearby_me), text(nearby, R.id.txtNearByViewNearBy));
		Activity setting = click(nearby, R.id.layoutNearSetting);
		assertEquals(SETTING, main.getTabHost().getCurrentTab());
		assertTrue(setting instanceof SettingViewActivity);
		((EditText) setting.findViewById(R.id.txtZipCode)).setText("12207");
		nearby = openTab(AppDriver.NEARBY);
		assertEquals("12207", text(nearby, R.id.txtNearByViewNearBy));
		assertEquals("2 miles", text(nearby, R.id.txtNearByViewDistance));
		click(openTab(SEARCH), R.id.layoutSearchSetting);
		assertEquals(SETTING, main.getTabHost().getCurrentTab());
	}

	@Test
	public void emptyOrFailedSearchSaysSoAndReturnsToTheFirstScreen() {
		near(NearBy.LOCATION, "", true);
		Activity search = openTab(SEARCH);
		((EditText) search.findViewById(R.id.txtSearchKeyword)).setText("zzzz");
		// A search with no results keeps the search screen, shows a toast and must have dismissed
		// its progress dialog.
		assertTrue(click(search, R.id.btnSearch) instanceof SearchViewActivity);
		assertEquals(search.getString(R.string.msg_no_result_found), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the stub stopped the request fails, which gives a different toast and leaves the
		// same screen and dialog state.
		DirectoryServer.stop();
		assertTrue(click(search, R.id.btnSearch) instanceof SearchViewActivity);
		assertEquals(search.getString(R.string.msg_problem_load_data), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(backAsksToExit());
	}

	@Test
	public void nearMeWithoutGpsOrWithoutAFixSearchesNothing() {
		Activity nearby = openTab(AppDriver.NEARBY);
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off the app shows a toast and never opens a progress dialog.
		assertTrue(click(nearby, R.id.btnNear2) instanceof NearbyViewActivity);
		assertEquals(nearby.getString(R.string.msg_gps_check_fail), toast());
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Directions.setBaseLocation(0, 0);
		// With GPS on and no fix simulated, the progress dialog shows while the app waits for a
		// location.
		nearby.findViewById(R.id.btnNear2).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The loop settles for at most 40 seconds of wall time and ends as soon as a toast other
		// than the earlier GPS-check message appears.
		long end = System.currentTimeMillis() + 40000;
		while (toast().equals(nearby.getString(R.string.msg_gps_check_fail)) && System.currentTimeMillis() < end)
			settle();
		assertEquals(nearby.getString(R.string.msg_gps_fail), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(current() instanceof NearbyViewActivity);
		// received() shows that no nearby request was sent on either path.
		assertFalse(DirectoryServer.received().contains(NEARBY));
	}

	@Test
	public void onlyATapOnAPinOpensItsBalloonAndTouchingTheMapClosesIt() {
		near(NearBy.LOCATION, "", true);
		Activity map = click(openTab(AppDriver.NEARBY), R.id.btnNear1);
		MapView mv = mapView(map);
		float[] xy = where(map, "Capitol Diner");
		touch(mv, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// Moving 60 pixels in each direction between down and up makes a drag, which must not open
		// a balloon.
		touch(mv, MotionEvent.ACTION_MOVE, xy[0] + 60, xy[1] + 60);
		touch(mv, MotionEvent.ACTION_UP, xy[0] + 60, xy[1] + 60);
		assertNull(balloon(map));
		// A tap near the corner hits no pin and opens nothing.
		touch(mv, MotionEvent.ACTION_DOWN, 2, 2);
		touch(mv, MotionEvent.ACTION_UP, 2, 2);
		assertNull(balloon(map));

		assertTrue(texts(tapPin(map, "Capitol Diner")).startsWith("Capitol Diner\n"));
		assertTrue(texts(tapPin(map, "Joe's Pizza")).startsWith("Joe's Pizza\n"));
		// Tapping a second pin moves the one balloon instead of adding another child.
		assertEquals(1, mv.getChildCount());
		// A down touch anywhere on the map is enough to hide the balloon.
		touch(mv, MotionEvent.ACTION_DOWN, 2, 2);
		assertEquals(View.GONE, balloon(map).getVisibility());
	}
}
