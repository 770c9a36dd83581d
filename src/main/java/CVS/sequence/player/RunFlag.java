/*
 * A boolean flag read and written under the instance lock; the player argument is only
 * null-checked, never stored.
 */
package CVS.sequence.player;

import java.util.Objects;

class RunFlag {
	private boolean flag;

	public RunFlag(final SequencePlayer player) {
		Objects.requireNonNull(player);
		this.flag = false;
	}

	synchronized boolean get() {
		return this.flag;
	}

	synchronized void set(final boolean flag) {
		this.flag = flag;
	}
}
