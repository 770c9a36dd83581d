/*
 * Refills the scenario frame's list on a worker thread, keeping the given scenario selected; a
 * null selection keeps the list's current one.
 */
package CVS.orderchart;

import CVS.scenario.test.Scenario;
import CVS.util.WorkerThread;

import java.util.Objects;

class RefreshListTask extends WorkerThread {
    final Scenario scenario;
	final ScenarioFrame frame;

	RefreshListTask(ScenarioFrame frame, String title, Scenario selection) {
		super(title);
		this.scenario = selection;
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public void doWork() {
		frame.populateList(scenario);
	}

}
