/*
 * Serves stock market data by passing subscribe, snapshot and unsubscribe calls for trades and for
 * bids and asks to the shared YahooDataProvider, and search, history, quote and name lookups to
 * StockInfoManager. Each incoming list of instruments is first copied into a new ObjectList view.
 * Result maps of StockSubscription values are copied into new HashMaps and, while the cache is
 * held, each instrument is also put into the hashtable given to the constructor together with a
 * short description. release drops that table, after which results are still returned but no
 * longer cached.
 */
package CVS.A.stock;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.StockInstrument;
import CVS.quotes.FieldSetSource;
import CVS.quotes.MatchFilter;
import CVS.quotes.MdpDataProvider;
import CVS.quotes.NamedSource;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StockDataCache extends LifecycleObject implements MdpDataProvider {

 // Properties

 private YahooDataProvider store = YahooDataProvider.getInstance ();
 /**
  * Supplied by the caller and shared with it; entries map an instrument to its description string.
  */
 private CVS.collections.NullSafeHashtable cache;
 
 public StockDataCache (CVS.collections.NullSafeHashtable cache){

  this.cache = cache;
 }

 @Override
 public void release (){

  // When isReleased2 reports true the call returns early, so the parent release is not run again.
  if (isReleased2 ()) return;
  cache = null;

  super.release (); 
 }

 public boolean hasContract (StockInstrument key){
 
  return cache.containsKey (key);
 }

 public boolean isUsable (){

  return FeatureGate.isMarketModeP ();
 }

 public boolean getState (){

  return true;
 }

 // Methods

 @Override
 public HashMap buildConfigParams (ObjectListView supportedListings){
  
  // Registers trade feeds for the listed instruments and caches a description of each one
  // returned.
  HashMap tmp = 
   store.registerTrades (normalizeRequest (supportedListings)); 

  return cacheBars (tmp);
 }

 @Override
 public HashMap buildStatusParams (ObjectListView supportedListings){

  HashMap tmp = 
   store.snapshotTrades (normalizeRequest (supportedListings));

  return cacheBars (tmp);
 }

 @Override
 public void applyConfigs (ObjectListView supportedListings){

  // Unregisters trade feeds; no cache entries are removed here.
  store.unregisterTrades (normalizeRequest (supportedListings));
 }
 
 @Override
 public HashMap buildHealthParams (ObjectListView supportedListings){

  // Bid and ask registration and snapshots take the same path as trades but finish in cacheQuotes.
  HashMap tmp =
   store.registerBidsAsks (normalizeRequest (supportedListings));

  return cacheQuotes (tmp);
 }
 
 @Override
 public HashMap buildStatsParams (
  ObjectListView supportedListings){

  HashMap tmp = store.snapshotBidsAsks (
   normalizeRequest (supportedListings)); 

  return cacheQuotes (tmp);
 }

 @Override
 public void applyStatus (
  ObjectListView supportedListings){

  // Unregisters bid and ask feeds; cache entries stay in place.
  store.unregisterBidsAsks (
   normalizeRequest (supportedListings));
 }

 @Override
 public ObjectList listFor (MatchFilter mf){ 
  
  return StockInfoManager.searchStocks (mf);
 } 

 @Override
 public ObjectListView listSessions (StockInstrument key){ 
 
  return StockInfoManager.getHistory (key);
 }

 @Override
 public FieldSetSource getSessionInfo (StockInstrument session){

  return StockInfoManager.getQuote (session);
 }

 @Override
 public NamedSource getSessionState (StockInstrument key){ 
 
  return StockInfoManager.getStockInfo (key);
 }

 @Override
 public String resolveLabel (String stockKey){ 
 
  return StockInfoManager.getStockName (
   stockKey);
 }

 // Helpers

 private ObjectListView normalizeRequest (
  ObjectListView values){

  // Sized to the input; each element is cast to StockInstrument, so any other element type throws
  // ClassCastException.
  ObjectList list = new ObjectList (values.size());
  for (StockInstrument each : (Iterable<StockInstrument>) values) list.add (each);

  return list.getView();
 }
 
 private HashMap cacheBars (HashMap history){

  HashMap userHistory; 

  // Reading the field once keeps the null check and the puts on the same reference for the whole
  // loop.
  CVS.collections.NullSafeHashtable cacheRef = cache;
  Set<Map.Entry<StockInstrument, StockSubscription>> entries = null;
  
  userHistory =
   new HashMap (history.size());
  entries = history.entrySet();
  
  for (Map.Entry<StockInstrument, StockSubscription> cursor : entries){

   StockInstrument key = cursor.getKey();
   StockSubscription value = cursor.getValue();
   
   userHistory.put(key, value);
   
   // Every result is returned, but it is cached only while the table is present.
   if (cacheRef != null) cacheRef.put (key, describeContract (key, value));
  }

  return userHistory;
 }

 /**
  * Follows the same steps as cacheBars for bid and ask results.
  */
 private HashMap cacheQuotes (HashMap quotes){

  HashMap userQuotes; 

  CVS.collections.NullSafeHashtable cacheRef = cache;
  Set<Map.Entry<StockInstrument, StockSubscription>> entries = null;

  userQuotes =
   new HashMap (quotes.size());
  entries = quotes.entrySet();
  
  for (Map.Entry<StockInstrument, StockSubscription> cursor : entries){

   StockInstrument key = cursor.getKey();
   StockSubscription value = cursor.getValue();

   userQuotes.put (key, value);
  
   if(cacheRef != null) cacheRef.put (key, describeContract (key, value));
  }

  return userQuotes;
 }

 // Symbol name, else the stock info id, else the instrument name
 private String describeContract (StockInstrument key,
  StockSubscription feed){

  String info = null;
  
  try {
  
   info = feed.getSymbolName ();
   if(info == null || info.length() == 0) {
   
    NamedSource stock = StockInfoManager.getStockInfo (key);
    if(stock != null) info = stock.getId ();   
   }
   
   // An empty string counts as missing at each step; for example an empty symbol name and no stock
   // info fall through to the instrument name.
   if(info == null || info.length() == 0)
    info = key.getInstrument().getName ();
      
  }
  catch (Throwable exc){
 
   // The throwable is reported and whatever info held at that point is returned, possibly null.
   ErrorReporter.report (exc, getClass (), 
    "Stocks - description for contract");	
  }
   
  return info;  
 }
}
