/*
 * Displays the promotion conditions of the listing returned by Listing.getCurrentListing(); both
 * the OK button and the back key hand navigation to the parent TabGroupActivity.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.model.Listing;

public class TermsAndConditionsViewActivity extends ActivityGroup{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.terms_and_conditions_view);
		Listing item = Listing.getCurrentListing();
				
		TextView txtTermsAndConditions = (TextView) findViewById(R.termsActivity.termsAndConditions); 		   						
		txtTermsAndConditions.setText(item.getPromotionConditions().toString());
		
		Button btnOk = (Button)findViewById(R.termsActivity.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {        
			@Override        
			public void onClick(View v) { 
				onBackPressed();     
			}    
		});
	}
	
	@Override
	public void onBackPressed() 
	{		
		((TabGroupActivity) getParent()).backPressed();
	}
	
	/**
	 * Forwards the number of views to go back to the parent tab group.
	 */
	public void backPressed(int countView) 
	{
		((TabGroupActivity) getParent()).backPressed(countView);
	}
}
