package com.altetra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.altetra.util.Connections;

/**
 * Splash screen shown at startup before the main tab activity.
 */
public class SplashScreenActivity extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 2000; // time to display the splash screen in ms

    @Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Sets a 32-bit colour format on the splash window.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_view);

		// Check Internet connection status
		if(!Connections.checkInternet(this)){
			// Display error message
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_internet_check_fail), Toast.LENGTH_LONG).show();
			// With _active false, the timer still closes the splash but never opens the main
			// screen, so the app exits after the toast.
			_active = false;
		}

		 // thread for displaying the SplashScreen
		Thread splashTimerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Sleeps in 100 ms steps; at 2000 ms this makes 20 steps.
					while (waited < _splashTime) {
						Thread.sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// This runs even when the sleep is interrupted, so the splash always closes;
					// Main is started by its action string, which needs a matching intent filter.
					finish();
					if(_active) {
						Intent in = new Intent("com.altetra.Main");
						startActivity(in);
					}
				}
			}
		});
		splashTimerThread.start();
    }

}
