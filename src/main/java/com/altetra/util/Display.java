/*
 * Density conversion for sizes set in code.
 */
package com.altetra.util;

import android.content.Context;

public class Display {

	/**
	 * Converts a size in dip to pixels of this screen.
	 */
	public static int dipToPx(Context context, float value) {
		// Example: 3 dip at density 1.5 is 4.5, and adding 0.5 then truncating gives 5.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
