/*
 * Lets a screen hosted inside another activity report the parent it was really given, and finish
 * through that parent, falling back to the usual shadow finish when it has none.
 */
package com.altetra.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host glue: Robolectric's getParent and finish ignore the parent that LocalActivityManager gives a hosted screen. */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		// Reads Activity's own private field, so the shadow's separate parent value is bypassed.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		if (getParent() != null)
			getParent().finishFromChild(realActivity);
		else
			super.finish();
	}
}
