/*
 * AlertPopup.moveSelection posts this task when called off the event thread, and execute repeats
 * that call there.
 */
package CVS.account.risk.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class MoveSelectionTask extends RunnableTask {

	/**
	 * Holds the relative offset handed to moveSelection, not a list position.
	 */
	final int index;
	final AlertPopup popup;

	MoveSelectionTask( AlertPopup popup, int index ) {
		super();
		this.index = index;
		this.popup = Objects.requireNonNull( popup );
	}

	@Override
	protected void execute() {
		popup.moveSelection( index );
	}
}
