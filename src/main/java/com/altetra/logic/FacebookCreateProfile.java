/*
 * Checks a Facebook user against the server. check() downloads the facebookauth endpoint with the
 * uid and both names in its query string, parses the XML reply and keeps the first parsed
 * FacebookAccountCheck. Any exception is printed and gives a null return, leaving the stored
 * result unchanged.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.altetra.R;
import com.altetra.model.FacebookAccountCheck;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FacebookCreateProfile {

	private Context context;
	private String uid;
	private String firstName;
	private String lastName;
	private FacebookAccountCheck account = null;

	public FacebookCreateProfile(Context context, String uid, String firstName,
			String lastName) {
		this.context = context;
		this.uid = uid;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public FacebookAccountCheck check() {
		try {
			InputStream inputStream = new DownloadManager(this.getUrlString())
					.getInputStream();
			GenericParser<FacebookAccountCheck> parser = new GenericParser<FacebookAccountCheck>(
					FacebookAccountCheck.class.getCanonicalName());
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
			} finally {
				inputStream.close();
			}
			account = parser.getObject(0);
			return account;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getUrlString() {
		// Each value passes through encode, so a first name such as "A&B" is sent as "A%26B" and
		// does not start a new parameter.
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/profile/facebookauth.php?uid=" + encode(uid) + "&first_name="
				+ encode(firstName) + "&last_name=" + encode(lastName);
		Log.d("FacebookCreateProfile-XML", urlXML);
		return urlXML;
	}

	// Query values are URL-encoded so that they cannot add or break parameters
	private static String encode(String value) {
		// A null value is sent as the literal text "null", not left out of the query.
		if (value == null)
			return "null";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw text. UTF-8 is a charset every Java platform must support, so
			// this branch is not expected to run.
			return value;
		}
	}

	public FacebookAccountCheck getAccount() {
		return account;
	}

}
