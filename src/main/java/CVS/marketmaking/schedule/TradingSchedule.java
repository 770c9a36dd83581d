/*
 * Holds a weekly trading schedule: an on/off flag, a time zone that starts as the JVM default, and
 * one TimeWindow slot per Weekday, indexed by the day's ordinal. Slots start null and setWindow
 * may store null; getWindow and setWindow ignore a null day. sameAs compares two schedules field
 * by field rather than by reference.
 */
package CVS.marketmaking.schedule;

import java.util.Objects;
import java.util.TimeZone;

public class TradingSchedule {
	
	private boolean enabled;	
	private TimeWindow[] windows;
	private TimeZone timeZone;

	public TradingSchedule() {
		
		super();
		this.enabled = false;
		this.windows = new TimeWindow[Weekday.values().length];
		this.timeZone = TimeZone.getDefault();
	}
	// : enabled
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	// : time zone
	public TimeZone getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	// : time window
	public TimeWindow getWindow(Weekday day) {
		
		TimeWindow window = null;
		if (day != null) {
			final int index = day.ordinal();
			window = windows[index];
		}
		return window;
	}
	
	public void setWindow(Weekday day, TimeWindow window) {
		
		if (day != null) {
			final int index = day.ordinal();
			windows[index] = window;
		}
	}	
	// : equivalence
	public boolean sameAs(TradingSchedule other) {
		
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		if (this.enabled != other.enabled) {
			return false;
		}
		// Objects.equals makes two null zones count as equal.
		if (!Objects.equals(this.timeZone, other.timeZone)) {
			return false;
		}
		// Both arrays have one slot per Weekday, so the indexes line up; a null slot matches only
		// another null slot.
		for (int i = 0; i < windows.length; i++) {
			final TimeWindow tw1 = this.windows[i];
			final TimeWindow tw2 = other.windows[i];
			if (sameWindow(tw1, tw2) == false) {
				return false;
			}
		}
		return true;
	}

	private boolean sameWindow(TimeWindow tw1, TimeWindow tw2) {
		
		if (tw1 == tw2) {
			return true;
		}
		if (tw1 == null || tw2 == null) {
			return false;
		}
		// Windows compare by value: the flag and all six time fields must match.
		if (tw1.isEnabled() != tw2.isEnabled()) {
			return false;
		}
		if (tw1.getStartHour() != tw2.getStartHour()) {
			return false;
		}
		if (tw1.getStartMinute() != tw2.getStartMinute()) {
			return false;
		}
		if (tw1.getStartSecond() != tw2.getStartSecond()) {
			return false;
		}
		if (tw1.getEndHour() != tw2.getEndHour()) {
			return false;
		}
		if (tw1.getEndMinute() != tw2.getEndMinute()) {
			return false;
		}
		if (tw1.getEndSecond() != tw2.getEndSecond()) {
			return false;
		}
		return true;
	}
}
