/*
 * Serves the state table through TableProvider, and each instance opens its own
 * EDirectoryOpenHelper in onCreate.
 */
package com.altetra.provider;

import android.net.Uri;

import com.altetra.store.EDirectoryOpenHelper;

public class StatesProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.altetra.provider.StatesProvider/state");

	public StatesProvider() {
		super(EDirectoryOpenHelper.STATE_TABLE_NAME);
	}
}
