package CVS.quotes.ui;

import CVS.util.RunnableTask;

/**
 * Runs on the event thread after the user selected another tab: records the active page and
 * subscribes the quotes of the page now shown.
 */
class TabSelectedTask extends RunnableTask {

	final QuotesPagesPane host;

	TabSelectedTask(QuotesPagesPane host) {
		super();
		if (host==null) {
			throw new NullPointerException();
		}
		this.host = host;
	}

	@Override
	public void execute() {
		// The pane may have been closed while this task was queued.
		if (this.host.tabbedPane==null) {
			return;
		}
		this.host.saveTabState();
		this.host.setTabHighlight(true);
	}
}
