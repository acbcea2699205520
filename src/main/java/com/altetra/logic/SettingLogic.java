/*
 * Persists the app's single Setting row and its chosen city, state and country through four
 * content providers, and reads them back as one object graph. save first flattens the Setting into
 * the values field and the three location fields. It then updates or inserts the setting row and,
 * on success, replaces the contents of each location table. getSetting follows city_id, state_id
 * and country_id with one query per level, and returns defaults when no setting row exists. The
 * ContentValues fields carry state from getContentValues to saveLocation, so these steps must run
 * in that order.
 */
package com.altetra.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altetra.model.City;
import com.altetra.model.Country;
import com.altetra.model.NearBy;
import com.altetra.model.Setting;
import com.altetra.model.State;
import com.altetra.provider.CitiesProvider;
import com.altetra.provider.CountriesProvider;
import com.altetra.provider.SettingsProvider;
import com.altetra.provider.StatesProvider;

public class SettingLogic {

	private ContentResolver contentResolver;
	/**
	 * Row for the settings table; rebuilt on every save.
	 */
	private ContentValues values = new ContentValues();
	/**
	 * Location rows staged for saveLocation. Null means that level is absent, and its table is
	 * then left untouched.
	 */
	private ContentValues valuesCity = null;
	private ContentValues valuesState = null;
	private ContentValues valuesCountry = null;

