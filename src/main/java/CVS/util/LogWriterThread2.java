/*
 * Worker thread named "Log Writer - " plus the file id, whose work is its LogFile's writerLoop,
 * returning when that loop ends.
 */
package CVS.util;

import java.util.Objects;

/* package */class LogWriterThread2 extends WorkerThread {

	final LogFile owner;

	public LogWriterThread2(LogFile owner, String id) {
		super("Log Writer - " + id);
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void markFinished() {
		super.markFinished();
	}

	@Override
	public void doWork() {
		owner.writerLoop();
	}

}
