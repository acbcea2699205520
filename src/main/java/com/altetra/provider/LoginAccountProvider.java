/*
 * Serves the stored login account table through TableProvider; appending an id to CONTENT_URI
 * selects that account's rows.
 */
package com.altetra.provider;

import android.net.Uri;

import com.altetra.store.EDirectoryOpenHelper;

public class LoginAccountProvider extends TableProvider {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.altetra.provider.LoginAccountProvider/loginaccount");

	public LoginAccountProvider() {
		super(EDirectoryOpenHelper.LOGIN_TABLE_NAME);
	}
}
