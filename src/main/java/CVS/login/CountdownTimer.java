/*
 * Counts down from 10, one step per scheduled run. Each run passes the current value to the
 * owner's showPage and then decrements it, so successive runs show 10, 9, 8 and so on.
 */
package CVS.login;

import CVS.util.ScheduledTask;

import java.util.Objects;

public class CountdownTimer extends ScheduledTask {
	private int remaining = 10;
	final LoginFrame3 owner;

	public CountdownTimer(LoginFrame3 owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.showPage(remaining);
		remaining--;
	}

	public int getRemaining() {
		return remaining;
	}
}
