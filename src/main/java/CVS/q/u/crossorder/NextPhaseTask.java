/*
 * Timer task that starts the second phase of its cross order when it runs.
 */
package CVS.q.u.crossorder;

import CVS.util.ScheduledTask;

class NextPhaseTask extends ScheduledTask
{
	final CrossOrder owner;

	NextPhaseTask(CrossOrder owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void execute() {
		this.owner.performNextPhase();
	}
}
