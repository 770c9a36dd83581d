/*
 * Drains a queue of pooled log entries on its own thread, writing up to 100 per batch, flushing
 * each log a batch touched and returning entries to the pool. The log methods feed the queue,
 * pausing "read" and "online_quotes" entries while more than 1000 wait and resuming below 100.
 * markFinished lets the loop empty the queue, waits up to five seconds, then destroys the queue
 * and closes the pool.
 */
package CVS.util;

import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.xml.XmlNode;

import java.util.Objects;

class LogWriterThread extends WorkerThread {

	/**
	 * Volatile because markFinished sets it from another thread while doWork reads it.
	 */
	private volatile boolean finished = false;
	private Queue2 queue;
	private LogEntryPool entryPool;
	private boolean verboseLogsEnabled = true;
	final LogManager log;

	public LogWriterThread(LogManager manager, LogCategory category) {
		super(category.toString() + " log writing thread");
		Objects.requireNonNull(manager);
		this.log = manager;
		this.queue = new Queue2();
		this.entryPool = new LogEntryPool(manager);
		// The thread starts inside the constructor, so the queue and pool must be assigned before
		// this call.
		this.start();
	}

	@Override
	public void markFinished() {
		if (this.finished) {
			return;
		} else {
			this.finished = true;

			try {
				this.join(5000L);
			} catch (Throwable joinError) {
				System.err.println("log writing thread error : join");
			}

			this.queue.destroy();
			this.entryPool.close();
		}
	}

	@Override
	public void doWork() {
		int priority = this.getPriority();
		long lastPriorityChange = System.currentTimeMillis();
		ObjectList touchedLogs = new ObjectList();

		while (true) {
			// Once finished is set the loop still runs until the queue is empty, so pending
			// entries are written.
			while (!this.finished || this.queue.size() > 0) {
				// Raise the thread priority while the queue is backed up
				int wantedPriority = priority;
				// Between 100 and 1000 queued entries the current priority is kept; for example
				// 500 queued after a rise to 7 stays at 7.
				if (this.queue.size() > 1000) {
					wantedPriority = 7;
				} else if (this.queue.size() < 100) {
					wantedPriority = 5;
				}

				if (wantedPriority != priority) {
					long now = System.currentTimeMillis();
					if (now - lastPriorityChange > 1000L) {
						lastPriorityChange = now;
						priority = wantedPriority;

						try {
							EventReporter.report(this.getName() + " set priority to -> " + wantedPriority, this.getClass(), LogDestination.LOCAL);
							this.setPriority(wantedPriority);
						} catch (Throwable priorityError) {
							ErrorReporter.report(priorityError, this.getClass(), this.getName() + " set priority to -> " + priority);
						}
					}
				}

				int written = 0;

				short batchSize = 100;
				LanguageStrings entry = null;

				// While the manager's flushing flag is set nothing is popped, so the flush below
				// covers only entries already written.
				while (written < batchSize && !this.log.flushing && (entry = (LanguageStrings) this.queue.pop()) != null) {
					try {
						entry.write();
						String entryLogName = entry.getLogName();
						if (touchedLogs.indexOf(entryLogName) < 0) {
							touchedLogs.add(entryLogName);
						}
					} catch (Throwable writeError) {
						ErrorReporter.report(writeError, this.getClass(), "log writing exception in thread " + this.getName());
					}

					// Returned to the pool even when the write threw, so the entry is not lost to
					// the pool.
					this.entryPool.returnEntry(entry);
					++written;
				}

				String logName;
				int index;
				for (index = 0; index < touchedLogs.size(); ++index) {
					logName = (String) touchedLogs.get(index);
					this.log.flushLog(logName);
				}

				touchedLogs.clear();
				// The split work runs only after this batch's logs are flushed, and the flag is
				// cleared only after it. Without syncing (LogManager2.isSyncEnabled) there is no
				// split worker, and the flushed batch completes the sync request.
				if (this.log.flushing) {
					if (this.log.splitLogWorker != null) {
						this.log.splitLogWorker.execute();
					}
					this.log.flushing = false;
				}

				// A short batch means the queue ran empty or a flush cut it off, so the thread
				// sleeps briefly instead of spinning.
				if (written < batchSize) {
					try {
						Thread.sleep(10L);
					} catch (Throwable sleepError) {
						System.err.println("log writing thread error : sleep");
					}
				}
			}

			return;
		}
	}

	// Suspends read and quote logging while the queue is backed up
	private boolean applyThrottle(String logCode) {
		if (logCode == "read" || logCode == "online_quotes") {
			int queued = this.queue.size();

			// Markers are queued once per switch: at 1001 queued the first call pushes two
			// markers, later calls push none until the queue falls below 100.
			if (queued > 1000) {
				if (this.verboseLogsEnabled) {
					this.verboseLogsEnabled = false;
					this.queue.push(this.entryPool.acquireEntryWithText("read", "disabled", LogContext.OFF));
					this.queue.push(this.entryPool.acquireEntryWithText("online_quotes", "disabled", LogContext.OFF));
				}
			} else if (queued < 100 && !this.verboseLogsEnabled) {
				this.verboseLogsEnabled = true;
				this.queue.push(this.entryPool.acquireEntryWithText("read", "enabled", LogContext.OFF));
				this.queue.push(this.entryPool.acquireEntryWithText("online_quotes", "enabled", LogContext.OFF));
			}

			return this.verboseLogsEnabled;
		}
		return true;
	}

	public void log(String logCode, XmlNode node, LogContext context) {
		if (this.applyThrottle(logCode)) {
			LanguageStrings entry = this.entryPool.acquireEntry(logCode, node, context);
			this.queue.push(entry);
		}

	}

	public void log(String logCode, String text, LogContext context) {
		if (this.applyThrottle(logCode)) {
			LanguageStrings entry = this.entryPool.acquireEntryWithText(logCode, text, context);
			this.queue.push(entry);
		}

	}
}
