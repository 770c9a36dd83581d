/*
 * Holds a live quote for one contract on top of QuoteBase and pushes its changes to two listener
 * lists. updateFromQuote copies a QuoteRecord into named QuoteBase fields, merges the record into
 * a stored copy used by getSymbolName, and then notifyListeners sends the pending change set to
 * depth listeners first and data-set listeners second before clearing it. Listeners are removed by
 * identity, so removing needs the same object that was added.
 */
package CVS.A.stock;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.DataSource2;
import CVS.quotes.DepthListener;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.ObservableDataSet;
import CVS.quotes.QuoteBase;
import CVS.quotes.TimeWindow;
import CVS.util.DateTime;

class StockSubscription extends QuoteBase implements ObservableDataSet, 
 MarketDepthFeed {

 // Properties  

 private ObjectList tickListeners = new ObjectList (1);
 private ObjectList barListeners = new ObjectList (1);
 
 private TimeWindow snapshot;
 private QuoteRecord quoteData = new QuoteRecord ();

 // Constructor

 public StockSubscription (Contract c, DataSource2 feed){

  super (c, feed);
 }

 public StockSubscription (QuoteBase other){

  super (other);
 }
 
 @Override
 public void release (){
 
  if (isReleased2 ()) return;

  tickListeners.release();
  barListeners.release();

  super.release ();
 } 

 @Override
 public Object clone (){

  // The clone is built through the QuoteBase copy constructor, so its listener lists and stored
  // quote record start empty.
  return new StockSubscription (this);
 }

 // Methods

 @Override
 public void addListener (DataSetListener l){
 
  barListeners.add (l);
 }

 @Override
 public void removeListener (DataSetListener l){
 
  barListeners.removeIdentity (l);
 }

 @Override
 public void addListener (DepthListener l){
 
  tickListeners.add (l);
 }
 
 @Override
 public void removeListener (DepthListener l){
 
  tickListeners.removeIdentity (l);
 }

 private void notifyListeners (){

  DataSetFields list = getChange();
  boolean listFilled = list.getFieldCount() > 0;

  // Nothing is sent when no field changed, and no clear is needed then.
  if(!(listFilled)) return;

  for (int ticklIdx=0; ticklIdx<tickListeners.size(); ticklIdx++)
   ((DepthListener) tickListeners.get(ticklIdx)).

    onStarted (this, list);

  for (int barlIdx=0; barlIdx<barListeners.size(); barlIdx++)
   ((DataSetListener) barListeners.get(barlIdx)).

    onDataSetUpdated (this, list);
 
  // Clearing only after both loops gives every listener the same change set.
  clearChanges();
 }
 public void updateFromQuote (QuoteRecord quote){

  setPrice ("op", quote.getDouble (QuoteTag.PRICE_OPEN));
  setPrice ("hg", quote.getDouble (QuoteTag.PRICE_HIGH));
  setPrice ("lw", quote.getDouble (QuoteTag.PRICE_LOW));

  double last = quote.getDouble (QuoteTag.PRICE_LAST);
  setPrice ("ls", last);
  setPrice ("bd", quote.getDouble (QuoteTag.PRICE_BID));
  setPrice ("ak", quote.getDouble (QuoteTag.PRICE_ASK));

  setLong ("vl", quote.getLong (QuoteTag.VALUE_VOLUME));

  // getInt gives -1 for a missing or bad size, so sizes are clamped to 0; an empty bid size is
  // stored as 0.
  long bidSize = quote.getInt (QuoteTag.VALUE_BID_SIZE);
  if (bidSize < 0) bidSize = 0;
  setLong ("bdsz", bidSize);
  long askSize = quote.getInt (QuoteTag.VALUE_ASK_SIZE);
  if (askSize < 0) askSize = 0;
  setLong ("aksz", askSize);
  long lastSize = quote.getInt (QuoteTag.VALUE_LAST_SIZE);
  if (lastSize < 0) lastSize = 0;
  setLong ("lssz", lastSize);

  // Previous close is last minus net change, for example 101.5 and 1.5 give 100.0; NaN in either
  // gives NaN.
  double prevClose = 
   last - quote.getDouble (QuoteTag.PRICE_NET_CHANGE);
   
  setPrice ("ps", prevClose);

  // marketOpen is fixed true, so the status is always "T".
  boolean marketOpen = true; 
  setString ("session_status", marketOpen ? "T" : "S"); 

  // The timestamp is the sum of the time and date longs; each missing one adds -1 from getLong, so
  // both missing gives -2.
  long dateTime = 0L; 
  dateTime += quote.getLong (QuoteTag.LAST_TRADE_TIME);
  dateTime += quote.getLong (QuoteTag.LAST_TRADE_DATE);
  
  setTimestamp ("lsts", dateTime);

  DateTime tradeDate = new DateTime (quote.getLong (QuoteTag.LAST_TRADE_DATE));
  setDate ("dttd", tradeDate);
  setInt ("td", tradeDate.getYear ());

  // copyFrom merges into the stored record, so tags absent from this quote keep their earlier
  // values.
  quoteData.copyFrom (quote);

  notifyListeners ();
 }

 // Snapshot / Pause methods 

 @Override
 public TimeWindow getThread (){

  return snapshot;
 }

 @Override
 public void halt (){

  // halt clears the snapshot, after which getThread returns null.
  snapshot = null;
 }

 @Override
 public boolean checkFormatChanged (){

  return false;
 }

 public String getSymbolName (){

  QuoteRecord quote = quoteData;
  return quote == null ? null : 
   quote.get (QuoteTag.SYMBOL_NAME);
 }
}
