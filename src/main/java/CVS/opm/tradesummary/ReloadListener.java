package CVS.opm.tradesummary;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Reloads the panel's data each time it runs. It holds a strong, non-null reference to the panel.
 */
class ReloadListener extends RunnableTask
{
    /**
     * Reloads the data of the trades summary panel.
     */

    final TradesSummaryPanel owner;

    ReloadListener(TradesSummaryPanel owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        this.owner.loadData();
    }//~method execute
}//~class ReloadListener
