/*
 * Notifies the owning DaysAgoCurve's listeners whenever the scheduler runs it.
 */
package CVS.forwardcurve;

import CVS.util.TimerTask;

class ReloadTask extends TimerTask {
	final DaysAgoCurve owner;

	ReloadTask(final DaysAgoCurve owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		this.owner.notifyListeners();
	}
}
