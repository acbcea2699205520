/*
 * Serves the city table through TableProvider; CONTENT_URI followed by /n addresses the rows whose
 * id is n.
 */
package com.altetra.provider;

import android.net.Uri;

import com.altetra.store.EDirectoryOpenHelper;

public class CitiesProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.altetra.provider.CitiesProvider/city");

	public CitiesProvider() {
		super(EDirectoryOpenHelper.CITY_TABLE_NAME);
	}
}
