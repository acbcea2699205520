package com.altetra.host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Host glue: replaces Robolectric's ActivityGroup shadow, whose getCurrentActivity ignores the LocalActivityManager. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowHostedActivity {
}
