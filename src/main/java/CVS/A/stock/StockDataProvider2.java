/*
 * Builds historical bar series and last bars for contracts by trying sources in a fixed order:
 * YahooChartLoader first, then GoogleQuoteSource, and for series finally the shared
 * YahooDataProvider download. The first non-null result is returned. The other factory methods,
 * for registries, connectors, commands, handles and quote accessors, return null, getState gives
 * null and setName does nothing. release drops the provider reference.
 */
package CVS.A.stock;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.IntervalSource;
import CVS.quotes.MdpFactory;
import CVS.quotes.QuoteAccessor;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ReportBlockReader;
import CVS.quotes.SeriesSettings;
import CVS.quotes.SessionOptions;
import CVS.quotes.TradeSetSelection;
import CVS.quotes.VolumeResult;
import CVS.yahoo.YahooChartLoader;

public class StockDataProvider2 extends LifecycleObject implements MdpFactory {

 // Properties

 private YahooDataProvider store = YahooDataProvider.getInstance ();
 
 public boolean onStart (){

  // Startup succeeds only when FeatureGate reports market mode.
  return FeatureGate.isMarketModeP ();
 }

 @Override
 public void release (){

  if (isReleased2 ()) return;

  // After this, a series request that reaches the final fallback finds store null.
  store = null;

  super.release (); 
 }

 @Override
 public String getState (){

  return null;
 }

 @Override
 public void setName (String value){

 }
 
 // Methods

 @Override
 public ReportBarReader createProcess (String key, Contract contract, 
  BarType2 barType, int count, long minBarNumber, long fromDate, 
  RefreshMode refresh, SeriesSettings settings, 
  SessionOptions scope, Boolean sessionFilter) {

  // Forwards to the pooled form with the range measured as TIMESTAMP and minBarNumber as its
  // value; fromDate is not forwarded.
  return createPooledProcess (key, contract, barType, count, 
   RangeUnit.TIMESTAMP, minBarNumber, refresh, settings, scope, sessionFilter);
 }
 
 @Override
 public ReportBarReader createPooledProcess (String key, Contract contract, BarType2 barType, int count, 
  RangeUnit rangeType, long rangeValue, RefreshMode refresh, 
  SeriesSettings settings, SessionOptions scope, Boolean sessionFilter){

  // Only the contract, bar type, count and range reach the sources; key, refresh, settings, scope
  // and sessionFilter go unused.
  ReportBarReader s1 = 
   YahooChartLoader.getInstance().requestChart (contract, barType, count, rangeType, rangeValue);

  if (s1 != null) return s1;

  ReportBarReader s2 = 
   CVS.historical.GoogleQuoteSource.getInstance().requestChart (contract, barType, count, rangeType, rangeValue);

  if (s2 != null) return s2;
      
  ReportBarReader s3 = 
   store.downloadHistory (contract, barType, count, rangeType, rangeValue);
  
  // Null when all three sources give null.
  return s3;    
 }

 @Override
 public DailyBarRecord createSession (Contract contract, BarType2 barType, int number, 
  RangeUnit rangeType, long rangeValue, RefreshMode refresh, boolean delay, 
  SeriesSettings settings, SessionOptions scope, Boolean sessionFilter){

  // Only the two chart sources are tried for a last bar.
  DailyBarRecord rec = 
   YahooChartLoader.getInstance ().getLastBar (contract, barType, number, rangeType, rangeValue);
  
   if (rec != null) return rec;
  
  DailyBarRecord f = CVS.historical.GoogleQuoteSource.getInstance ().lastBar (contract, barType, number, rangeType, rangeValue);
  
  if (f != null) return f;
  
  // rec is null here, so when both sources fail the result is null.
  return rec; 
 }

 /**
  * Registries, connectors, commands, handles and quote lookups are not provided here; each of
  * these methods returns null.
  */
 @Override
 public ObjectList createRegistry (String key, 
  Contract c, long e, long dx, TradeSetSelection history){ 
 
  return null; 
 }
 
 @Override
 public IntervalSource createConnector (String key, Contract contract, 
  double value, int number, RefreshMode refresh){ 
 
  return null; 
 }
 
 @Override
 public VolumeResult createCommand (String key, Contract contract, 
  BarType2 barType, int size, RangeUnit rangeType, long rangeValue, 
  RefreshMode refresh, SeriesSettings settings, SessionOptions scope, 
  boolean useRaw, boolean applyBlackout, boolean retained){ 
  
  return null; 
 }

 @Override
 public ReportBlockReader createHandle (String key, 
  Security security, RangeUnit rangeType, long rangeValue){
  
  return null;
 }
 
 @Override
 public QuoteAccessor getItem (Contract contract, 
  int location){ 
  
  return null;
 } 

 @Override
 public QuoteAccessor getItemRange (Contract contract, 
  long e, long dx){ 
  
  return null;
 }

 @Override
 public QuoteAccessor findItem (Contract contract, 
  String type){ 
  
  return null;
 }

}
