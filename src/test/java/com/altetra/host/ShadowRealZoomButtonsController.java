package com.altetra.host;

import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implements;

/** Host glue: replaces Robolectric's ZoomButtonsController shadow, whose constructor does nothing. */
@Implements(ZoomButtonsController.class)
public class ShadowRealZoomButtonsController {
}
