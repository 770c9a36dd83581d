package CVS.util;

import java.util.Objects;

/**
 * Run by the log writer thread when LogManager.syncLogs asks for it: flushes every open log of
 * the manager and forces it onto the disk.
 */
class AccountItem {

	final LogManager manager;

	AccountItem(LogManager manager) {
		this.manager = Objects.requireNonNull(manager);
	}

	void execute() {
		Object[] writers;
		synchronized (manager) {
			writers = manager.openStreams.values().toArray();
		}
		for (Object writer : writers) {
			try {
				((SyncedLogWriter) writer).flushAndSync();
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "Logs: flush and sync " + manager.getCategory());
			}
		}
	}
}
