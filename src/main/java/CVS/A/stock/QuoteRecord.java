/*
 * Stores quote values as strings keyed by QuoteTag and converts them only when read. The SYMBOL
 * value is also kept in its own field so getSymbol and toString avoid a lookup.
 */
package CVS.A.stock;

import CVS.util.ErrorReporter;

import java.util.Map;
import java.util.Set;

//
// QuoteRecord
//

class QuoteRecord {
 
 // Properties

 private CVS.collections.NullSafeHashtable values = 
  new CVS.collections.NullSafeHashtable ();
 private String symbol;

 // Constructor

 QuoteRecord (){
 
 }

 // Methods

 public void copyFrom (QuoteRecord rec){
 
  // Copies every entry of rec, overwriting tags present in both; symbol is not updated because put
  // is bypassed.
  for (Map.Entry<QuoteTag, String> e : 
   (Set<Map.Entry<QuoteTag, String>>) rec.values.entrySet()){
  
   values.put (e.getKey(), e.getValue());
  }	 
 } 
 
 public void put (QuoteTag label, String val){
 
  values.put (label, val);
  if (label == QuoteTag.SYMBOL) symbol = val;
 } 
 
 public String get (QuoteTag label){
 
  return (String) values.get (label);
 }

 /**
  * Missing, empty or unparseable text gives NaN, for example "12.5" gives 12.5 and "n/a" gives
  * NaN; any other throwable is reported and also ends in NaN.
  */
 public double getDouble (QuoteTag label){
 
  try {
  
   String val = (String) values.get (label);
   if (val == null || val.isEmpty())
    return Double.NaN;
   else return Double.parseDouble (val);
  }
  catch (NumberFormatException exc){ return Double.NaN; }  
  catch (Throwable exc){  
  
   ErrorReporter.report (exc, getClass ());
  }
   
  return Double.NaN;
 } 
 
 /**
  * Follows the getDouble rules with -1 as the fallback, so a stored "-1" reads the same as a
  * missing value.
  */
 public int getInt (QuoteTag label){
 
  try {
  
   String val = (String) values.get (label);
   if (val == null || val.isEmpty()) 
    return -1;
   else return Integer.parseInt (val); 
  }
  catch (NumberFormatException exc){ return -1; }  
  catch (Throwable exc){  
  
   ErrorReporter.report (exc, getClass ());
  }
   
  return -1;
 }
 
 /**
  * Same rules as getInt, returning -1L when the value is missing or not a whole number.
  */
 public long getLong (QuoteTag label){
 
  try {
  
   String val = (String) values.get (label);
   if (val == null || val.isEmpty()) return -1L;
   else return Long.parseLong (val); 
  }
  catch (NumberFormatException exc){ return -1L; }  
  catch (Throwable exc){  
  
   ErrorReporter.report (exc, getClass ());
  }
   
  return -1L;
 }
 
 public String getSymbol (){
 
  return symbol;
 }
 
 @Override
 public String toString () {
 
  return getSymbol ();
 } 
}
