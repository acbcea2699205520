/*
 * Content provider base that maps query, insert, update and delete onto one table of
 * EDirectoryOpenHelper. Subclasses only name the table. Databases are opened on each call through
 * the helper created in onCreate. For an item URI, the caller's selection and arguments are
 * replaced with a match on the id column.
 */
package com.altetra.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altetra.store.EDirectoryOpenHelper;

/**
 * One table of EDirectoryOpenHelper. content://authority/table is the whole table and
 * content://authority/table/n the rows whose id column is n.
 */
public abstract class TableProvider extends ContentProvider {

	private String table;
	/**
	 * Created in onCreate; the platform runs that before any other call reaches the provider.
	 */
	private EDirectoryOpenHelper helper;

	protected TableProvider(String table) {
		this.table = table;
	}

	@Override
	public boolean onCreate() {
		helper = new EDirectoryOpenHelper(getContext());
		return true;
	}

	private static boolean isItem(Uri uri) {
		// Any path with two or more segments is an item. For example, /city/7 has the segments
		// city and 7, while /city has one.
		return uri.getPathSegments().size() > 1;
	}

	private static String selection(Uri uri, String selection) {
		// For an item the caller's selection is dropped, not combined: /city/7 with the selection
		// name = ? still matches only id 7.
		return isItem(uri) ? "id = ?" : selection;
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		return isItem(uri) ? new String[] { uri.getLastPathSegment() } : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table, projection,
				selection(uri, selection), args(uri, selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI.
		long row = helper.getWritableDatabase().insert(table, null, values);
		if (row == -1)
			return null;
		Long id = values.getAsLong("id");
		// The URI ends with the values' own id when one is given and with the SQLite row id
		// otherwise. For example, inserting id 12 through /city returns /city/12.
		return ContentUris.withAppendedId(uri, id != null ? id : row);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return helper.getWritableDatabase().update(table, values,
				selection(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table,
				selection(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// An item URI gives the cursor item type and a table URI the dir type, both followed by
		// the table name.
		return (isItem(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
				+ "vnd.altetra." + table;
	}
}
