/*
 * Pushes the manager's current settings to every cache. It snapshots the caches under the table's
 * lock, then runs one ApplySettingsJob per cache through a LoaderTask, so the table lock is not
 * held while settings are applied.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.util.LoaderTask;
import CVS.util.RunnableTask;

import java.util.Objects;

class ApplySettingsTask extends RunnableTask {

	final DeviationsManager manager;
	
	ApplySettingsTask(DeviationsManager manager) {
		Objects.requireNonNull(manager);
		this.manager = manager;
	}

	@Override
	public void execute() {
		ObjectList tempCaches = new ObjectList(manager.deviationsByRow.size());
		synchronized (manager.deviationsByRow) {
		    tempCaches.addAll(manager.deviationsByRow.values().iterator());
        }
		// The settings reference is read once, so every job receives the same object.
		DeviationSettings tempSettings = manager.settings;
		LoaderTask loaderTask = new LoaderTask("ExecArmApplySettings", 10);
		for (int i = 0; i < tempCaches.size(); i++) {
			ArmDataCache cache = (ArmDataCache) tempCaches.get(i);
			loaderTask.add(new ApplySettingsJob(manager, tempSettings, cache));
		}
		loaderTask.start();
		loaderTask.release();
		tempCaches.release();
	}
}
