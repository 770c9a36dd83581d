/*
 * Rebuilds the snapshot lists from a live session's PositionProfit, like PositionsModel but with
 * LegPositionRows tied to the AlgoRuntime. It also records the runtime's trading id, so a later
 * change of that id can clear the rows.
 */
package bot.table.positions;

import CVS.algo.AlgoRuntime;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.H.order.bridge.PositionProfit;
import CVS.orderentry2.OrderEntryItem;

import qst.trading.bridge.ITradingId;

public class TradingPositionsModel
    extends SortedPositionsModel
{
    private ITradingId tradingId;

    public void refresh(PositionProfit positionProfit, AlgoRuntime algoRuntime)
    {
        // Stored before the rows are built; onTradingIdChanged compares against it.
        this.tradingId = algoRuntime.id();

        ObjectList longHistory = new ObjectList();
        ObjectList shortHistory = new ObjectList();

        ObjectListView buys = positionProfit.getBuys();
        // Holds the source list's monitor while iterating, so code that locks the same list cannot
        // change it during the pass.
        synchronized(buys.getList())
        {
            // Entries i and i+1 form one pair, so the list must have an even size.
            for(int i = 0; i<buys.size(); i += 2)
            {
                OrderEntryItem buy = (OrderEntryItem)buys.get(i);
                OrderEntryItem sell = (OrderEntryItem)buys.get(i+1);
                double price = profitOf(buy, sell);
                LegPositionRow row1 = new LegPositionRow(buy, algoRuntime, price);
                LegPositionRow row2 = new LegPositionRow(sell, algoRuntime, 0);
                longHistory.add(row1);
                longHistory.add(row2);
            }
        }

        ObjectListView sells = positionProfit.getSells();
        synchronized(sells.getList())
        {
            for(int i = 0; i<sells.size(); i++)
            {
                OrderEntryItem sell = (OrderEntryItem)sells.get(i);
                LegPositionRow row1 = new LegPositionRow(sell, algoRuntime, 0);
                shortHistory.add(row1);
            }
        }

        super.setSnapshots(longHistory.getView(), shortHistory.getView());

        longHistory.release();
        shortHistory.release();
    }

    public void onTradingIdChanged(ITradingId id)
    {
        // Requires an earlier refresh, which sets tradingId; ids other than the stored one leave
        // the rows unchanged.
        if(this.tradingId.equals(id))
        {
           clearAll();
        }
    }
}
