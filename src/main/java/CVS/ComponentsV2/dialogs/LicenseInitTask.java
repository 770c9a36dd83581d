/*
 * Prepares a LicenseDialog in two steps: it creates the browser while the task runs, then queues
 * buildPanels through SwingUtils.invokeLater, logging start and stop.
 */
package CVS.ComponentsV2.dialogs;

import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class LicenseInitTask extends RunnableTask {

	final LicenseDialog dialog;

	LicenseInitTask(LicenseDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	protected void execute() {
		ConsoleLogger.println("JXR - license - init - start");

		dialog.initBrowser();

		SwingUtils.invokeLater(() -> dialog.buildPanels());

		ConsoleLogger.println("JXR - license - init - stop");
	}
}
