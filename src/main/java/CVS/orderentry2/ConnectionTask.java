package CVS.orderentry2;

import java.util.Objects;

/**
 * The account refresh run for a connection: it hands its account manager to AccountRefreshTask
 * and ConnectionRefreshTask.
 */
class ConnectionTask {
	final Account manager;

	ConnectionTask(Account manager) {
		Objects.requireNonNull(manager);
		this.manager = manager;
	}
}
