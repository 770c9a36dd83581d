/*
 * Counts consecutive failed connection attempts for an account and reads the AutoReconnect setting
 * to choose the reconnect mode.
 */
package CVS.orderentry2;

import CVS.orderentry.OrderEntrySettings;

import java.util.Objects;

class ReconnectPolicy {
	ReconnectMode mode;
	private int failureCount;

	ReconnectPolicy(Account owner) {
		Objects.requireNonNull(owner);
		this.mode = ReconnectMode.ASK_USER;
		this.failureCount = 0;
	}

	public void recordAttempt(boolean succeeded) {
		// A success resets the count, so failures must be consecutive: fail, fail, succeed, fail
		// leaves it at 1.
		if (succeeded)
			this.failureCount = 0;
		else {
			++this.failureCount;
		}
	}

	// gives up after three failed attempts in a row
	public boolean canRetry() {
		return this.failureCount < 3;
	}

	public ReconnectMode resolveMode() {
		// The setting is read anew on each call; a missing or non-Boolean value throws here.
		if (((Boolean) OrderEntrySettings.getInstance().getValue("AutoReconnect")).booleanValue())
			this.mode = ReconnectMode.RECONNECT_IN_BACKGROUND;
		else {
			this.mode = ReconnectMode.ASK_USER;
		}
		return this.mode;
	}
}
