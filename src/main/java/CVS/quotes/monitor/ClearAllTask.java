/*
 * Task that, when run, calls the quote monitor panel's removeAll.
 */
package CVS.quotes.monitor;

import java.util.Objects;

class ClearAllTask extends CVS.util.RunnableTask {
	
	final QuoteMonitorPanel owner;
	
	ClearAllTask(QuoteMonitorPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute() {
		this.owner.removeAll();
	}
}
