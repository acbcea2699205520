/*
 * Sends a check-in for an item and a member, with a quick tip and a check-in name, as a POST to
 * the checkin endpoint. Make() returns true once the request has been built and false if building
 * it throws; the response body is never read.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;

import com.altetra.R;
import com.altetra.util.HttpPostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MakeCheckIn {

	private Context context;
	private long id;
	private long memberId;
	private String quickTip;
	private String checkinName;

	public MakeCheckIn(long id, long memberId, String quickTip,
			String checkinName, Context context) {
		this.id = id;
		this.memberId = memberId;
		this.quickTip = quickTip;
		this.checkinName = checkinName;
		this.context = context;
	}

	public boolean Make() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			// The numeric ids are sent as their decimal text.
			params.add(new BasicNameValuePair("item_id", String.valueOf(id)));
			params.add(new BasicNameValuePair("member_id", String
					.valueOf(memberId)));
			params.add(new BasicNameValuePair("quick_tip", quickTip));
			params.add(new BasicNameValuePair("checkin_name", checkinName));

			HttpPostRequest request = new HttpPostRequest(this.getUrlString(),
					params);

			// A constructor result is never null, so this is true whenever HttpPostRequest's
			// constructor returned without throwing.
			return (request != null);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Site S and version V give S/iapp/V/checkin/checkinadd.php.
	 */
	private String getUrlString() {
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/checkin/checkinadd.php";
		Log.d("MakeCheckIn-XML", urlXML);
		return urlXML;
	}
}
