package CVS.volskew;

import CVS.util.ScheduledTask;

/**
 * One-second timer of the skew controller: once a playback of stored snapshots has been stopped, or
 * once a skew panel has opened (ready, which the panel sets and its change handler clears at the
 * next change), the live source is loaded into the series and the controller's listeners are told.
 * So a panel opened after the chain's load shows the implied values computed since the series' last
 * load: the greeks scheduler computes them after the quote updates that tell the skew.
 */
class RefreshTask extends ScheduledTask {

	private VolSkewController owner;

	RefreshTask(VolSkewController owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		VolSkewController controller = owner;
		if (controller == null || !controller.stopped && !controller.isReady()) {
			return;
		}
		SkewModel live = controller.getSource();
		// Released in the meantime.
		if (live == null) {
			return;
		}
		controller.stopped = false;
		controller.sourceListener.modelChanged(live);
	}

	/**
	 * Drops the controller, so a tick that is already under way does nothing.
	 */
	public void dispose() {
		owner = null;
	}
}
