/*
 * Writes hub events to the HUB.log file through one lazily created logger. logInfo starts an entry
 * and logWarning ends one; both are synchronized on the class. The enabled flag is set to true on
 * first use. onStart closes and drops the current instance, so the next log call creates a new
 * one.
 */
package CVS.Hub;

import CVS.util.AbstractFileLogger;

public class HubLogger extends AbstractFileLogger {
	private static volatile HubLogger instance = null;
	private static Boolean enabled = null;

	/**
	 * Double-checked creation; the volatile field makes the new instance visible to other threads.
	 */
	private static HubLogger getInstance() {
		if (instance == null) {
			synchronized (HubLogger.class) {
				if (instance == null) {
					instance = new HubLogger();
				}
			}
		}
		return instance;
	}

	private synchronized static void closeLogger() {
		if (instance != null) {
			HubLogger.instance.release();
			HubLogger.instance = null;
		}
	}

	private static boolean isEnabled() {
		if (enabled == null) {
			enabled = Boolean.TRUE;
		}
		return enabled;
	}

	synchronized public static void logInfo(Object o) {
		if (!isEnabled())
			return;
		getInstance().startEntry(o);
	}

	synchronized public static void logWarning(Object o) {
		if (!isEnabled())
			return;
		getInstance().endEntry(o);
	}

	private HubLogger() {
		super("HUB Logger", "HUB.log", true);
	}

	@Override
	protected void onStart() {
		HubLogger.closeLogger();
	}
}
