/*
 * Redeems a deal in two server round trips. get() posts the stored parameters to the deal endpoint
 * and parses a Redeem, then downloads the promotion endpoint for the given id and parses an
 * updated Listing. Both results are kept in fields for the getters. setParams replaces the list
 * given to the constructor, so it must run before get() to take effect. If the second step throws,
 * get() returns null but redeem is already set.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.altetra.R;
import com.altetra.model.Listing;
import com.altetra.model.Redeem;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;
import com.altetra.util.HttpPostRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetRedeem {

	private Context context;
	private ArrayList<NameValuePair> params;
	private Redeem redeem;
	private Listing promotionUpdate;

	public GetRedeem(Context context, ArrayList<NameValuePair> params) {
		this.context = context;
		this.params = params;
	}

	public Redeem get(int promotionId) {
		try {
			// Get Deal
			InputStream inputStream = new HttpPostRequest(
					this.getUrlStringDeal(), params).getInputStream();
			GenericParser<Redeem> parser = new GenericParser<Redeem>(
					Redeem.class.getCanonicalName());
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
			} finally {
				inputStream.close();
			}
			redeem = parser.getObject(0);

			// Get Promotion Update
			inputStream = new DownloadManager(
					this.getUrlStringPromotion(promotionId)).getInputStream();
			GenericParser<Listing> parserPromo = new GenericParser<Listing>(
					Listing.class.getCanonicalName());
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, parserPromo);
			} finally {
				inputStream.close();
			}
			promotionUpdate = parserPromo.getObject(0);

			return redeem;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getUrlStringDeal() {
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/deal/deal.php";
		Log.d("GetRedeem-XML", urlXML);
		return urlXML;
	}

	/**
	 * For example, promotionId 42 ends the URL with promotion.php?promotion_id=42. An int needs no
	 * URL encoding.
	 */
	private String getUrlStringPromotion(int promotionId) {
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/deal/promotion.php?promotion_id="
				+ String.valueOf(promotionId);
		Log.d("GetRedeem-XML", urlXML);
		return urlXML;
	}

	/**
	 * At most one optional code is sent, checked in the order facebook, twitter, quick tip, and
	 * the first one that is not "" wins. For example, ("", "abc", "tip") sends twitter=abc and
	 * drops the tip. A null code is not equal to "" and so counts as present.
	 */
	public void setParams(String userName, String promotionId,
			String facebookCode, String twitterCode, String quickTip) {
		// Builds a new list, so any parameters passed to the constructor are discarded rather than
		// extended.
		this.params = new ArrayList<NameValuePair>();
		this.params.add(new BasicNameValuePair("user_name", userName));
		this.params.add(new BasicNameValuePair("promotion_id", promotionId));

		if (!"".equals(facebookCode))
			this.params.add(new BasicNameValuePair("facebook", facebookCode));
		else if (!"".equals(twitterCode))
			this.params.add(new BasicNameValuePair("twitter", twitterCode));
		else if (!"".equals(quickTip))
			this.params.add(new BasicNameValuePair("profile", quickTip));
	}

	public Redeem getRedeem() {
		return redeem;
	}

	public Listing getPromotionUpdate() {
		return promotionUpdate;
	}

}
