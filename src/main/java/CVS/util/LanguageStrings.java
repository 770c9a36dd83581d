package CVS.util;

import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * One queued entry of a LogManager: a text or an xml message for a named log, with its level and
 * the time it was logged. The writer thread writes it; the pool resets and reuses it.
 */
class LanguageStrings {

	final LogManager manager;
	private String logName;
	private XmlNode message;
	private String text;
	private LogContext level;
	private long timestamp;

	LanguageStrings(LogManager manager) {
		this.manager = Objects.requireNonNull(manager);
	}

	void init(String logName, XmlNode message, LogContext level) {
		this.logName = logName;
		this.message = message;
		this.text = null;
		this.level = level;
		this.timestamp = System.currentTimeMillis();
	}

	void init(String logName, String text, LogContext level) {
		this.logName = logName;
		this.message = null;
		this.text = text;
		this.level = level;
		this.timestamp = System.currentTimeMillis();
	}

	String getLogName() {
		return logName;
	}

	/**
	 * Writes the entry to its log, stamped with the time it was logged.
	 */
	void write() {
		if (message != null) {
			manager.logMessageWithTimestamp(logName, message, level, timestamp);
		} else {
			manager.logWithTimestamp(logName, text, level, timestamp);
		}
	}

	void reset() {
		logName = null;
		message = null;
		text = null;
		level = null;
		timestamp = 0;
	}

	void release() {
		reset();
	}
}
