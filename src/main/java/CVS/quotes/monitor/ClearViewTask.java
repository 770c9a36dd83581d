/*
 * Tears down a QuoteTablePanel's view: it closes the tabs, drops the reference and removes all
 * child components, so later code that reads owner.tabs must expect null.
 */
package CVS.quotes.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearViewTask extends RunnableTask
{
    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    ClearViewTask(QuoteTablePanel owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public void execute()
	{
		owner.tabs.close();
		owner.tabs = null;
		owner.removeAll();
	}
}
