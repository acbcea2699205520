/*
 * Runs the keyword search tab: a text field and a search button, plus the saved location and
 * distance summary, which is reloaded on every onResume. Tapping the button either searches at
 * once or, when the preference is NearBy.ME, first waits for GetLocation to report a fix through
 * the CheckGPSResult callback. loadData encodes the typed keyword and builds the nearbydatatree
 * query with location and region parameters. It then hides the keyboard and opens MapViewActivity
 * in the parent tab group, marked as coming from SEARCH.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.interfaces.CheckGPSResult;
import com.altetra.logic.SettingLogic;
import com.altetra.model.MapFrom;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.util.Connections;
import com.altetra.util.Directions;
import com.altetra.util.GetLocation;

/**
 * Activity de la tab "Search", para cargar la busqueda por palabra
 * 
 */
public class SearchViewActivity extends ActivityGroup implements
		View.OnClickListener {

	private TextView txtNearBy;
	private TextView txtDistance;
	/**
	 * Read only when loadData runs, so text typed while waiting for GPS is included in the search.
	 */
	private EditText txtKeyword;
	private Button btnSearch;
	/**
	 * Null until the first GPS check, hence the null tests in the callbacks.
	 */
	private ProgressDialog progressDialog;

	private SettingLogic logic;
	private Setting setting;

	private GetLocation location;
	private CheckGPSResult checkGPSResult;

	TabGroupActivity tabgroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);

		// The host must be a TabGroupActivity or this cast throws.
		tabgroup = (TabGroupActivity) getParent();

		txtNearBy = (TextView) findViewById(R.id.txtSearchViewNearBy);
		txtDistance = (TextView) findViewById(R.id.txtSearchViewDistance);
		txtKeyword = (EditText) findViewById(R.id.txtSearchKeyword);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		// Evento para capturar cuando se presione el boton de buscar en el
		// keyboard
		txtKeyword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only for the search key, which consumes it; other keys go on to the
				// field's normal handling.
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});

		LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.layoutSearchSetting);
		layoutSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the preference summary switches the main tab host to index 3; new values
				// appear after the next onResume.
				tabgroup.getMain().getTabHost().setCurrentTab(3);
			}
		});

		// The position arguments are not used; on success loadData reads the coordinates from
		// Directions. On failure a toast shows the message and no search runs.
		checkGPSResult = new CheckGPSResult() {
			@Override
			public void finishWithLocation(double latitude, double longitude) {
				if (progressDialog != null)
					progressDialog.dismiss();
				loadData();
			}

			@Override
			public void finishWithMessage(String message) {
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		};
		// One instance is kept per activity and restarted by each GPS-based search.
		location = new GetLocation(getParent());
		location.setCheckGPSResult(checkGPSResult);
	}

	/**
	 * Cargar las preferencias del usuario
	 */
	private void loadSettings() {
		// Sets setting, which onClick and loadData need. ZIPCODE shows the zip code, LOCATION
		// shows its label, and any other mode shows the "near me" text.
		logic = new SettingLogic(getContentResolver());
		setting = logic.getSetting();
		if (setting.getNearBy() == NearBy.ZIPCODE)
			txtNearBy.setText(setting.getZipCode());
		else if (setting.getNearBy() == NearBy.LOCATION)
			txtNearBy.setText(setting.getLocationLabel());
		else
			txtNearBy.setText(getString(R.string.text_nearby_me));
		// A distance of 25, for example, is shown as "25 " followed by the miles text.
		txtDistance.setText(setting.getDistance() + " "
				+ getString(R.string.text_miles));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSettings();
	}

	@Override
	public void onClick(View view) {
		// setting is filled in onResume, so it is in place before any click.
		if (setting.getNearBy() == NearBy.ME) {
			if (Connections.checkGPS(getParent()))
				checkLocation();
		} else
			loadData();
	}

	/**
	 * Cargar los datos y llamar la activity para cargar el mapa
	 */
	private void loadData() {
		// Spaces are allowed through the encoding and then turned into "+", so "pizza & beer"
		// becomes "pizza+%26+beer".
		String keyword = Uri.encode(txtKeyword.getText().toString(), " ")
				.replaceAll(" ", "+");
		String latitude, longitude;
		// Both stay "0" unless the mode is ME.
		latitude = longitude = "0";

		// The base is the site, then "/iapp/", then the version, then the endpoint path, all from
		// string resources.
		String urlXml = getApplicationContext().getString(
				R.string.applicationSite)
				+ "/iapp/"
				+ getApplicationContext()
						.getString(R.string.applicationVersion)
				+ "/listing/nearbydatatree.php";

		if (setting.getNearBy() == NearBy.ME) {
			latitude = Directions.getBaseLatitude();
			longitude = Directions.getBaseLongitude();
		}

		// The zip code is encoded separately, and the distance is sent as its plain string value.
		urlXml += "?keyword=" + keyword + "&edirnearby="
				+ setting.getNearBy().toString() + "&zipcode="
				+ Uri.encode(setting.getZipCode()) + "&edirNearbyDist="
				+ String.valueOf(setting.getDistance()) + "&latitude="
				+ latitude + "&longitude=" + longitude;

		// With a city, its own id plus its state and country ids are sent. Without one, all three
		// are 0.
		if (setting.getCity() != null) {
			urlXml += "&country_id="
					+ String.valueOf(setting.getCity().getState().getCountry()
							.getId())
					+ "&state_id="
					+ String.valueOf(setting.getCity().getState().getId())
					+ "&region_id=" + String.valueOf(setting.getCity().getId());
		} else
			urlXml += "&country_id=0&state_id=0&region_id=0";

		// Called before leaving so the keyboard does not stay open over the map screen.
		hideKeyboard();

		Log.d("SearchViewActivity-XML", urlXml);

		Intent intent = new Intent(getParent(), MapViewActivity.class);
		intent.putExtra(MapViewActivity.URL_XML, urlXml);
		// The map screen receives the already encoded keyword, not the raw field text.
		intent.putExtra(MapViewActivity.KEYWORD, keyword);
		intent.putExtra(MapViewActivity.FROM, MapFrom.SEARCH);
		((TabGroupActivity) getParent()).startActivity(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view handled. It hides the keyboard and returns
		// false, so the event is not consumed.
		hideKeyboard();
		return false;
	}

	/**
	 * Ocultar el teclado
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the keyword field's window token with no flags.
		imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);
	}

	/**
	 * Mostrar el progressDialog mientras se obtiene la ubicación del usuario
	 */
	private void checkLocation() {
		// Closed by whichever CheckGPSResult callback fires after location.start().
		progressDialog = ProgressDialog.show(getParent(), "", getResources()
				.getString(R.string.msg_check_gps));

		location.start();
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
}
