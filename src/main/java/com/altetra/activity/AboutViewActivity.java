/*
 * Shows the about layout and closes the screen when its OK button is pressed; it keeps no state of
 * its own.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altetra.R;

/**
 * Class AboutViewActivity
 * 
 */
public class AboutViewActivity extends ActivityGroup {
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.about_view);
        Button btnOK = (Button) findViewById(R.aboutActivity.btnOK);       
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// finish() ends this screen, so control returns to the activity that started it.
				finish();
			}
		});
    }
}
