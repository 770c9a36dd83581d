package CVS.util;

import java.util.Objects;

/**
 * Scheduled by AppConfig once per retentionMillis. Each run reloads the settings and deletes old
 * session folders.
 */
class LogCleanupTask extends TimerTask {

	final AppConfig manager;

	LogCleanupTask(AppConfig config) {
		super();
		Objects.requireNonNull(config);
		this.manager = config;
	}

	@Override
	public void run() {
		this.manager.runCleanup();
	}
}
