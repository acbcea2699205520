/*
 * Queue-fed loader with one worker thread that starts on first use. DisplayImage answers from
 * memory when it can; otherwise it shows the stub and queues a request. The worker reads through a
 * file cache, stores the bitmap in memory and posts it to the view on the UI thread. Callers set
 * the view's tag to the address before calling, since only a matching tag receives the bitmap.
 * stopThread ends the worker.
 */
package com.altetra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.altetra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads images on one background thread. Each address is downloaded once into the cache folder
 * and kept in memory; the view shows the stub until its image is ready. A view whose tag no
 * longer equals the address (a reused row) is left alone.
 */
public class ImageLoader {

	private static class Photo {
		String url;
		Activity activity;
		ImageView imageView;
	}

	/**
	 * Read by the caller's thread and written by the worker, hence synchronized; nothing here
	 * removes entries.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Unbounded. Duplicate requests for one address are each taken, but the later ones find the
	 * file already on disk.
	 */
	private LinkedBlockingQueue<Photo> queue = new LinkedBlockingQueue<Photo>();
	private File cacheDir;
	private Thread loader = new Thread() {
		public void run() {
			try {
				while (true) {
					final Photo p = queue.take();
					final Bitmap bitmap = getBitmap(p.url);
					// A failure is dropped without retry, and the view keeps the stub.
					if (bitmap == null)
						continue;
					cache.put(p.url, bitmap);
					p.activity.runOnUiThread(new Runnable() {
						public void run() {
							// By the time the bitmap is ready a reused row may show another
							// address, and the tag check stops it from taking a stale image.
							if (p.url.equals(p.imageView.getTag()))
								p.imageView.setImageBitmap(bitmap);
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread
			}
		}
	};

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
		// One step below normal priority so decoding yields to the UI thread.
		loader.setPriority(Thread.NORM_PRIORITY - 1);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		if (url == null || url.length() == 0)
			return;
		Photo p = new Photo();
		p.url = url;
		p.activity = activity;
		p.imageView = imageView;
		queue.add(p);
		// A Thread can be started only once, so the state check starts the worker on the first
		// request only.
		if (loader.getState() == Thread.State.NEW)
			loader.start();
	}

	private Bitmap getBitmap(String url) {
		// The file is named by the address's String.hashCode in decimal, so the same address
		// always reuses its file.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			// A partial download is deleted so that the next request fetches again instead of
			// decoding a truncated file.
			f.delete();
			return null;
		}
	}

	public void stopThread() {
		// The interrupt wakes the worker from take(), and the resulting InterruptedException ends
		// its loop.
		loader.interrupt();
	}
}
