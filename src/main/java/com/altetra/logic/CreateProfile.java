/*
 * Registers a new user profile by posting form parameters to the server's profile-add endpoint and
 * parsing the XML reply into an Account. createParams builds the parameter list that the
 * constructor takes, and create() then sends it, keeps the first parsed object and returns it, or
 * null if any step throws. The endpoint URL is built from the site and version string resources. A
 * static flag, shared by every instance, is exposed only through its getter and setter pair.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.altetra.R;
import com.altetra.model.Account;
import com.altetra.parser.GenericParser;
import com.altetra.util.HttpPostRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateProfile {

	private Context context;
	private ArrayList<NameValuePair> params;
	private Account account = null;
	/**
	 * Static, so one value is shared by all instances and outlives any single CreateProfile;
	 * within this class it changes only through setCreated.
	 */
	private static boolean created = false;

	public CreateProfile(Context context, ArrayList<NameValuePair> params) {
		this.context = context;
		this.params = params;
	}

	/**
	 * Any exception from the request or the parsing is printed and turns into a null return. The
	 * account field is assigned only after a full parse, so a failed call leaves it holding
	 * whatever an earlier call stored.
	 */
	public Account create() {
		try {
			InputStream inputStream = new HttpPostRequest(this.getUrlString(),
					params).getInputStream();
			GenericParser<Account> parser = new GenericParser<Account>(
					Account.class.getCanonicalName());
			// The finally block closes the response stream even when parsing throws, before the
			// outer catch handles the error.
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
			} finally {
				inputStream.close();
			}
			account = parser.getObject(0);
			return account;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Site S and version V give S/iapp/V/profile/add.php.
	 */
	private String getUrlString() {
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/profile/add.php";
		Log.d("CreateProfile-XML", urlXML);
		return urlXML;
	}

	public Account getAccount() {
		return account;
	}

	public static boolean isCreated() {
		return created;
	}

	public static void setCreated(boolean created) {
		CreateProfile.created = created;
	}

	/**
	 * Returns 17 pairs: the seven given values under the server's field names, then ten further
	 * fields that are always sent as empty strings.
	 */
	public static ArrayList<NameValuePair> createParams(String userName,
			String password, String passwordConfirm, String lang,
			String firstName, String lastName, String email) {
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("username", userName));
		param.add(new BasicNameValuePair("password", password));
		param.add(new BasicNameValuePair("retype_password", passwordConfirm));
		param.add(new BasicNameValuePair("lang", lang));
		param.add(new BasicNameValuePair("first_name", firstName));
		param.add(new BasicNameValuePair("last_name", lastName));
		param.add(new BasicNameValuePair("email", email));

		param.add(new BasicNameValuePair("company", ""));
		param.add(new BasicNameValuePair("address", ""));
		param.add(new BasicNameValuePair("address2", ""));
		param.add(new BasicNameValuePair("country", ""));
		param.add(new BasicNameValuePair("state", ""));
		param.add(new BasicNameValuePair("city", ""));
		param.add(new BasicNameValuePair("zip", ""));
		param.add(new BasicNameValuePair("phone", ""));
		param.add(new BasicNameValuePair("fax", ""));
		param.add(new BasicNameValuePair("url", ""));

		return param;
	}

	/**
	 * A null stream yields "" instead of an exception. Otherwise the stream is decoded as UTF-8
	 * and closed in the finally block, even when reading fails, so the caller must not reuse it
	 * afterwards.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		/*
		 * To convert the InputStream to String we use the
		 * Reader.read(char[] buffer) method. We iterate until the Reader
		 * return -1 which means there's no more data to read. We use the
		 * StringWriter class to produce the string.
		 */
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

}
