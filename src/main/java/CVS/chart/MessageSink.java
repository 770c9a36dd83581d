package CVS.chart;

/**
 * Receives appended message text and a separate flush call.
 */
public interface MessageSink {
	void append(String message);
	void flush();
}
