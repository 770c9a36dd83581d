/*
 * Holds one daily price bar (open, high, low, close, volume and a timestamp), filled column by
 * column from text or from numbers, and reads it back through DailyBarRecord by field enum. Fields
 * never set stay zero, and the session stays TRADING unless setSession changes it.
 */
package CVS.A.stock;

import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.PriceField2;
import CVS.quotes.RolloverField;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.util.DateFormatter;
import CVS.util.DateTime;

import java.text.SimpleDateFormat;

//
// PriceBar
//

class PriceBar implements DailyBarRecord {
  
 // Static Form
  
 private static final DateFormatter dateFormat = 
  new DateFormatter (new SimpleDateFormat ("yyyy-MM-dd")); 

 // Properties

 private double open;
 private double high;
 private double low;
 private double close;
 private long volume;
 private long timestamp;
 private TradingStatus2 session = TradingStatus2.TRADING;

 // Constructor

 PriceBar (){

 }

 // Methods

 void setField (HistoryColumn column, String value){
 
  // Each column is tested separately; ADJ_CLOSE and TIMESTAMP are ignored here, and bad text makes
  // Double.parseDouble or Long.parseLong throw NumberFormatException, leaving that field
  // unchanged.
  if (column == HistoryColumn.OPEN)
   open = Double.parseDouble (value);
  
  if (column == HistoryColumn.HIGH)
   high = Double.parseDouble (value);

  if (column == HistoryColumn.LOW)
   low = Double.parseDouble (value);
 
  if (column == HistoryColumn.CLOSE)
   close = Double.parseDouble (value);

  if (column == HistoryColumn.VOLUME)
   volume = Long.parseLong (value);
 
  if (column == HistoryColumn.DATE){

   // Dates use the pattern yyyy-MM-dd. If parsing fails, NumberFormatException is thrown to the
   // caller, as for a bad number, and timestamp keeps its previous value.
   try {

    timestamp = dateFormat.parseDate (value).getTime ();
   }
   catch (Exception exc){

    NumberFormatException bad = new NumberFormatException ("Unparseable date: " + value);
    bad.initCause (exc);
    throw bad;
   }
  }
 }

 /**
  * DATE and TIMESTAMP both write the same timestamp field; price columns are ignored here.
  */
 void setNumeric (HistoryColumn 
  column, long value){

  if (column == HistoryColumn.VOLUME)
   volume = value;

  if (column == HistoryColumn.DATE || 
   column == HistoryColumn.TIMESTAMP)
   timestamp = value;
 } 

 // DailyBarRecord Accessors
 
 @Override
 public double getPrice (PriceField2 label){

  // Any PriceField2 other than the four stored prices gives NaN rather than zero.
  return switch (label){
  
   case PRICE_OPEN -> open;
   case PRICE_HIGH -> high;
   case PRICE_LOW -> low;
   case PRICE_CLOSE -> close;
   default -> Double.NaN;
  };
 }
 
 @Override
 public long getBarLong (BarField label){

  // Any other BarField gives 0.
  return switch (label){
  
   case TIMESTAMP -> timestamp;
   case VOLUME -> volume;
   default -> 0L;
  };
 }
 
 @Override
 public DateTime getTradingDate (TradingDateField pair){
  
  // No trading date or rollover data is kept, so both accessors return null.
  return null;
 }
 
 @Override
 public String getRolloverData (RolloverField entry){
 
  return null;
 }
 
 @Override
 public TradingStatus2 getTradingStatus (){
 
  return session;
 }

 // Setters 

 public void setSession (TradingStatus2 value){

  session = value;
 }
}
