/*
 * Serves the setting table through TableProvider; its MIME types end with the setting table's
 * name.
 */
package com.altetra.provider;

import android.net.Uri;

import com.altetra.store.EDirectoryOpenHelper;

public class SettingsProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.altetra.provider.SettingsProvider/setting");

	public SettingsProvider() {
		super(EDirectoryOpenHelper.SETTING_TABLE_NAME);
	}
}
