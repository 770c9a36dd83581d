package CVS.util;

/**
 * Settings of one activity listener: how long without activity (threshold) before it is told,
 * how often (interval) it is told again, both in milliseconds, and when it was last told.
 */
public class ActivityRecord {

	private final long threshold;
	private final long interval;
	private volatile long lastReportedTime;

	public ActivityRecord(long threshold, long interval) {
		this.threshold = threshold;
		this.interval = interval;
	}

	public long getThreshold() {
		return threshold;
	}

	public long getInterval() {
		return interval;
	}

	/**
	 * Zero until the listener is first told of inactivity.
	 */
	public long getLastReportedTime() {
		return lastReportedTime;
	}

	public void setLastReportedTime(long time) {
		this.lastReportedTime = time;
	}
}
