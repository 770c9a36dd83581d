package CVS.util;

import java.util.Objects;

/**
 * Scheduled by LogManager2 once per retentionMillis. Each run reloads the settings and deletes old
 * session folders.
 */
class LogCleanupTask extends TimerTask {

	final LogManager2 manager;

	LogCleanupTask(LogManager2 config) {
		super();
		Objects.requireNonNull(config);
		this.manager = config;
	}

	@Override
	public void execute() {
		this.manager.runCleanup();
	}
}
