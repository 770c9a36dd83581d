/*
 * Scheduled task bound to one VolumeLabel. Each run calls updateTotal, which recomputes the label
 * only when it is marked dirty.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.ScheduledTask;

class VolumeRefreshTask2 extends ScheduledTask {

	final VolumeLabel owner;

	/**
	 * Constructor.
	 * 
	 * @param volumeLabel
	 */
	VolumeRefreshTask2(VolumeLabel volumeLabel) {

		super();

		this.owner = Objects.requireNonNull(volumeLabel);
	}

	/**
	 * Refreshes the volume info
	 */
	@Override
	public void execute() {

		owner.updateTotal();
	}

}
