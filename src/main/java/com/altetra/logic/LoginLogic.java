/*
 * Keeps the logged-in Account in local storage through LoginAccountProvider's content URI. save
 * tries an update by id first and inserts when no row changes. getAccount rebuilds an Account from
 * the first row returned, or returns null when there are none. delete clears all rows.
 */
package com.altetra.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altetra.model.Account;
import com.altetra.provider.LoginAccountProvider;

public class LoginLogic {

	private ContentResolver contentResolver;

	public LoginLogic(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Maps the Account getters to column names. getAccount reads the same names back, so both
	 * places must change together.
	 */
	private ContentValues getContentValues(Account s) {
		ContentValues values = new ContentValues();
		values.put("id", s.getId());
		values.put("name", s.getName());
		values.put("userName", s.getUserName());
		values.put("firstName", s.getFirstName());
		values.put("lastName", s.getLastName());
		values.put("location", s.getLocation());
		values.put("email", s.getEmail());
		values.put("ip", s.getIp());
		return values;
	}

	public int delete() {
		// Null selection and arguments match every row; the result is the count of rows removed.
		return contentResolver.delete(LoginAccountProvider.CONTENT_URI, null,
				null);
	}

	public void save(Account s) {
		ContentValues values = getContentValues(s);

		// Ids of zero or below go straight to insert. For example, id 7 updates the row at URI/7;
		// if that row does not exist, rowAffect is 0 and the same values are inserted instead.
		if (s.getId() > 0) {
			Uri accountUri = ContentUris.withAppendedId(
					LoginAccountProvider.CONTENT_URI, s.getId());
			int rowAffect = contentResolver.update(accountUri, values, null,
					null);
			if (rowAffect > 0) {
				return;
			}
		}

		contentResolver.insert(LoginAccountProvider.CONTENT_URI, values);
	}

	public Account getAccount() {
		Account account = null;
		Uri loginAccountUri = LoginAccountProvider.CONTENT_URI;

		Cursor cursor = contentResolver.query(loginAccountUri, null, null,
				null, null);

		// Only the first row is read; any further rows are ignored.
		if (cursor.moveToFirst()) {
			account = new Account();
			account.setId(cursor.getInt(cursor.getColumnIndex("id")));
			account.setName(cursor.getString(cursor.getColumnIndex("name")));
			account.setUserName(cursor.getString(cursor
					.getColumnIndex("userName")));
			account.setFirstName(cursor.getString(cursor
					.getColumnIndex("firstName")));
			account.setLastName(cursor.getString(cursor
					.getColumnIndex("lastName")));
			account.setLocation(cursor.getString(cursor
					.getColumnIndex("location")));
			account.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			account.setIp(cursor.getString(cursor.getColumnIndex("ip")));
		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
		return account;
	}

}
