/*
 * Task that, when run, applies the current theme to the table it was built with.
 */
package CVS.quotes.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class TableRefreshTask extends RunnableTask
{

    final QuoteTable table;

    TableRefreshTask(final QuoteTable table)
    {
        this.table = Objects.requireNonNull(table);
    }

    @Override
    public void execute()
    {
        table.applyTheme();
    }
}
