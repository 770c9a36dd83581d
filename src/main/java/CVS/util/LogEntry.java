/*
 * Holds one queued log message and the millisecond time it was queued; the owning LogFile is only
 * checked for null.
 */
package CVS.util;

import java.util.Objects;

class LogEntry {

	private long timestamp;
	private String message;

	LogEntry(LogFile owner, long timestamp, String message) {
		Objects.requireNonNull(owner);
		this.timestamp = timestamp;
		this.message = message;
	}

	long getTimestamp() {
		return timestamp;
	}

	String getMessage() {
		return message;
	}

}
