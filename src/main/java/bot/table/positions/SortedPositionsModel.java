/*
 * Keeps the positions table's row lists. The long and short position lists and their union are set
 * together by setSnapshots. The long and short history lists are set separately, and they are the
 * rows actually displayed. Unsorted and ascending orders list long history then short history,
 * descending puts short history first, and the row-boundary checks follow the same layout. All
 * list access except the plain getters and setSortOrder runs under this object's monitor, which
 * BotsTimeFilterComponent also takes.
 */
package bot.table.positions;

import CVS.ComponentsV2.SortOrder3;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.OrderEntry;
import CVS.LifecycleObject;
import CVS.orderentry2.OrderEntryItem;
import CVS.order.Side;

abstract class SortedPositionsModel
    extends LifecycleObject
{
    /**
     * The position lists are inputs to filtering; the history lists feed rowAt and size.
     */
    final private ObjectList longPositions = new ObjectList(0);
    final private ObjectList longHistory = new ObjectList(0);
    final private ObjectList shortPositions = new ObjectList(0);
    final private ObjectList shortHistory = new ObjectList(0);
    /**
     * Holds the long positions followed by the short ones; indexOf reports positions in this list.
     */
    final protected ObjectList allPositions = new ObjectList(0);

    /**
     * Starts as UNSORTED, which lays rows out the same way as ASCENDING.
     */
    private SortOrder3 sortOrder = SortOrder3.UNSORTED;

    // profit of the pair, signed by the side of the opening order
    protected static double profitOf(OrderEntryItem buyItem, OrderEntryItem sellItem)
    {
        OrderEntry buyOrder = buyItem.getOrder();

        // Both values are read through getQuantity on the orders: the opening order's goes to
        // sellPrice and the closing order's goes to buyPrice.
        double sellPrice = buyOrder.getQuantity();
        double buyPrice = sellItem.getOrder().getQuantity();
        int size = buyItem.getQuantity();

        double result;
        // With sellPrice 100, buyPrice 105 and size 2, a BUY opening gives (105-100)*2 = 10, and
        // any other side gives (100-105)*2 = -10.
        if(buyOrder.getSide()==Side.BUY)
        {
            result = (buyPrice-sellPrice)*size;
        }
        else
        {
            result = (sellPrice-buyPrice)*size;
        }
        return result;
    }

    public SortedPositionsModel()
    {
    }

    @Override
    protected void release()
    {
        if(isReleased2())
        {
            return;
        }
        // The isReleased2 guard above means the five lists are released only once.
        longHistory.release();
        longPositions.release();
        shortPositions.release();
        shortHistory.release();
        allPositions.release();
        super.release();
    }

    public int size()
    {
        synchronized(this)
        {
            // Only the history lists count as table rows; the position lists do not.
            return longHistory.size()+shortHistory.size();
        }
    }

    public Object getValue(String columnName, int rowIndex)
    {
        synchronized(this)
        {
            // rowIndex must lie in 0 to size()-1; rowAt maps it through the current sort order.
            BasePositionRow row = rowAt(rowIndex);
            if(row==null)
            {
                return null;
            }
            // Cases match the internal column keys; an unknown key gives an empty cell.
            switch(columnName)
            {
                case "instrument":
                {
                    return row.getInstrument();
                }
                case "price":
                {
                    return row.getPriceText();
                }
                case "side":
                {
                    return row.getInstrumentName();
                }
                case "size":
                {
                    // Returned boxed as an Integer.
                    return row.getSize();
                }
                case "profit/loss":
                {
                    return row.getProfitLoss();
                }
                case "time":
                {
                    return row.getTime();
                }
                case "monetary":
                {
                    return row.getMonetary();
                }
            }
            return null;
        }
    }

    public void setSnapshots(ObjectListView longSnapshot, ObjectListView shortSnapshot)
    {
        synchronized(this)
        {
            longPositions.clear();
            shortPositions.clear();
            // allPositions is rebuilt as long then short, so long rows take the lower indexes:
            // with 4 long and 1 short, the short row is at index 4.
            allPositions.clear();
            longPositions.addAll(longSnapshot);
            shortPositions.addAll(shortSnapshot);
            allPositions.addAll(longPositions.getView());
            allPositions.addAll(shortPositions.getView());
        }
    }

    protected void clearAll()
    {
        synchronized(this)
        {
            longPositions.clear();
            longHistory.clear();
            shortPositions.clear();
            shortHistory.clear();
            allPositions.clear();
        }
    }

    public boolean isAboveRow(int rowIndex)
    {
        boolean result;
        synchronized(this)
        {
            int snapSize = this.shortHistory.size();
            // An empty short history makes both layouts identical, so the long-first rule applies.
            // There, odd indexes inside the long history, the second row of each pair, are true:
            // with 4 long rows, indexes 1 and 3.
            if(snapSize==0||sortOrder==SortOrder3.UNSORTED||sortOrder==SortOrder3.ASCENDING)
            {
                result = this.longHistory.size()>rowIndex&&((rowIndex%2)==1);
            }
            else if(sortOrder==SortOrder3.DESCENDING)
            {
                // In descending order the long history starts at snapSize, so the offset from
                // snapSize is tested: with snapSize 3, indexes 4 and 6 are true.
                result = rowIndex>snapSize&&(((rowIndex-snapSize)%2)==1);
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    public boolean isBelowRow(int rowIndex)
    {
        boolean result;
        synchronized(this)
        {
            int snapSize = this.shortHistory.size();
            if(snapSize==0||sortOrder==SortOrder3.UNSORTED||sortOrder==SortOrder3.ASCENDING)
            {
                // Every row of the long history is true: with 4 long and 2 short rows, indexes 0
                // to 3.
                result = this.longHistory.size()>rowIndex;
            }
            else if(sortOrder==SortOrder3.DESCENDING)
            {
                // In descending order the long history begins at snapSize: with 2 short rows,
                // index 2 onward is true.
                result = rowIndex>=snapSize;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }

    public void setSellSnapshot(ObjectListView view)
    {
        synchronized(this)
        {
            shortHistory.clear();
            shortHistory.addAll(view);
        }
    }

    public void setBuySnapshot(ObjectListView view)
    {
        synchronized(this)
        {
            longHistory.clear();
            longHistory.addAll(view);
        }
    }

    public ObjectList getLongPositions()
    {
        // These getters return the live lists without locking; BotsTimeFilterComponent reads them
        // while holding this object's monitor.
        return longPositions;
    }

    public ObjectList getShortPositions()
    {
        return shortPositions;
    }

    public ObjectList getAllPositions()
    {
        return allPositions;
    }

    public int indexOf(BasePositionRow row)
    {
        synchronized(this)
        {
            // This is the position in allPositions, not the display index.
            return allPositions.indexOf(row);
        }
    }

    public void setSortOrder(SortOrder3 sortOrder)
    {
        // Set without the lock; it takes effect on the next rowAt and row-boundary check.
        this.sortOrder = sortOrder;
    }

    // descending order lists the short history first, otherwise the long history comes first
    private BasePositionRow rowAt(int col)
    {
        BasePositionRow row = null;
        if(sortOrder==SortOrder3.UNSORTED||sortOrder==SortOrder3.ASCENDING)
        {
            if(col<longHistory.size())
            {
                row = (BasePositionRow)longHistory.get(col);
            }
            else
            {
                // With 4 long and 2 short rows, index 5 maps to short history index 1.
                row = (BasePositionRow)shortHistory.get(col-longHistory.size());
            }
        }
        else if(sortOrder==SortOrder3.DESCENDING)
        {
            if(col<shortHistory.size())
            {
                row = (BasePositionRow)shortHistory.get(col);
            }
            else
            {
                // With 2 short and 4 long rows, index 5 maps to long history index 3.
                row = (BasePositionRow)longHistory.get(col-shortHistory.size());
            }
        }
        // Any other order leaves row null, so getValue shows an empty cell.
        return row;
    }

}
