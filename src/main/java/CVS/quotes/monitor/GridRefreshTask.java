/*
 * Refreshes the pages of a QuoteTablePanel's tabs when run; owner.tabs must still be set, so it
 * cannot follow ClearViewTask.
 */
package CVS.quotes.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class GridRefreshTask extends RunnableTask
{
    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    GridRefreshTask(QuoteTablePanel owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public void execute()
	{
		owner.tabs.refreshPages();
	}
}
