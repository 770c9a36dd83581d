package CVS.volskew;

import CVS.util.ScheduledTask;

/**
 * One-second timer of the skew controller: once a playback of stored snapshots has been stopped,
 * the live source is loaded back into the series and the controller's listeners are told.
 */
class RefreshTask extends ScheduledTask {

	private VolSkewController owner;

	RefreshTask(VolSkewController owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute2() {
		VolSkewController controller = owner;
		if (controller == null || !controller.stopped) {
			return;
		}
		SkewModel live = controller.getSource();
		// Released in the meantime.
		if (live == null) {
			return;
		}
		controller.stopped = false;
		controller.loadSource(live);
		controller.notifyListeners(live);
	}

	/**
	 * Drops the controller, so a tick that is already under way does nothing.
	 */
	public void dispose() {
		owner = null;
	}
}
