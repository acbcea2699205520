/*
 * Contact screen run inside an ActivityGroup. onCreate inflates the layout and wires four buttons:
 * two place calls to phone numbers read from string resources (through setCall), one offers a
 * chooser of mail apps with the resource address already filled in, and OK closes the screen.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altetra.R;

/**
 * Class ContactViewActivity
 * 
 */
public class ContactViewActivity extends ActivityGroup {
		
	/**
	 * Shows the contact layout. The phone numbers call, the e-mail opens a mail chooser and OK
	 * finishes this activity.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.contact_view);
        // These lookups must follow setContentView, because findViewById returns null before a
        // layout is set and the cast button would then fail on setOnClickListener.
        setCall((Button) findViewById(R.contactActivity.tel), getString(R.string.companyPhone));
        setCall((Button) findViewById(R.contactActivity.tollFree), getString(R.string.companyFreePhone));
        Button btnEmail = (Button) findViewById(R.contactActivity.email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_SEND with type text/plain and EXTRA_EMAIL lets any mail app take the
				// recipient. createChooser asks the user every time instead of using a remembered
				// default app.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.companyEmail)});
				startActivity(Intent.createChooser(intent, getString(R.string.text_selectmail)));
			}
		});
        Button btnOK = (Button) findViewById(R.contactActivity.btnOK);       
        btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }

	/**
	 * Each call builds its own listener around the final phone value, so the two buttons dial
	 * different numbers. ACTION_CALL dials at once instead of only opening the dialer.
	 */
	private void setCall(Button button, final String phone) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
	}
}
