package CVS.account.risk.monitor;

import CVS.util.Executable;

import java.util.Objects;

/**
 * Applies one DeviationSettings object to a single ArmDataCache, and does nothing if the cache was
 * released before the job runs.
 */
class ApplySettingsJob implements Executable {
	private DeviationSettings settings;
	private ArmDataCache row;
	
	public ApplySettingsJob(DeviationsManager manager, DeviationSettings settings, ArmDataCache row) {
		Objects.requireNonNull(manager);
		this.settings = settings;
		this.row = row;
	}

	@Override
	public void execute() {
		if (row.isReleased2()) return;
		row.applySettings(settings);
	}
}
