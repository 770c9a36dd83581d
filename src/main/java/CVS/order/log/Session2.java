/*
 * Holds one session's timestamp, its in-memory messages and a flag telling whether they were read
 * from the archive file; the owner is only null-checked, not kept.
 */
package CVS.order.log;

import CVS.collections.ObjectList;
import CVS.util.DateTime;
import CVS.util.PatternDateFormat;

import java.util.Objects;

public class Session2 {
	@Override
	public String toString() {
		DateTime date = new DateTime(timestamp);

		return PatternDateFormat.getDateTimeFormat().format(date);
	}

	private long timestamp;
	private ObjectList messages;
	private boolean loaded;

	public Session2(OrderActivityLog owner, long timestamp){
		Objects.requireNonNull(owner);
		this.timestamp = timestamp; 
		messages = new ObjectList();
	}

	public void addMessage(LogEntry msg){
		messages.add(msg);
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns 1 when the other session is later, otherwise -1, so equal timestamps also give -1
	 * and the result is never 0.
	 */
	public int compareTimestamp(Session2 session) {
		if(session.timestamp > timestamp)
			return 1;
		return -1;
	}

	public boolean isEmpty() {
		return messages.size() == 0;
	}

	public ObjectList getMessages() {
		return messages;
	}

	/**
	 * Linear scan that compares with matches rather than equals.
	 */
	public boolean containsMessage(LogEntry msg) {
		for(LogEntry message : (Iterable<LogEntry>) messages) {
			if(message.matches(msg)) {
				return true;
			}
		} 
		return false;
	}

	public void clearMessages() {
		messages.clear();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.loaded = isLoaded;
	}

}
