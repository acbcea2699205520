/*
 * Sends a review form to the server as a POST and turns the XML reply into a Review. Callers build
 * the form with createParams, pass it to the constructor, then call create. create builds the
 * endpoint from two string resources, posts the form, parses the reply stream with a GenericParser
 * and keeps the first parsed object in the review field. The static created flag is shared by
 * every instance and is only read and written through its two static accessors; nothing else in
 * this class touches it.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.altetra.R;
import com.altetra.model.Review;
import com.altetra.parser.GenericParser;
import com.altetra.util.HttpPostRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WriteReview {
	private Context context;
	private ArrayList<NameValuePair> params;
	private Review review;
	private static boolean created = false;

	public WriteReview(Context context, ArrayList<NameValuePair> params) {
		super();
		this.context = context;
		this.params = params;
	}

	/**
	 * Returns the parsed review, or null if any exception is thrown along the way. On failure the
	 * review field keeps its earlier value, because it is only assigned after a parse succeeds.
	 */
	public Review create() {
		Review result;
		try {
			HttpPostRequest request = new HttpPostRequest(getUrlString(), params);
			GenericParser<Review> parser = new GenericParser<Review>(Review.class.getCanonicalName()); 
			try {
				android.util.Xml.parse(request.getInputStream(), Xml.Encoding.UTF_8, parser);
			} finally {
				// The finally block closes the stream even when parsing throws.
				request.getInputStream().close();
			}
			// Only the object at index 0 is kept; any further objects in the reply are ignored.
			review = parser.getObject(0);
			result = review;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * With site S and version V, the result is S/iapp/V/reviews/reviewadd.php. It is also logged
	 * under the WriteReview-XML tag.
	 */
	private String getUrlString() {
		String urlString = new StringBuilder(context.getResources().getString(R.string.applicationSite)).append("/iapp/")
				.append(context.getResources().getString(R.string.applicationVersion))
				.append("/reviews/reviewadd.php").toString();
		Log.d("WriteReview-XML",urlString);
		return urlString;
	}

	  /**
	   * The form field names are fixed here, in this order. Each argument is added as given, with
	   * no check for null or empty values.
	   */
	  public static ArrayList<NameValuePair> createParams(String item_id, String account_id, 
			  String review_title, String review, String name, String email, String location,
			  String rating){
		  ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();  
		  params.add(new BasicNameValuePair("item_id", item_id));  
		  params.add(new BasicNameValuePair("account_id", account_id));
		  params.add(new BasicNameValuePair("review_title", review_title));
		  params.add(new BasicNameValuePair("review", review));
		  params.add(new BasicNameValuePair("name", name));  
		  params.add(new BasicNameValuePair("email", email));
		  params.add(new BasicNameValuePair("location", location));
		  params.add(new BasicNameValuePair("rating", rating));  
		  return params;
	  }

	public static boolean isCreated() {
		return created;
	}

	public static void setCreated(boolean created) {
		WriteReview.created = created;
	}

	/**
	 * @return the review
	 */
	public Review getReview() {
		return review;
	}
	
}
