/*
 * Receives the changed price, time and size fields, plus the market state, on each flush.
 */
package CVS.excel.rtd;

import CVS.collections.ObjectListView;

public interface UpdateListener {
    public void onUpdate(ObjectListView prices, ObjectListView times, ObjectListView sizes, MarketState marketState);
}
