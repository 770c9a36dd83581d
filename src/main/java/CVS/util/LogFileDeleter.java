/*
 * Background worker that zips a split log file and then deletes it, retrying every five seconds
 * until the file is gone.
 */
package CVS.util;

import java.io.File;
import java.util.Objects;

class LogFileDeleter extends WorkerThread {

	private String path;
	final LogManager log;

	public LogFileDeleter(LogManager manager, String path) {
		super();
		Objects.requireNonNull(manager);
		this.log = manager;
		this.path = path;
		this.setPriority(4);
	}

	@Override
	public void doWork() {
		this.log.zipSplitLog(this.path);
		File file = new File(this.path);

		// Retries the deletion every five seconds until the file is gone
		boolean deleted = false;
		while (!deleted) {
			try {
				// A file that no longer exists counts as deleted, so removal by someone else also
				// ends the loop.
				deleted = file.delete() || !file.exists();
			} catch (SecurityException securityError) {
				deleted = true;
			}

			if (!deleted) {
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException interrupted) {
					// An interrupt defers the deletion to JVM exit and stops retrying.
					try {
						file.deleteOnExit();
					} catch (SecurityException securityError) {
						;
					}

					deleted = true;
				}
			}
		}

		this.path = null;
	}
}
