/*
 * Adapts a SortedPositionsModel and a TradeColumnTable column model to a table model. Row count
 * and cell values come from the positions model; column count and keys come from the column table,
 * with headers translated from the keys. It also forwards the row-boundary checks and the buy and
 * sell history snapshots, and dispose releases both parts once.
 */
package bot.table.positions;

import CVS.ComponentsV2.model.BaseTableModel;
import CVS.WindowLifecycle;
import CVS.algo.ui2.Translations;
import CVS.bots.table.TradeColumnTable;
import CVS.collections.ObjectListView;

public abstract class PositionsTableModel
    extends BaseTableModel
    implements WindowLifecycle
{
    /**
     * Subclasses reach this through getModel and narrow it to their own model type.
     */
    private final SortedPositionsModel model;
    private final TradeColumnTable columns;

    private boolean released;

    public PositionsTableModel(SortedPositionsModel model, TradeColumnTable columns)
    {
        this.model = model;
        this.columns = columns;
    }

    @Override
    public void dispose()
    {
        // Because canClose reports the released flag, a second dispose returns here without
        // disposing again.
        if(canClose())
        {
            return;
        }

        // initialize is the column model's one-time release of its column store.
        columns.initialize();
        model.release();
        released = true;
    }

    @Override
    public boolean canClose()
    {
        return released;
    }

    @Override
    public int getRowCount()
    {
        // A null model counts as an empty table.
        return model == null ? 0 : model.size();
    }

    @Override
    public int getColumnCount()
    {
        return columns.getColumnCount();
    }

    @Override
    public String getColumnName(int colIndex)
    {
        // Keys are internal names such as "time" or "profit/loss"; only the header shown is
        // translated, while getValueAt looks up cells by the raw key.
        return Translations.translateHeader(columnKey(colIndex));
    }

    @Override
    public Object getValueAt(int rowIndex, int colIndex)
    {
        String colName = columnKey(colIndex);
        // The model maps rowIndex by its current sort order, so the same index can show a
        // different row after setSortOrder.
        return model.getValue(colName, rowIndex);
    }

    public void setSortColumn(int colIndex)
    {
        // BaseTradingTable passes the new table width here; the columns take their share of it.
        columns.scaleColumns(colIndex);
    }

    public String columnKey(int colIndex)
    {
        return columns.getColumnName(colIndex);
    }

    public boolean isBelowRow(int row)
    {
        return model.isBelowRow(row);
    }

    public boolean isAboveRow(int row)
    {
        return model.isAboveRow(row);
    }

    protected SortedPositionsModel getModel()
    {
        return model;
    }

    public void setSellSnapshot(ObjectListView view)
    {
        // The sell snapshot replaces the short history and the buy snapshot the long history;
        // these are the lists the table displays, separate from the lists filled by setSnapshots.
        model.setSellSnapshot(view);
    }

    public void setBuySnapshot(ObjectListView view)
    {
        model.setBuySnapshot(view);
    }
}
