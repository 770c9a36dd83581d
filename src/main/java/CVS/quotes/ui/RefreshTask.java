/*
 * Task that reruns setupContent on the pane so its pages are rebuilt when it executes.
 */
package CVS.quotes.ui;

import CVS.util.RunnableTask;

class RefreshTask extends RunnableTask {
	
	final QuotesPagesPane host;
	
	RefreshTask(QuotesPagesPane host) {
		super();
		if (host==null) {
			throw new NullPointerException();
		}
		this.host = host;
	}
	
	@Override
	public void execute() {
		this.host.setupContent();
	}
	
}
