package com.altetra.view.DateTimeChronometer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.altetra.R;

/**
 * <b> Chronometer com capacidade para retagulas tempo regressivo </b>
 */
public class DateTimeChronometer extends Chronometer implements onTimerChange,
		Chronometer.OnChronometerTickListener {

	/**
	 * Unit codes for setInitialValue. Any other value is read as seconds.
	 */
	public static final int IS_DAYS = 99;
	public static final int IS_HOURS = 98;
	public static final int IS_MINUTES = 97;
	public static final int IS_SECONDS = 96;

	private final int MINUTES_SECONDS = 60;
	private final int HOURS = 24;

	private long baseSeconds, baseMinutes, baseHours, baseDays;
	private long seconds, minutes, hours, days;

	private boolean decrease;

	private boolean running;

	private String currentDateTime;

	private onTimerChange onChange;

	public DateTimeChronometer(Context context) {
		super(context);
		contructor();
	}

	public DateTimeChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		contructor();
	}

	/**
	 * Converts the value to seconds, and setBaseSeconds carries the excess into minutes, hours and
	 * days. Example: 2 with IS_HOURS gives 7200 s, stored as 2 h, 0 min, 0 s. 90 with IS_SECONDS
	 * gives 1 min 30 s. The larger units are cleared first, as setBaseSeconds sets only those it
	 * carries into.
	 */
	public void setInitialValue(long initialValue, int type) {
		baseDays = baseHours = baseMinutes = 0;
		switch (type) {
		case IS_MINUTES:
			setBaseSeconds(initialValue * MINUTES_SECONDS);
		break;
		case IS_HOURS:
			setBaseSeconds(initialValue * MINUTES_SECONDS * MINUTES_SECONDS);
		break;
		case IS_DAYS:
			setBaseSeconds(initialValue * HOURS * MINUTES_SECONDS
					* MINUTES_SECONDS);
		break;
		default:
			setBaseSeconds(initialValue);
		break;
		}
	}

	/**
	 * The default listener is this object's own empty onChange and onFinish, so a tick never calls
	 * a null listener.
	 */
	private void contructor() {
		setBase(SystemClock.elapsedRealtime());
		baseDays = 0;
		baseHours = 0;
		baseMinutes = 0;
		baseSeconds = 0;
		decrease = false;
		onChange = this;
		setOnChronometerTickListener(this);
	}

	@Override
	public void start() {
		// A zero base never starts the count. The working counters are reloaded from the base on
		// every start, so a start after pause begins again from the base.
		if (baseDays > 0 || baseHours > 0 || baseMinutes > 0 || baseSeconds > 0) {
			init();
			running = true;
			super.start();
		}
	}

	@Override
	public void stop() {
		if (running) {
			running = false;
			super.stop();
			// Unlike pause, stop puts the counters back to the base values.
			init();
		}
	}

	private void init() {
		seconds = baseSeconds;
		minutes = baseMinutes;
		hours = baseHours;
		days = baseDays;
	}

	public void pause() {
		if (running) {
			super.stop();
			running = false;
		}
	}

	private void setBaseDays(long baseDays) {
		this.baseDays = baseDays;
	}

	private void setBaseHours(long baseHours) {
		if (baseHours >= HOURS) {
			setBaseDays(baseHours / HOURS);
			this.baseHours = baseHours % HOURS;
		} else
			this.baseHours = baseHours;
	}

	private void setBaseMinutes(long baseMinutes) {
		if (baseMinutes >= MINUTES_SECONDS) {
			setBaseHours(baseMinutes / MINUTES_SECONDS);
			this.baseMinutes = baseMinutes % MINUTES_SECONDS;
		} else
			this.baseMinutes = baseMinutes;
	}

	private void setBaseSeconds(long baseSeconds) {
		if (baseSeconds >= MINUTES_SECONDS) {
			setBaseMinutes(baseSeconds / MINUTES_SECONDS);
			this.baseSeconds = baseSeconds % MINUTES_SECONDS;
		} else
			this.baseSeconds = baseSeconds;
	}

	private void setDays() {
		// Called when the hours have just wrapped: 0 to 23 counting down, 23 to 0 counting up.
		if (decrease)
			days--;
		else
			days++;
	}

	private void setHours() {
		if (decrease) {
			// Called when the minutes have just wrapped from 0 to 59.
			if (hours > 0)
				hours--;
			else {
				hours = HOURS - 1;
				setDays();
			}
		} else {
			if (minutes == 0)
				if (hours < (HOURS - 1))
					hours++;
				else {
					hours = 0;
					setDays();
				}
		}
	}

	private void setMinutes() {
		if (decrease) {
			// Called when the seconds have just wrapped; the tick then takes them to 59.
			if (minutes > 0)
				minutes--;
			else {
				minutes = MINUTES_SECONDS - 1;
				setHours();
			}
		} else {
			if (seconds == 0)
				if (minutes < (MINUTES_SECONDS - 1))
					minutes++;
				else
					minutes = 0;
			// Hours change only while minutes sit at a boundary.
			if (minutes == 0)
				setHours();
		}
	}

	private void setSeconds() {
		if (decrease)
			seconds = MINUTES_SECONDS;
		else
			seconds = 0;
		setMinutes();
	}

	public long getSeconds() {
		return seconds;
	}

	public long getMinutes() {
		return minutes;
	}

	public long getHours() {
		return hours;
	}

	public long getDays() {
		return days;
	}

	public void setDecrease(boolean decrease) {
		this.decrease = decrease;
	}

	public boolean isDecrease() {
		return decrease;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * The labels come from string resources, so the text follows the device language.
	 */
	public String getCurrentDateTime() {
		currentDateTime = this.getContext().getString(R.string.text_days)
				+ ": " + String.valueOf(days) + ", "
				+ this.getContext().getString(R.string.text_hours) + ": "
				+ String.valueOf(hours) + ", "
				+ this.getContext().getString(R.string.text_minutes) + ": "
				+ String.valueOf(minutes) + ", "
				+ this.getContext().getString(R.string.text_seconds) + ": "
				+ String.valueOf(seconds);
		return currentDateTime;
	}

	@Override
	public void onChange(long days, long hours, long minutes, long seconds) {
	}

	/**
	 * The listener must not be null, because every tick calls it without a check.
	 */
	public void setOnTimerChangeListener(onTimerChange listener) {
		onChange = listener;
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		// Counting down, seconds wrap and carry into minutes before this tick is counted; counting
		// up, they wrap and carry once this tick takes them to 60.
		if (decrease && seconds == 0)
			setSeconds();
		if (decrease)
			seconds--;
		else if (++seconds == MINUTES_SECONDS)
			setSeconds();
		onChange.onChange(days, hours, minutes, seconds);
		if (seconds == 0 && minutes == 0 && hours == 0 && days == 0) {
			// super.stop() bypasses the override, so running stays true and the counters stay at
			// zero instead of returning to the base.
			super.stop();
			onChange.onFinish();
		}
	}

	@Override
	public void onFinish() {
	}

}
