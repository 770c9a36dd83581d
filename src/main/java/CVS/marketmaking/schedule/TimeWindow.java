/*
 * A daily time span from a start to an end hour, minute and second, with an enabled flag. Values
 * are fixed at construction, and each one is clamped into its clock range.
 */
package CVS.marketmaking.schedule;

public class TimeWindow {
	
	private boolean enabled;
	private int startHour;
	private int startMinute;
	private int startSecond;
	
	private int endHour;
	private int endMinute;
	private int endSecond;

	public TimeWindow() {
		this(false, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * startTime and endTime hold minutes. Out-of-range values are clamped, not rejected, so an
	 * hour of 25 becomes 23 and a second of -5 becomes 0.
	 */
	public TimeWindow(boolean enabled, int startHour, int startTime, int startSecond, int endHour, int endTime, int endSecond) {
		
		super();
		this.enabled = enabled;
		this.startHour = clamp(startHour, 0, 23);
		this.startMinute = clamp(startTime, 0, 59);
		this.startSecond = clamp(startSecond, 0, 59);
		this.endHour = clamp(endHour, 0, 23);
		this.endMinute = clamp(endTime, 0, 59);
		this.endSecond = clamp(endSecond, 0, 59);
	}

	private int clamp(int value, int min, int max) {
		
		return Math.min(Math.max(value, min), max);
	}
	
	// : enabled
	public boolean isEnabled() {
		return enabled;
	}
	// : start
	public int getStartHour() {
		return startHour;
	}
	
	public int getStartMinute() {
		return startMinute;
	}
	
	public int getStartSecond() {
		return startSecond;
	}
	// : end
	public int getEndHour() {
		return endHour;
	}
	public int getEndMinute() {
		return endMinute;
	}
	
	public int getEndSecond() {
		return endSecond;
	}
}