	public SettingLogic(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * All four fields are reset first so nothing from an earlier save carries over. A missing
	 * level writes an explicit null key in its parent and leaves the deeper levels null. For
	 * example, a city with no state gives a set city_id, a null state_id, and no state or country
	 * row.
	 */
	private void getContentValues(Setting s) {
		values = new ContentValues();
		valuesCity = null;
		valuesState = null;
		valuesCountry = null;
		values.put("id", s.getId());
		// nearBy is stored as its toString text, which getSetting turns back into a value through
		// NearBy.newInstance, and it is left out when unset.
		if (s.getNearBy() != null)
			values.put("nearBy", s.getNearBy().toString());
		values.put("distance", s.getDistance());
		values.put("zipCode", s.getZipCode());
		values.put("pushDeals", s.getPushDeals());

		if (s.getCity() != null) {
			values.put("city_id", s.getCity().getId());
			valuesCity = new ContentValues();
			valuesCity.put("id", s.getCity().getId());
			valuesCity.put("name", s.getCity().getName());

			if (s.getCity().getState() != null) {
				valuesCity.put("state_id", s.getCity().getState().getId());
				valuesState = new ContentValues();
				valuesState.put("id", s.getCity().getState().getId());
				valuesState.put("name", s.getCity().getState().getName());
				valuesState.put("abbreviation", s.getCity().getState()
						.getAbbreviation());

				if (s.getCity().getState().getCountry() != null) {
					valuesState.put("country_id", s.getCity().getState()
							.getCountry().getId());
					valuesCountry = new ContentValues();
					valuesCountry.put("id", s.getCity().getState().getCountry()
							.getId());
					valuesCountry.put("name", s.getCity().getState()
							.getCountry().getName());
				} else
					valuesState.putNull("country_id");
			} else
				valuesCity.putNull("state_id");
		} else
			values.putNull("city_id");
	}

	public void save(Setting s) {
		Uri newSetting;
		getContentValues(s);

		// The update always targets row 1; s.getId() only decides whether an update is tried at
		// all. If no row changes, or the id is 0 or below, the values are inserted instead.
		if (s.getId() > 0) {
			Uri settingUri = ContentUris.withAppendedId(
					SettingsProvider.CONTENT_URI, 1);
			int rowAffect = contentResolver.update(settingUri, values, null,
					null);
			if (rowAffect > 0) {
				saveLocation();
				return;
			}
		}
		newSetting = contentResolver.insert(SettingsProvider.CONTENT_URI,
				values);
		// Location tables are written only after the setting row itself has been stored.
		if (newSetting != null)
			saveLocation();
	}

	/**
	 * Each location table is emptied and then given only the current selection's row.
	 */
	private void saveLocation() {
		if (valuesCity != null) {
			contentResolver.delete(CitiesProvider.CONTENT_URI, null, null);
			contentResolver.insert(CitiesProvider.CONTENT_URI, valuesCity);
		}
		if (valuesState != null) {
			contentResolver.delete(StatesProvider.CONTENT_URI, null, null);
			contentResolver.insert(StatesProvider.CONTENT_URI, valuesState);
		}
		if (valuesCountry != null) {
			contentResolver.delete(CountriesProvider.CONTENT_URI, null, null);
			contentResolver.insert(CountriesProvider.CONTENT_URI, valuesCountry);
		}
	}

	public Setting getSetting() {
		Setting setting = null;
		Uri settingUri = ContentUris.withAppendedId(
				SettingsProvider.CONTENT_URI, 1);
		Cursor cursor = contentResolver.query(settingUri, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			setting = new Setting();
			setting.setId(cursor.getInt(cursor.getColumnIndex("id")));
			setting.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			setting.setZipCode(cursor.getString(cursor
					.getColumnIndex("zipCode")));
			setting.setNearBy(NearBy.newInstance(cursor.getString(cursor
					.getColumnIndex("nearBy"))));
			setting.setPushDeals(cursor.getInt(cursor
					.getColumnIndex("pushDeals")));
			// A stored id of 0 is taken to mean no city, and the whole nested lookup is skipped.
			if (cursor.getInt(cursor.getColumnIndex("city_id")) != 0) {
				Cursor cursorCity;
				Uri cityUri = ContentUris.withAppendedId(
						CitiesProvider.CONTENT_URI,
						cursor.getInt(cursor.getColumnIndex("city_id")));
				cursorCity = contentResolver
						.query(cityUri, null, null, null, null);
				// If no city row is found, the Setting is returned without a city even though
				// city_id is set.
				if (cursorCity.moveToFirst()) {
					City city = new City();
					city.setId(cursorCity.getInt(cursorCity.getColumnIndex("id")));
					city.setName(cursorCity.getString(cursorCity
							.getColumnIndex("name")));

					if (cursorCity.getInt(cursorCity.getColumnIndex("state_id")) != 0) {
						Cursor cursorState;
						Uri stateUri = ContentUris.withAppendedId(
								StatesProvider.CONTENT_URI,
								cursorCity.getInt(cursorCity
										.getColumnIndex("state_id")));
						cursorState = contentResolver.query(stateUri, null,
								null, null, null);
						// Each deeper object is attached only when its row is found, so a missing
						// state leaves the city without one.
						if (cursorState.moveToFirst()) {
							State state = new State();
							state.setId(cursorState.getInt(cursorState
									.getColumnIndex("id")));
							state.setName(cursorState.getString(cursorState
									.getColumnIndex("name")));
							state.setAbbreviation(cursorState
									.getString(cursorState
											.getColumnIndex("abbreviation")));

							if (cursorState.getInt(cursorState
									.getColumnIndex("country_id")) != 0) {
								Cursor cursorCountry;
								Uri CountryUry = ContentUris
										.withAppendedId(
												CountriesProvider.CONTENT_URI,
												cursorState.getInt(cursorState
														.getColumnIndex("country_id")));
								cursorCountry = contentResolver.query(
										CountryUry, null, null, null, null);
								if (cursorCountry.moveToFirst()) {
									Country country = new Country();
									country.setId(cursorCountry
											.getInt(cursorCountry
													.getColumnIndex("id")));
									country.setName(cursorCountry
											.getString(cursorCountry
													.getColumnIndex("name")));
									state.setCountry(country);
								}
								cursorCountry.close();
							}
							city.setState(state);
						}
						cursorState.close();
					}
					setting.setCity(city);
				}
				cursorCity.close();
			}
		}
		cursor.close();

		// With no stored row, defaults are returned without being saved. A later save of this id-1
		// Setting first tries to update row 1 and, finding none, inserts.
		if (setting == null) {
			setting = new Setting();
			setting.setId(1);
			setting.setNearBy(NearBy.ME);
			setting.setDistance(2);
			setting.setZipCode("");
			setting.setPushDeals(0);
		}

		return setting;
	}

}
