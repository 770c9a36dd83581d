/*
 * AlertPopupManager.showPopup posts this off the event thread; execute re-enters showPopup, which
 * rechecks its conditions there.
 */
package CVS.account.risk.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowPopupTask extends RunnableTask {

	final AlertPopupManager manager;

	ShowPopupTask( AlertPopupManager manager ) {
		super();
		this.manager = Objects.requireNonNull( manager );
	}

	@Override
	protected void execute() {
		manager.showPopup();
	}
}
