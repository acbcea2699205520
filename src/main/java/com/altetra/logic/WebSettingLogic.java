/*
 * Loads the server-side configuration. The constructor starts from WebSetting defaults; load()
 * then downloads the settings endpoint, parses the XML and replaces config with the first parsed
 * object. On any exception the error is logged and config keeps its previous value, so callers
 * still get the defaults after a failed first load.
 */
package com.altetra.logic;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.altetra.R;
import com.altetra.model.WebSetting;
import com.altetra.parser.GenericParser;
import com.altetra.util.DownloadManager;

import java.io.InputStream;

public class WebSettingLogic {

	private Context context;
	private WebSetting config = null;

	public WebSettingLogic(Context context) {
		this.context = context;
		this.config = new WebSetting();
		// Defaults are set here so getConfig has a usable value before load() runs, and also when
		// it fails.
		this.config.setDefaultConfig();
	}

	public void load() {
		try {
			InputStream inputStream = new DownloadManager(this.getUrlString())
					.getInputStream();
			GenericParser<WebSetting> parser = new GenericParser<WebSetting>(
					WebSetting.class.getCanonicalName());
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
			} finally {
				inputStream.close();
			}
			// Assigned only after parsing ends and the stream has been closed; an exception before
			// this point leaves the old config in place.
			config = parser.getObject(0);
		} catch (Exception e) {
			// toString, as an exception may carry no message and Log throws on a null one.
			Log.d("error", e.toString());
		}
	}

	/**
	 * Site S and version V give S/iapp/V/conf/settings.php.
	 */
	private String getUrlString() {
		String urlXML = ""
				+ context.getResources().getString(R.string.applicationSite)
				+ "/iapp/"
				+ context.getResources().getString(R.string.applicationVersion)
				+ "/conf/settings.php";
		Log.d("WebSettingLogic-XML", urlXML);
		return urlXML;
	}

	public WebSetting getConfig() {
		return config;
	}

}
