/*
 * Builds the row snapshots for a history entry from a PositionProfit. Buys come as consecutive
 * open and close pairs, and each pair becomes two PositionRows with the pair's profit on the
 * first. Each sell becomes a single row with price 0, and setSnapshots then adds both lists to the
 * model.
 */
package bot.table.positions;

import CVS.H.chart.history.HistoryEntry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.H.order.bridge.PositionProfit;
import CVS.orderentry2.OrderEntryItem;

public class PositionsModel
    extends SortedPositionsModel
{
    public void refresh(HistoryEntry chartEntry, PositionProfit result)
    {
        ObjectList longHistory = new ObjectList();
        ObjectList shortHistory = new ObjectList();

        ObjectListView buys = result.getBuys();
        // Entries i and i+1 are read as one pair, so the list must have an even size: four entries
        // give two pairs and four rows.
        for(int i = 0; i<buys.size(); i += 2)
        {
            OrderEntryItem buy = (OrderEntryItem)buys.get(i);
            OrderEntryItem sell = (OrderEntryItem)buys.get(i+1);
            double price = profitOf(buy, sell);
            PositionRow row1 = new PositionRow(buy, chartEntry,price);
            PositionRow row2 = new PositionRow(sell, chartEntry, 0);
            longHistory.add(row1);
            longHistory.add(row2);
        }

        ObjectListView sells = result.getSells();
        for(int i = 0; i<sells.size(); i++)
        {
            OrderEntryItem sell = (OrderEntryItem)sells.get(i);
            PositionRow row1 = new PositionRow(sell, chartEntry, 0);
            shortHistory.add(row1);
        }

        // The temporary lists are released only after setSnapshots has added their contents to the
        // model's own lists.
        super.setSnapshots(longHistory.getView(),shortHistory.getView());

        longHistory.release();
        shortHistory.release();
    }

    public void clearRows()
    {
        clearAll();
    }
}
