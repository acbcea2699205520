/*
 * Shows the nearby tab, a grid of keyword buttons with a summary of the saved location and
 * distance preferences, and turns a button tap into a map search. onResume reloads the Setting, so
 * onClick and loadData use the preferences as of the last resume. A tap stores the button's tag as
 * the keyword. When the preference is NearBy.ME, the search waits for GetLocation to report back
 * through the CheckGPSResult callback; otherwise it runs at once. loadData builds the query URL
 * and opens MapViewActivity inside the parent tab group.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
 * Activity para la tab "nearby"
 * 
 */
public class NearbyViewActivity extends ActivityGroup implements
		View.OnClickListener {

	private TextView txtNearBy;
	private TextView txtDistance;
	/**
	 * Kept in a field because loadData may run later, from the GPS callback, instead of directly
	 * from onClick.
	 */
	private String keyword = "";
	/**
	 * Null until the first GPS check, which is why both callbacks test it before dismissing.
	 */
	private ProgressDialog progressDialog;
	private GetLocation location;
	private CheckGPSResult checkGPSResult;
	private SettingLogic logic;
	private Setting setting;

	TabGroupActivity tabgroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_view);

		// The activity must be hosted in a TabGroupActivity or this cast throws; later navigation
		// also goes through this parent.
		tabgroup = (TabGroupActivity) getParent();

		// Each of these buttons must carry its search keyword as its view tag, because onClick
		// reads it. All of them share this activity as their listener.
		int[] btnId = { R.id.btnNear1, R.id.btnNear2, R.id.btnNear3,
				R.id.btnNear4, R.id.btnNear5, R.id.btnNear6, R.id.btnNear7,
				R.id.btnNear8, R.id.btnNear9, R.id.btnNear10, R.id.btnNear11,
				R.id.btnNear12, R.id.btnNear13, R.id.btnNear14, R.id.btnNear15,
				R.id.btnNear16, R.id.btnNear17 };

		for (int _id : btnId) {
			Button button = (Button) this.findViewById(_id);
			button.setOnClickListener(this);
		}

		txtNearBy = (TextView) findViewById(R.id.txtNearByViewNearBy);
		txtDistance = (TextView) findViewById(R.id.txtNearByViewDistance);

		LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.layoutNearSetting);
		layoutSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the preference summary switches the main tab host to the tab at index 3.
				// Changed values are shown here on the next onResume.
				tabgroup.getMain().getTabHost().setCurrentTab(3);
			}
		});

		// The latitude and longitude arguments are not used. On success the dialog closes and
		// loadData reads the position from Directions. On failure only the message is shown and no
		// search starts.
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
				Toast.makeText(getParent(), message, Toast.LENGTH_SHORT).show();
			}
		};
		// One instance is created per activity, and each GPS-based tap calls start() on it again.
		location = new GetLocation(getParent());
		location.setCheckGPSResult(checkGPSResult);
	}

	/**
	 * Cargar las preferencias del usuario
	 */
	private void loadSettings() {
		// Fills setting, which onClick and loadData depend on. ZIPCODE shows the zip code,
		// LOCATION shows its label, and any other mode shows the "near me" text.
		logic = new SettingLogic(getContentResolver());
		setting = logic.getSetting();
		if (setting.getNearBy() == NearBy.ZIPCODE)
			txtNearBy.setText(setting.getZipCode());
		else if (setting.getNearBy() == NearBy.LOCATION)
			txtNearBy.setText(setting.getLocationLabel());
		else
			txtNearBy.setText(getString(R.string.text_nearby_me));
		// A distance of 10, for example, is shown as "10 " followed by the miles text.
		txtDistance.setText(setting.getDistance() + " "
				+ getString(R.string.text_miles));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSettings();
	}

	/**
	 * Mostrar el progressDialog mientras se obtiene la ubicación del usuario
	 */
	private void checkLocation() {
		// Shown over the parent, and closed by whichever CheckGPSResult callback fires.
		progressDialog = ProgressDialog.show(getParent(), "", getResources()
				.getString(R.string.msg_check_gps));

		location.start();
	}

	@Override
	public void onClick(View view) {
		// A button without a tag would throw here, since toString() is called on the tag directly.
		keyword = ((Button) view).getTag().toString();
		// If checkGPS returns false, no search is started.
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
		String latitude, longitude;
		// Both stay "0" for every mode except ME.
		latitude = longitude = "0";

		// The base is the site, then "/iapp/", then the version, then the endpoint path, all taken
		// from string resources.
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

		// Only the zip code goes through Uri.encode; the keyword tag is appended unchanged.
		urlXml += "?keyword=" + keyword + "&edirnearby="
				+ setting.getNearBy().toString() + "&zipcode="
				+ Uri.encode(setting.getZipCode()) + "&edirNearbyDist="
				+ String.valueOf(setting.getDistance()) + "&latitude="
				+ latitude + "&longitude=" + longitude;

		// With a chosen city, its id and its state and country ids fill region_id, state_id and
		// country_id. Without a city, all three are sent as 0.
		if (setting.getCity() != null) {
			urlXml += "&country_id="
					+ String.valueOf(setting.getCity().getState()
							.getCountry().getId()) + "&state_id="
					+ String.valueOf(setting.getCity().getState().getId())
					+ "&region_id=" + String.valueOf(setting.getCity().getId());
		} else
			urlXml += "&country_id=0&state_id=0&region_id=0";

		Log.d("NearbyViewActivity-XML", urlXml);

		// The map screen is started through the tab group, with the full URL, the keyword and
		// MapFrom.NEARBY as the origin.
		Intent intent = new Intent(getParent(), MapViewActivity.class);
		intent.putExtra(MapViewActivity.URL_XML, urlXml);
		intent.putExtra(MapViewActivity.KEYWORD, keyword);
		intent.putExtra(MapViewActivity.FROM, MapFrom.NEARBY);
		((TabGroupActivity) getParent()).startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
}
