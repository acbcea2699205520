/*
 * Listener for timer updates: receives days, hours, minutes and seconds, and a finish notice.
 */
package com.altetra.view.DateTimeChronometer;

import java.util.EventListener;

public interface onTimerChange extends EventListener {
	public void onChange(long days, long hours, long minutes, long seconds);

	public void onFinish();
}
