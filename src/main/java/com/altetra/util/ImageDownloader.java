/*
 * Each call starts its own AsyncTask with no cache. Repeated calls for one view download again,
 * and whichever task finishes last sets the image.
 */
package com.altetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image in the background and shows it in the given view.
 */
public class ImageDownloader {

	public void downalod(final String url, final ImageView imageView) {
		// A null or empty address does nothing and leaves the view's current image.
		if (url == null || url.length() == 0)
			return;
		new AsyncTask<Void, Void, Bitmap>() {
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(Bitmap bitmap) {
				// A failed download, or a stream that decodeStream cannot decode, yields null and
				// leaves the view unchanged.
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}
}
