/*
 * Wraps the table's order double-click handler as a RunnableTask: row and column are captured at
 * construction and passed when execute runs, and a null table fails immediately.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class CellRefreshTask extends RunnableTask
{
    final int row;
    final int column;
    final PriceLadderTable table;

    CellRefreshTask(final PriceLadderTable table, final int row, final int column)
    {
        super();
        this.row = row;
        this.column = column;
        Objects.requireNonNull(table);
        this.table = table;
    }

    @Override
    protected void execute()
    {
        this.table.handleOrderDoubleClick(row, column);
    }
}
