/*
 * Repeating task whose each run makes its IconCleaner sweep unused keys through getInstance.
 */
package CVS.icons;

import CVS.util.ScheduledTask;

class IconCleanupTask extends ScheduledTask {

	final IconCleaner owner;

	IconCleanupTask(IconCleaner owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.getInstance();
	}

}
