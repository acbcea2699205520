package com.altetra.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host glue: replaces Robolectric's TabHost shadow so that the real tab code runs. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
