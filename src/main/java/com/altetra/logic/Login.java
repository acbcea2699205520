/*
 * Logs a user in by posting the username and password to the profile login endpoint and parsing
 * the XML reply into an Account. check() returns nothing, so callers read the outcome afterwards
 * through getAccount, which stays null until a check succeeds.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.altetra.R;
import com.altetra.model.Account;
import com.altetra.model.WebSetting;
import com.altetra.parser.GenericParser;
import com.altetra.util.HttpPostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Login {

	private Context context;
	private WebSetting config = null;
	private Account account = null;
	private String username;
	private String password;

	public Login(String username, String password, WebSetting config,
			Context context) {
		this.username = username;
		this.password = password;
		this.config = config;
		this.context = context;
	}

	/**
	 * Exceptions are printed, not rethrown. After a failure, getAccount still returns whatever an
	 * earlier successful call stored, or null.
	 */
	public void check() {
		try {

			// The initial capacity matches the two pairs added below.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			InputStream inputStream = new HttpPostRequest(this.getUrlString(),
					params).getInputStream();
			GenericParser<Account> parser = new GenericParser<Account>(
					Account.class.getCanonicalName());
			try {
				// Parsing runs inside try/finally so the response stream is closed even when the
				// XML is malformed.
				Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
			} finally {
				inputStream.close();
			}
			account = parser.getObject(0);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getUrlString() {
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/profile/login.php";
		Log.d("Login-XML", urlXML);
		return urlXML;
	}

	public Account getAccount() {
		return account;
	}

}
