/*
 * Repeating timer task whose execute step makes the owning listener check for user inactivity.
 */
package CVS.util;

import java.util.Objects;

class ActivityCheckTask extends TimerTask {
	
	final ActivityEventsListener owner;
	
	ActivityCheckTask(ActivityEventsListener owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	public void execute() {
		owner.checkInactivity();
	}
}
