/*
 * Task that HelpWindow.dispose queues on the "JX" context; running it releases that window's
 * browsers.
 */
package CVS.ComponentsV2.dialogs;

import CVS.util.RunnableTask;

import java.util.Objects;

class HelpReleaseTask extends RunnableTask {
	
	final HelpWindow helpWindow;

	HelpReleaseTask(HelpWindow helpWindow) {
		this.helpWindow = Objects.requireNonNull(helpWindow);
	}

	@Override
	protected void execute() {
		helpWindow.releaseBrowsers();
	}
}
