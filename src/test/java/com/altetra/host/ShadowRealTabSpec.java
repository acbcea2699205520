package com.altetra.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Host glue: replaces Robolectric's TabSpec shadow so that a tab starts its activity. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
