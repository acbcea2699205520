/*
 * String helpers for address checks and accent folding.
 */
package com.altetra.util;

import android.util.Patterns;
import android.webkit.URLUtil;

import java.text.Normalizer;

public class StringUtil {

	/**
	 * True for a well-formed http or https address, the kind the browser screen can open.
	 */
	public static boolean checkUrl(String url) {
		return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
	}

	/**
	 * Strips accents, e.g. "É" gives "E", so accented names join their letter's group.
	 */
	public static String convertNonAscii(String s) {
		// NFD splits an accented letter into its base letter plus combining marks, and the regex
		// then deletes the marks.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll(
				"\\p{InCombiningDiacriticalMarks}+", "");
	}
}
