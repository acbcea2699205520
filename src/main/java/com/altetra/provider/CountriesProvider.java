/*
 * Serves the country table through TableProvider. The table comes from the constructor, never from
 * the URI path.
 */
package com.altetra.provider;

import android.net.Uri;

import com.altetra.store.EDirectoryOpenHelper;

public class CountriesProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.altetra.provider.CountriesProvider/country");

	public CountriesProvider() {
		super(EDirectoryOpenHelper.COUNTRY_TABLE_NAME);
	}
}
