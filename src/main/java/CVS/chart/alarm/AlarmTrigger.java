/*
 * Holds the millisecond time of one recorded alarm hit; the alarm argument must be non-null but is
 * not kept.
 */
package CVS.chart.alarm;

import java.util.Objects;

public class AlarmTrigger {
	private long timestamp;
	
	public AlarmTrigger(ChartAlarm alarm, long aMillis){
		Objects.requireNonNull(alarm);
		timestamp = aMillis;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
