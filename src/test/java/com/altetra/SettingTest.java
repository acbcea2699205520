/*
 * Drives the Setting tab and its place picker through the running app under Robolectric, then
 * checks both the screens and the single Setting row in the app's database. Each test seeds that
 * row, or the Country, State and City tables, through its own database handle. It then acts
 * through taps, typed text, seek-bar touches and list picks. It reads the result back through
 * stored(), which flattens the row into mode|zip|distance|city. A row no test has touched reads
 * nearme||2|, the state most tests start from.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altetra.activity.LocationViewActivity;
import com.altetra.activity.SettingViewActivity;
import com.altetra.dialog.GroupListDialog;
import com.altetra.store.EDirectoryOpenHelper;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.util.Configurations;
import com.altetra.util.TabGroups;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The Setting tab: near me, zip code, distance, the chosen city, and the fallback to near me. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppDriver {
	/**
	 * Writable handle on the app's database, opened again before every test; tests write to it
	 * directly to seed state and read it to check what the screens saved.
	 */
	private SQLiteDatabase db;

	/**
	 * Tab groups and the current setting live in static fields that outlive a single test, so they
	 * are cleared first; otherwise a test would reuse screens and a setting loaded by an earlier
	 * one.
	 */
	@Before
	public void fresh() {
		// Static state of earlier tests' tabs
		TabGroups.NEARBY_GROUP = null;
		TabGroups.SEARCH_GROUP = null;
		Configurations.currentSetting = null;
		// The tests rely on the helper's schema holding one Setting row with id 1, plus the
		// Country, State, City and LoginAccount tables they seed.
		db = new EDirectoryOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@Test
	public void openShowsStoredPlaceDistanceLoginAndTheRowsTheServerAllows() {
		storeAlbany();
		db.execSQL("UPDATE Setting SET distance = 6");
		db.execSQL("INSERT INTO LoginAccount (id, name, email) VALUES (1, 'Ann Lee', 'ann@example.com')");
		// The server stub's first settings record is changed in place before the tab opens;
		// turning Facebook on and giving both networks keys is what makes the four social rows
		// visible at the end.
		Map<String, String> web = DirectoryServer.records("setting").get(0);
		web.put("facebook_enabled", "true");
		web.put("facebook_appid", "4711");
		web.put("twitter_edir_apikey", "key");
		web.put("twitter_edir_apisecret", "secret");

		Activity s = openTab(SETTING);
		assertTrue(s instanceof SettingViewActivity);
		// Opening the tab fetches the server's settings, which is why the record edits above take
		// effect.
		assertTrue(DirectoryServer.received().contains("conf/settings.php"));
		assertFalse(toggle(s).isChecked());
		assertEquals("Albany, NY", text(s, R.id.lblCity));
		assertEquals("", text(s, R.id.txtZipCode));
		assertEquals("6 miles", text(s, R.id.txtDistance));
		assertEquals(6, ((SeekBar) s.findViewById(R.id.barDistance)).getProgress());
		assertEquals("Ann Lee", text(s, R.id.txtDirectoryLoginStatus));
		assertEquals(s.getString(R.string.text_logout), text(s, R.id.btnDirectoryLogin));
		for (int id : new int[] { R.settingView.titleFacebook, R.settingView.layoutFacebook,
				R.settingView.titleTwitter, R.settingView.layoutTwitter })
			assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
	}

	@Test
	public void openInZipModeShowsTheZipNoLoginAndHidesTheRowsTheServerTurnsOff() {
		// Zip mode with no login row and untouched server settings: the social rows stay hidden,
		// and opening the tab leaves the row as it was, with its city id still empty.
		db.execSQL("UPDATE Setting SET nearBy = 'zipcode', zipCode = '12207', distance = 4");
		Activity s = openTab(SETTING);
		assertFalse(toggle(s).isChecked());
		assertEquals("12207", text(s, R.id.txtZipCode));
		assertEquals("", text(s, R.id.lblCity));
		assertEquals("4 miles", text(s, R.id.txtDistance));
		assertEquals(s.getString(R.string.text_notlogged), text(s, R.id.txtDirectoryLoginStatus));
		assertEquals(s.getString(R.string.text_login), text(s, R.id.btnDirectoryLogin));
		for (int id : new int[] { R.settingView.titleFacebook, R.settingView.layoutFacebook,
				R.settingView.titleTwitter, R.settingView.layoutTwitter })
			assertEquals(View.GONE, s.findViewById(id).getVisibility());
		assertEquals("zipcode|12207|4|", stored());
	}

	@Test
	public void nearMeSetsNearMeAndClearsCityAndZip() {
		storeAlbany();
		Activity s = openTab(SETTING);
		click(s, R.id.toggleNearMe);
		assertTrue(toggle(s).isChecked());
		assertEquals("", text(s, R.id.lblCity));
		// Near me clears the zip and the city id but keeps the distance of 2, and the Nearby tab
		// then labels its place as near me.
		assertEquals("nearme||2|", stored());
		assertEquals(s.getString(R.string.text_nearby_me), text(openTab(NEARBY), R.id.txtNearByViewNearBy));
	}

	@Test
	public void nearMeWithGpsOffWarnsAndKeepsTheZip_andNearMeCannotBeSwitchedOffAlone() {
		db.execSQL("UPDATE Setting SET nearBy = 'zipcode', zipCode = '12207'");
		Activity s = openTab(SETTING);
		// GPS is switched off only after the tab has opened, so the check happens at the tap
		// itself.
		gps(false);
		click(s, R.id.toggleNearMe);
		assertEquals(s.getString(R.string.msg_gps_check_fail), toast());
		assertFalse(toggle(s).isChecked());
		assertEquals("12207", text(s, R.id.txtZipCode));
		assertEquals("zipcode|12207|2|", stored());

		// In near-me mode, switching the toggle off keeps near me: there is no place to search by
		gps(true);
		// The first tap succeeds now that GPS is on; the second tries to leave near me with no zip
		// or city to fall back on, so the app shows the default-setting toast and keeps the toggle
		// on.
		click(s, R.id.toggleNearMe);
		click(s, R.id.toggleNearMe);
		assertEquals(s.getString(R.string.msg_default_setting), toast());
		assertTrue(toggle(s).isChecked());
		assertEquals("nearme||2|", stored());
	}

	@Test
	public void typingAZipCodeSetsZipModeAndSavesIt() {
		Activity s = openTab(SETTING);
		// An untouched row starts in near-me mode.
		assertTrue(toggle(s).isChecked());
		EditText zip = s.findViewById(R.id.txtZipCode);
		// Appending one character at a time sends each keystroke to the field's listeners, as
		// typing would.
		for (char c : "12207".toCharArray())
			zip.append(String.valueOf(c));
		settle();
		assertEquals("12207", text(s, R.id.txtZipCode));
		assertFalse(toggle(s).isChecked());
		assertEquals("zipcode|12207|2|", stored());
		// The Search tab header shows the zip code itself as its place.
		assertEquals("12207", text(openTab(SEARCH), R.id.txtSearchViewNearBy));
	}

	@Test
	public void distanceIsSavedWhenTheBarIsLetGo() {
		Activity s = openTab(SETTING);
		SeekBar bar = s.findViewById(R.id.barDistance);
		// Dragging alone updates the label but not the row; the value is written only when the bar
		// is released.
		drag(bar, 2, 6);
		assertEquals("6 miles", text(s, R.id.txtDistance));
		assertEquals("nearme||2|", stored());
		letGo(bar, 6);
		assertEquals("nearme||6|", stored());
		assertEquals("6 miles", text(openTab(NEARBY), R.id.txtNearByViewDistance));
	}

	@Test
	public void distanceStepsAreEvenFromTwoToTwenty() {
		Activity s = openTab(SETTING);
		SeekBar bar = s.findViewById(R.id.barDistance);
		// A touch at progress 7 shows 8 miles, 0 shows 2 and 30 shows 20, so the shown and stored
		// distance is an even number from 2 to 20; after release at 0 the bar itself is moved to
		// progress 2.
		drag(bar, 2, 7);
		assertEquals("8 miles", text(s, R.id.txtDistance));
		letGo(bar, 7);
		assertEquals("nearme||8|", stored());
		drag(bar, 8, 0);
		assertEquals("2 miles", text(s, R.id.txtDistance));
		letGo(bar, 0);
		assertEquals(2, bar.getProgress());
		assertEquals("nearme||2|", stored());
		drag(bar, 2, 30);
		letGo(bar, 30);
		assertEquals("20 miles", text(s, R.id.txtDistance));
		assertEquals("nearme||20|", stored());
	}

	@Test
	public void choosingAPlaceStoresItSetsCityModeAndTheHeadersShowIt() {
		db.execSQL("UPDATE Setting SET nearBy = 'zipcode', zipCode = '12207'");
		// Search City opens the place picker, which asks the server for countries right away.
		Activity l = click(openTab(SETTING), R.id.btnSearchCity);
		assertTrue(l instanceof LocationViewActivity);
		assertTrue(DirectoryServer.received().contains("location/country.php"));

		click(l, R.id.btnCountryLocation);
		// The expected dialog text is its title followed by the letter headers and the rows shown
		// under them.
		assertEquals("Select country\nC\nCanada\nU\n", shownList());
		pick("United States");
		assertEquals("United States", text(l, R.id.btnCountryLocation));
		// Each pick loads the next level: United States sends country_id 1 to the state request,
		// and New York sends state_id 10 to the city request.
		assertEquals("1", DirectoryServer.lastParams("location/state.php").get("country_id"));
		click(l, R.id.btnStateLocation);
		assertEquals("Select state\nC\nCalifornia\nN\n", shownList());
		pick("New York");
		assertEquals("10", DirectoryServer.lastParams("location/city.php").get("state_id"));
		click(l, R.id.btnCityLocation);
		assertEquals("Select city\nA\nAlbany\nN\n", shownList());
		pick("Albany");
		assertEquals("Albany", text(l, R.id.btnCityLocation));

		Activity s = click(l, R.id.btnLocationSave);
		assertTrue(s instanceof SettingViewActivity);
		assertEquals("Albany, NY", text(s, R.id.lblCity));
		assertEquals("", text(s, R.id.txtZipCode));
		assertFalse(toggle(s).isChecked());
		// Saving switches to city mode, clears the zip and stores Albany's id 100. The join below
		// checks that the city, its state with abbreviation and its country were all written
		// locally, linked by their ids.
		assertEquals("location||2|100", stored());
		assertEquals("Albany|New York|NY|United States", DatabaseUtils.stringForQuery(db,
				"SELECT c.name || '|' || s.name || '|' || s.abbreviation || '|' || n.name FROM City c, State s, Country n"
						+ " WHERE c.state_id = s.id AND s.country_id = n.id", null));
		assertEquals("Albany, NY", text(openTab(NEARBY), R.id.txtNearByViewNearBy));
		assertEquals("Albany, NY", text(openTab(SEARCH), R.id.txtSearchViewNearBy));
	}

	@Test
	public void saveNeedsCountryStateAndCity_andANewCountryClearsStateAndCity() {
		// Save with only a country chosen is refused with a toast and the picker stays open.
		Activity l = click(openTab(SETTING), R.id.btnSearchCity);
		click(l, R.id.btnCountryLocation);
		pick("United States");
		click(l, R.id.btnLocationSave);
		assertEquals(l.getString(R.string.msg_location_save_info), toast());
		assertTrue(current() instanceof LocationViewActivity);

		click(l, R.id.btnStateLocation);
		pick("New York");
		click(l, R.id.btnCityLocation);
		pick("Albany");
		// A new country resets state and city to the click-to-select text, so save is refused
		// again and the row keeps its defaults.
		click(l, R.id.btnCountryLocation);
		pick("Canada");
		assertEquals(l.getString(R.string.text_clickselect), text(l, R.id.btnStateLocation));
		assertEquals(l.getString(R.string.text_clickselect), text(l, R.id.btnCityLocation));
		click(l, R.id.btnLocationSave);
		assertEquals(l.getString(R.string.msg_location_save_info), toast());
		assertTrue(current() instanceof LocationViewActivity);
		assertEquals("nearme||2|", stored());
	}

	@Test
	public void aCountryListThatFailedToLoadWarnsAndATapLoadsItAgain() {
		Activity s = openTab(SETTING);
		// The server stops only after the Setting tab has loaded, so just the picker's country
		// request fails.
		DirectoryServer.stop();
		Activity l = click(s, R.id.btnSearchCity);
		assertEquals(l.getString(R.string.msg_problem_load_data), toast());
		DirectoryServer.start();
		// The first tap after the restart refetches the missing list, which the server records as
		// one request; only the second tap's list is checked.
		click(l, R.id.btnCountryLocation);
		assertEquals(1, DirectoryServer.received().size());
		click(l, R.id.btnCountryLocation);
		assertEquals("Select country\nC\nCanada\nU\n", shownList());
	}

	@Test
	public void cancelAndBackLeaveAllAsItWas() {
		db.execSQL("UPDATE Setting SET nearBy = 'zipcode', zipCode = '12207'");
		Activity l = click(openTab(SETTING), R.id.btnSearchCity);
		click(l, R.id.btnCountryLocation);
		pick("United States");
		click(l, R.id.btnStateLocation);
		pick("New York");
		click(l, R.id.btnCityLocation);
		pick("Albany");
		// Cancel returns to Setting without saving the Albany picks, so zip mode and 12207 remain.
		Activity s = click(l, R.id.btnLocationCancel);
		assertTrue(s instanceof SettingViewActivity);
		assertEquals("12207", text(s, R.id.txtZipCode));
		assertEquals("", text(s, R.id.lblCity));
		assertEquals("zipcode|12207|2|", stored());

		click(s, R.id.btnSearchCity);
		// Back from the picker also returns to Setting and must not finish the main activity.
		assertTrue(back() instanceof SettingViewActivity);
		assertFalse(main.isFinishing());
		assertEquals("12207", text(current(), R.id.txtZipCode));
		assertEquals("zipcode|12207|2|", stored());
	}

	@Test
	public void leavingWithCityModeAndNoCityFallsBackToNearMe() {
		// City mode with no city id: leaving the tab resets the row to near me with a toast, and
		// the toggle shows it when the tab is opened again.
		db.execSQL("UPDATE Setting SET nearBy = 'location'");
		Activity s = openTab(SETTING);
		assertFalse(toggle(s).isChecked());
		openTab(NEARBY);
		assertEquals(s.getString(R.string.msg_default_setting), toast());
		assertEquals("nearme||2|", stored());
		assertTrue(toggle(openTab(SETTING)).isChecked());
	}

	@Test
	public void leavingWithZipModeAndNoZipFallsBackToNearMe_butOpeningThePlacePickerDoesNot() {
		Activity s = openTab(SETTING);
		EditText zip = s.findViewById(R.id.txtZipCode);
		// Appending and then clearing leaves zip mode with an empty zip code, as the stored row
		// shows.
		zip.append("1");
		zip.setText("");
		settle();
		assertEquals("zipcode||2|", stored());

		// Opening the place picker does not count as leaving the tab, so no toast or fallback
		// happens; switching to Search does.
		click(s, R.id.btnSearchCity);
		assertNull(toast());
		assertEquals("zipcode||2|", stored());
		s = click(current(), R.id.btnLocationCancel);

		openTab(SEARCH);
		assertEquals(s.getString(R.string.msg_default_setting), toast());
		assertEquals("nearme||2|", stored());
		assertEquals(s.getString(R.string.text_nearby_me), text(current(), R.id.txtSearchViewNearBy));
	}

	/**
	 * Seeds Albany with ids 100, 10 and 1 and points the Setting row at it in city mode with no
	 * zip; later assertions expect exactly these ids.
	 */
	private void storeAlbany() {
		db.execSQL("INSERT INTO Country (id, name) VALUES (1, 'United States')");
		db.execSQL("INSERT INTO State (id, name, abbreviation, country_id) VALUES (10, 'New York', 'NY', 1)");
		db.execSQL("INSERT INTO City (id, name, state_id) VALUES (100, 'Albany', 10)");
		db.execSQL("UPDATE Setting SET nearBy = 'location', zipCode = '', city_id = 100");
	}

	/** The stored setting row: mode|zip code|distance|city id. */
	private String stored() {
		// ifnull turns a null city id into an empty last field, so a row with no city reads like
		// nearme||2|.
		return DatabaseUtils.stringForQuery(db,
				"SELECT nearBy || '|' || zipCode || '|' || distance || '|' || ifnull(city_id, '') FROM Setting WHERE id = 1",
				null);
	}

	/** GPS as the Setting tab's group sees it. */
	private void gps(boolean on) {
		// The provider state is set on the location service obtained from the Setting tab's group
		// activity.
		LocationManager lm = (LocationManager) group().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private static ToggleButton toggle(Activity s) {
		return s.findViewById(R.id.toggleNearMe);
	}

	/** Title and rows of the shown country, state or city list. */
	private static String shownList() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Taps an entry of the shown list, opening its letter first. */
	private static void pick(String name) {
		// Searches every letter group's children by their shown text; getChildView with no view to
		// reuse builds a row just to read its name.
		ExpandableListView list = ((GroupListDialog) ShadowDialog.getLatestDialog()).getListView();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				if (((TextView) a.getChildView(g, c, false, null, list)).getText().toString().equals(name)) {
					// The group must be expanded, and the list settled, before the child has a
					// laid-out row. Its flat position minus the first visible position gives its
					// index among the list's current children, e.g. flat 3 with first visible 0 is
					// child 3.
					list.expandGroup(g);
					settle();
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, a.getChildId(g, c));
					settle();
					return;
				}
		// Fails the test when no group lists the name.
		throw new AssertionError(name + " not listed");
	}

	private static void drag(SeekBar bar, int from, int to) {
		touch(bar, MotionEvent.ACTION_DOWN, from);
		touch(bar, MotionEvent.ACTION_MOVE, to);
	}

	private static void letGo(SeekBar bar, int at) {
		touch(bar, MotionEvent.ACTION_UP, at);
		settle();
	}

	private static void touch(SeekBar bar, int action, int miles) {
		// Maps a mile value to an x position along the track as a share of the bar's maximum. With
		// left padding 10, track width 200 and max 20, a value of 6 gives 10 + 200 * 6 / 20 = 70;
		// the float cast keeps the division from truncating.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * miles / (float) bar.getMax();
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the touch lands on the bar's vertical middle.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
	}
}
