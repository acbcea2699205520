package com.altetra.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Host glue: replaces Robolectric's TabActivity shadow so that the real tab code runs. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
