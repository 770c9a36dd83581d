package CVS.quotes;

import CVS.LifecycleObject;
import CVS.A.logs.LogsServer;
import CVS.quotes.logs.io.LogFlusher;
import CVS.quotes.logs.io.LogWriter;

/**
 * Collects application log events.
 */
public class EventLogger extends LifecycleObject {
  private LogWriter writer;
	private LogFlusher flusher;
  /**
   * The context is acquired when the object is built and given back in release().
   */
  private LogsServer context = LogsServer.acquire();

	// -------------------------------------------
	// Service
	// -------------------------------------------

  EventLogger() {
		writer = new LogWriter(context);

		// The flusher is given the writer, so the writer must exist first.
		flusher = new LogFlusher(writer);
	}

  @Override
  protected void release() {
    if (isReleased2()) {
      return;
    }
    
    // service
    flusher.stop();
    writer.release();

    LogsServer.releaseInstance(context);
    context = null;

    super.release();
  }

	// -------------------------------------------
	// Act
	// -------------------------------------------

  /**
   * Replaces the CDATA markers in the text.
   * @param s a string that may contain CDATA markers
   * @return the string with the markers replaced, null for null
   */
  private String sanitizeCdata(String s) {
    if (s == null) {
      return null;
    }

    // This keeps logged text from opening or closing a CDATA section early. For example "a]]>b"
    // becomes "aCDATA_ENDb".
    String result = replaceAll(s, "<![CDATA[", "CDATA_BEGIN");
    result = replaceAll(result, "]]>", "CDATA_END");

    return  result;
  }

  /**
   * Repetitive search and replace until no occurrence is left.
   * Therefore the replacements should not cause looping forever.
   * @param s input
   * @param sought char sequence to search for
   * @param replacing to replace the sought by
   * @return searched sequence replaced by replacement
   */
  private String replaceAll(String s, String sought, String replacing) {
    int next = -1;

    // Each pass searches again from the start, so a match formed by the new text is replaced too.
    // The loop ends only because neither replacement contains the text it replaces.
    while ((next = s.indexOf(sought)) >= 0) {
      s = s.substring(0, next) + replacing + s.substring(next + sought.length());
    }

    return s;
  }

  /**
	 * Adds message to log, with code 0.
   *
	 * @param type information, error, failure
	 * @param category system, network, application
	 * @param s log itself
   * @param tag details
	 */
	public void logEvent(byte type, byte category, String s, String tag) {
    // Same as logEventWithCode with code 0.
    logEventWithCode(type, category, (byte) 0, s, tag);
	}

  public void logEventWithCode(byte type, byte category, byte code, String s, String tag) {
    String safeText = sanitizeCdata(s);

    // The timestamp is taken when this method is called, not when the writer flushes.
    writer.write(System.currentTimeMillis(), type, category, code, safeText, tag);
  }
  
  /**
   * @return the logs server the events go to
   */
  public LogsServer getLogsServer() {
    return context;
  }
}
