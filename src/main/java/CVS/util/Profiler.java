package CVS.util;

import CVS.xml.XmlSink;

import java.io.IOException;
import java.util.Objects;

/**
 * Pooled sink through which a LogManager writes an xml message into the writer of its log.
 */
class Profiler implements XmlSink {

	final LogManager manager;
	private SyncedLogWriter writer;

	Profiler(LogManager manager) {
		this.manager = Objects.requireNonNull(manager);
	}

	void attach(SyncedLogWriter writer) {
		this.writer = writer;
	}

	void reset() {
		writer = null;
	}

	@Override
	public void writeString(String aString) throws IOException {
		if (writer != null) {
			writer.write(aString);
		}
	}

	@Override
	public void flush() throws IOException {
		if (writer != null) {
			writer.flush();
		}
	}
}
