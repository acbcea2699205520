/*
 * Makes the SDK-sandbox intent check always answer false, so every intent LocalActivityManager
 * starts is handled as an ordinary activity intent.
 */
package com.altetra.host;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host glue: LocalActivityManager.startActivity fails in this SDK-sandbox check under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Neither argument is read.
		return false;
	}
}
