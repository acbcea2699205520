/*
 * Callback listener for a GPS check that ends with either a message or a pair of coordinates.
 */
package com.altetra.interfaces;

import java.util.EventListener;

public interface CheckGPSResult extends EventListener {
	public void finishWithMessage(String message);
	public void finishWithLocation(double latitude, double longitude);
}
