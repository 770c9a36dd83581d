/*
 * Table model for a history entry's positions. refresh starts a HistoryProfitWorker for the entry,
 * and the worker's callback rebuilds the PositionsModel from the computed PositionProfit and fires
 * a full data change. clearRows empties the model and notifies the table in the same way.
 */
package bot.table.positions;

import CVS.H.algo.dialogs.HistoryProfitWorker;
import CVS.bots.table.TradeColumnTable;
import CVS.H.chart.history.HistoryEntry;
import CVS.H.order.bridge.PositionProfit;

import java.util.function.Consumer;

public class PositionsComponent
    extends PositionsTableModel
{
    public PositionsComponent()
    {
        super(new PositionsModel(),new TradeColumnTable());
    }

    public void refresh(HistoryEntry entry)
    {
        createTask(entry).execute();
    }

    public void clearRows()
    {
        getModel().clearRows();
        fireTableDataChanged();
    }

    private HistoryProfitWorker createTask(HistoryEntry chartEntry)
    {
        // The callback captures chartEntry, so the rows built from the result use that same entry
        // as their instrument source.
        return new HistoryProfitWorker(chartEntry, (Consumer<PositionProfit>)p->refresh(chartEntry, p));
    }

    private void refresh(HistoryEntry chartEntry, PositionProfit positionProfit)
    {
        getModel().refresh(chartEntry, positionProfit);
        fireTableDataChanged();
    }

    @Override
    protected PositionsModel getModel()
    {
        return (PositionsModel)super.getModel();
    }
}
