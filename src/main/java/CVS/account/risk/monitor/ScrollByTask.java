package CVS.account.risk.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Scrolls the alert popup by a number of lines on the event thread.
 */
class ScrollByTask extends RunnableTask {

	final AlertPopup popup;
	final int linesCount;

	ScrollByTask( AlertPopup popup, int linesCount ) {
		super();
		this.popup = Objects.requireNonNull( popup );
		this.linesCount = linesCount;
	}

	@Override
	protected void execute() {
		popup.scrollBy( linesCount );
	}
}
