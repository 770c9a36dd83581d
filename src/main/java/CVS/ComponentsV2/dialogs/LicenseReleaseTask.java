/*
 * Frees a LicenseDialog's browser when the task runs, logging start and stop;
 * LicenseDialog.dispose queues it on the "JX" context.
 */
package CVS.ComponentsV2.dialogs;

import CVS.util.ConsoleLogger;
import CVS.util.RunnableTask;

import java.util.Objects;

class LicenseReleaseTask extends RunnableTask {

	final LicenseDialog dialog;

	LicenseReleaseTask(LicenseDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	protected void execute() {
		ConsoleLogger.println("JXR - license - release - start");

		dialog.releaseBrowser();

		ConsoleLogger.println("JXR - license - release - stop");
	}
}
