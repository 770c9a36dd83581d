/*
 * Declares per-contract access to quote feeds and data sets, adding and removing quotes, and
 * loading, removing and mapping field lists into bid, ask, trade and volume maps.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contract.ComContract;

import java.util.HashMap;

/**
 * Quote manager.
 */
public interface DataSetAccess {
   MarketDepthFeed getQuoteSetFor(ComContract c);
   
   HashMap getBidMap(ObjectListView fields);
   
   HashMap getAskMap(ObjectListView fields);
   
   void loadFields(ObjectListView fields);
   
   void addQuote(ComContract canonical);
   
   ObservableDataSet getDataSetFor(ComContract c);
   
   HashMap getTradeMap(ObjectListView fields);
   
   HashMap getVolumeMap(ObjectListView fields);
   
   void removeFields(ObjectListView fields);
   
   void removeQuote(ComContract cc);
}
