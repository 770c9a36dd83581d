package CVS.contractview;

import java.util.Objects;

import CVS.util.WorkerThread;

/**
 * Worker thread that runs WeeklyOptionsPanel.populateVolume once under the given name.
 */
class VolumeTask extends WorkerThread {

	final WeeklyOptionsPanel owner;

	/**
	 * Constructor.
	 * 
	 * @param workerName
	 */
	VolumeTask(WeeklyOptionsPanel owner, String workerName) {

		super(workerName);

		this.owner = Objects.requireNonNull(owner);

	}

	/**
	 * Call the method to populate synthetics based on the selected set of spreads
	 */
	@Override
	public void doWork() {

		// Related contracts are looked up here for every spread in the selector.
		owner.populateVolume();

	}

}
