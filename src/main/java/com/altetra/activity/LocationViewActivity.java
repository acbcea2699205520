/*
 * Lets the user pick a country, then a state, then a city, and stores the chosen city as the
 * current location setting. Each list is downloaded as XML on a background thread. Each load posts
 * 0 or -1 to its own Handler, which dismisses the spinner and sets the canLoadState and
 * canLoadCity flags that gate the next level's download. Choosing an item in a list dialog records
 * the selection, starts the next level's load and clears the levels below it. A button whose list
 * is still null retries the download instead of opening a dialog, and saving succeeds only when
 * all three levels are chosen.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.adapter.CityExpandableAdapter;
import com.altetra.adapter.CountryExpandableAdapter;
import com.altetra.adapter.StateExpandableAdapter;
import com.altetra.dialog.GroupListDialog;
import com.altetra.model.City;
import com.altetra.model.Country;
import com.altetra.model.NearBy;
import com.altetra.model.State;
import com.altetra.parser.GenericParser;
import com.altetra.util.Configurations;
import com.altetra.util.DownloadManager;
import com.altetra.util.LocationUtil;
import com.altetra.util.TabGroups;

import java.util.List;

public class LocationViewActivity extends ActivityGroup implements
		View.OnClickListener {

	private ProgressDialog progressDialog;

	private Button btnCountry;
	private Button btnState;
	private Button btnCity;
	private Button btnCancel;
	private Button btnSave;
	/**
	 * Placeholder label put back on the state and city buttons when their selection is cleared.
	 */
	private String textButtons = "";

	private List<Country> countries;
	private List<State> states;
	private List<City> cities;
	private Country countriesSelected = null;
	private City citiesSelected = null;
	private State statesSelected = null;

	/**
	 * Set by the country handler when at least one country arrived; loadStatesByCountry does
	 * nothing while this is false.
	 */
	private boolean canLoadState = false;
	/**
	 * Set by the state handler when at least one state arrived; it gates loadCitiesByState.
	 */
	private boolean canLoadCity = false;
	/**
	 * Set true by the city handler when cities arrived, and reset to false when countries or
	 * states reload.
	 */
	private boolean citiesLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view);

		textButtons = getString(R.string.text_clickselect);

		btnCancel = (Button) this.findViewById(R.id.btnLocationCancel);
		btnCancel.setOnClickListener(this);

		btnSave = (Button) this.findViewById(R.id.btnLocationSave);
		btnSave.setOnClickListener(this);

		btnCountry = (Button) this.findViewById(R.id.btnCountryLocation);
		btnCountry.setOnClickListener(this);

		btnState = (Button) this.findViewById(R.id.btnStateLocation);
		btnState.setOnClickListener(this);

		btnCity = (Button) this.findViewById(R.id.btnCityLocation);
		btnCity.setOnClickListener(this);

		loadAllCountries();
	}

	protected void loadAllCountries() {
		progressDialog = ProgressDialog.show(getParent(), "",
				getResources().getString(R.string.msg_loading));
		// Cancelable, so the user can dismiss the spinner; the worker thread keeps running, and
		// its handler still calls dismiss.
		progressDialog.setCancelable(true);

		// Resets all gates, so no state or city request starts until the new country list is
		// confirmed non-empty.
		canLoadState = false;
		canLoadCity = false;
		citiesLoad = false;

		new Thread(new Runnable() {

			public void run() {
				try {
					DownloadManager download = new DownloadManager(
							LocationUtil.countryUrl(getParent()));
					GenericParser<Country> parser = new GenericParser<Country>(
							Country.class.getCanonicalName());
					Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8,
							parser);
					countries = parser.getObjects();
					messageCountryHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					// -1 tells the handler that the load failed; countries keeps its previous
					// value, so a first failure leaves it null and the country button retries.
					messageCountryHandler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void loadStatesByCountry(final Country country) {

		// The call is ignored entirely when no countries were loaded, so no spinner appears.
		if (canLoadState) {
			progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading));

			progressDialog.setCancelable(true);

			// A new country invalidates the earlier state and city choices.
			statesSelected = null;
			citiesSelected = null;

			new Thread(new Runnable() {

				public void run() {
					try {
						String urlOrig = LocationUtil.stateUrl(getParent(), country.getId());
						Log.d("DEBUG", urlOrig);
						DownloadManager download = new DownloadManager(LocationUtil.stateUrl(getParent(), country.getId()));
						GenericParser<State> parser = new GenericParser<State>(State.class.getCanonicalName());
						Xml.parse(download.getInputStream(), Xml.Encoding.UTF_8, parser);
						states = parser.getObjects();

						messageStateHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						messageStateHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	protected void loadCitiesByState(final State state) {

		if (canLoadCity) {
			progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(R.string.msg_loading));

			progressDialog.setCancelable(true);

			// A new state invalidates the earlier city choice, while the chosen country stays.
			citiesSelected = null;

			new Thread(new Runnable() {

				public void run() {
					try {
						DownloadManager download = new DownloadManager(LocationUtil.cityUrl(getParent(), state.getId()));
						GenericParser<City> parser = new GenericParser<City>(City.class.getCanonicalName());
						Xml.parse(download.getInputStream(),
								Xml.Encoding.UTF_8, parser);
						cities = parser.getObjects();

						messageCityHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						messageCityHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Re-enables the city button if it was disabled, empties the held city list and resets the
	 * button label and the selection.
	 */
	private void clearCities() {
		if (!btnCity.isEnabled()) {
			btnCity.setEnabled(true);
		}

		if (cities != null) {
			cities.clear();
		}

		btnCity.setText(textButtons);
		citiesSelected = null;
	}

	@SuppressWarnings("unused")
	private void disableCities() {
		btnCity.setEnabled(false);

		if (cities != null) {
			cities.clear();
		}

		citiesSelected = null;
	}

	/**
	 * Clearing states also cascades to cities, so picking a new country resets both lower levels.
	 */
	private void clearStates() {
		if (states != null) {
			states.clear();
		}
		btnState.setText(textButtons);
		statesSelected = null;

		clearCities();
	}

	/**
	 * Returns true only when country, state and city are all chosen; otherwise it shows a hint
	 * toast and changes nothing.
	 */
	private boolean saveLocation() {
		boolean saved = false;

		if (countriesSelected != null && statesSelected != null
				&& citiesSelected != null) {

			// Links the city to the state and the state to the country, so the single city stored
			// in the setting carries the whole chain.
			statesSelected.setCountry(countriesSelected);
			citiesSelected.setState(statesSelected);

			// Switches the search mode to a fixed location and blanks the zip code.
			Configurations.currentSetting.setNearBy(NearBy.LOCATION);
			Configurations.currentSetting.setZipCode("");
			Configurations.currentSetting.setCity(citiesSelected);
			// Persists the setting first, then rebuilds the settings from storage through a new
			// Configurations and resets the tab groups.
			Configurations.saveCurrent(getContentResolver());

			Configurations config = new Configurations(getContentResolver(),
					getParent());
			config.loadLocalSettings();

			TabGroups.resetGroups();

			saved = true;

		} else {

			Toast.makeText(getParent(),
					getResources().getString(R.string.msg_location_save_info),
					Toast.LENGTH_SHORT).show();
		}

		return saved;
	}

	public enum ListType {
		COUNTRY, STATE, CITY
	};

	private void showList(ListType type) {
		callWindowList(type);
	}

	private void callWindowList(ListType type) {

		// A new dialog is made on each call; each case fills it with a level-specific adapter and
		// a child-click handler that writes the matching selection.
		final GroupListDialog dialog = new GroupListDialog(getParent());

		switch (type) {
		case COUNTRY:
			final CountryExpandableAdapter adapterCountry = new CountryExpandableAdapter(
					dialog);
			adapterCountry.addItems(countries);

			dialog.setAdapter(adapterCountry);
			dialog.setTitle(getString(R.string.text_settings_select_country));

			// Opens the first group so items show without an extra tap; only the country list
			// hides the group indicator.
			dialog.getListView().expandGroup(0);
			dialog.getListView().setGroupIndicator(null);

			dialog.getListView().setOnChildClickListener(
					new ExpandableListView.OnChildClickListener() {

						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							countriesSelected = adapterCountry.getChild(
									groupPosition, childPosition);
							btnCountry.setText(countriesSelected.getName());

							// When canLoadState is true, loadStatesByCountry also nulls the state
							// and city selections; clearStates then resets both buttons to the
							// placeholder and empties the old lists.
							loadStatesByCountry(countriesSelected);
							clearStates();

							dialog.dismiss();
							return true;
						}
					});

			break;

		case STATE:

			final StateExpandableAdapter adapterState = new StateExpandableAdapter(
					dialog);
			adapterState.addItems(states);

			dialog.setAdapter(adapterState);
			dialog.setTitle(getString(R.string.text_settings_select_state));

			dialog.getListView().expandGroup(0);

			dialog.getListView().setOnChildClickListener(
					new ExpandableListView.OnChildClickListener() {

						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							statesSelected = adapterState.getChild(
									groupPosition, childPosition);
							btnState.setText(statesSelected.getName());

							// The same cascade one level down: the city list reloads, then the
							// city button and selection are reset.
							loadCitiesByState(statesSelected);
							clearCities();

							dialog.dismiss();
							return true;
						}
					});

			break;

		case CITY:

			final CityExpandableAdapter adapterCity = new CityExpandableAdapter(
					dialog);
			adapterCity.addItems(cities);

			dialog.setAdapter(adapterCity);
			dialog.setTitle(getString(R.string.text_settings_select_city));
			dialog.getListView().expandGroup(0);

			dialog.getListView().setOnChildClickListener(
					new ExpandableListView.OnChildClickListener() {

						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							citiesSelected = adapterCity.getChild(groupPosition,
									childPosition);
							btnCity.setText(citiesSelected.getName());
							dialog.dismiss();

							return true;
						}
					});

			break;
		}

		dialog.show();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnCountryLocation:

			// null means the list was never loaded or its first load failed, so a tap retries; an
			// empty list opens nothing.
			if (countries != null) {
				if (countries.size() > 0) {
					showList(ListType.COUNTRY);
				}
			} else {
				// try loading again
				loadAllCountries();
			}

			break;

		case R.id.btnStateLocation:

			if (states != null) {
				if (states.size() > 0) {
					showList(ListType.STATE);
				}
			} else { // load again
				// A state retry needs a chosen country and still depends on canLoadState.
				if (countriesSelected != null) {
					loadStatesByCountry(countriesSelected);
				}
			}

			break;

		case R.id.btnCityLocation:

			if (cities != null) {
				if (cities.size() > 0) {
					showList(ListType.CITY);
				}
			} else { // load again
				if (statesSelected != null) {
					loadCitiesByState(statesSelected);
				}
			}
			break;

		case R.id.btnLocationCancel:
			
			((TabGroupActivity) getParent()).backPressed();
			break;

		case R.id.btnLocationSave:

			// Leaves the screen only if saving succeeded; otherwise the user stays to complete the
			// selection.
			if (saveLocation()) {
				((TabGroupActivity)getParent()).backPressed();
			}
			break;
		}

	}

	private Handler messageCityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismisses whichever spinner was shown last, since all loads share the progressDialog
			// field.
			progressDialog.dismiss();
			if (msg.what == -1) {
				Toast.makeText(
						getParent(),
						getResources().getString(
								R.string.msg_problem_load_data),
						Toast.LENGTH_SHORT).show();
			}

			// Checked even after a failure; an empty list shows the no-city toast.
			if (cities != null) {
				if (cities.size() > 0) {
					citiesLoad = true;
				} else {
					Toast.makeText(getParent(),
							getString(R.string.text_settings_nocity),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private Handler messageStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();
			if (msg.what == -1) {
				Toast.makeText(
						getParent(),
						getResources().getString(
								R.string.msg_problem_load_data),
						Toast.LENGTH_SHORT).show();
			}

			if (states != null) {
				// A new state list resets citiesLoad. canLoadCity becomes true only for a
				// non-empty list; for example, 0 states keeps city loading off and shows the
				// no-state toast.
				citiesLoad = false;
				canLoadCity = (states.size() > 0);
				if (!canLoadCity) {
					Toast.makeText(getParent(),
							getString(R.string.text_settings_nostate),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private Handler messageCountryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			progressDialog.dismiss();
			if (msg.what == -1) {
				Toast.makeText(
						getParent(),
						getResources().getString(
								R.string.msg_problem_load_data),
						Toast.LENGTH_SHORT).show();

			} else if (countries != null) {
				// The flags change only on success; after a failure they keep the values set by
				// loadAllCountries, which are all false.
				canLoadCity = false;
				citiesLoad = false;
				canLoadState = (countries.size() > 0);
				if (!canLoadState) {
					Toast.makeText(getParent(),
							getString(R.string.text_settings_nocountry),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Returns the position of l within the uppercase A–Z string: "A" gives 0 and "C" gives 2,
	 * while lowercase or other text gives -1. A multi-letter string matches only as a run, so "BC"
	 * gives 1.
	 */
	public int getAlphaIndex(String l) {
		String s = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		return s.indexOf(l);
	}

	public int getIndexAlpha(int i) {
		String s = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		// charAt returns a char widened to int, so 0 gives 65, the code of 'A', not a letter; an i
		// outside 0–25 throws StringIndexOutOfBoundsException.
		return s.charAt(i);
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
}
