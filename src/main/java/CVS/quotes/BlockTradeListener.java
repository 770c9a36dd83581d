/*
 * Callbacks from BlockTradeApi: bulk init after loading, then single-trade add, delete and replace
 * events, and bulk release on clear.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface BlockTradeListener {
   public void onInit(ObjectListView quotes);
   public void onAdded(BlockTrade quote);
   public void onDeleted(BlockTrade quote);
   public void onReplaced(BlockTrade oldQuote, BlockTrade newQuote);
   public void onReleased(ObjectListView quotes);
}
