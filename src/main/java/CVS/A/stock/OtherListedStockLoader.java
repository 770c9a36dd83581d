/*
 * Reads the directory of symbols listed on exchanges other than NASDAQ, giving PipeTextStockSource
 * its URL, XML cache file and row parser. Each row that is not a test issue becomes a SymbolRecord
 * whose exchange is translated from a one-letter code.
 */
package CVS.A.stock;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;

import java.util.Map;

//
// OtherListedStockLoader
//

class OtherListedStockLoader extends PipeTextStockSource {

 // Constructor 
 
 OtherListedStockLoader (){

  super ();

 }

 //  Methods 

 @Override
 protected String getUrl (String symbol) {
 
  return "https://www.nasdaqtrader.com/dynamic/symdir/otherlisted.txt";
 }

 @Override
 protected String getCacheFileName (){

  return CVSApplication.getSettingsFolder () +
   "yahoo_stock_other_symbols.xml";
 }

 @Override
 protected SymbolRecord parseRow (String [] tokens, 
  Map headers) {

  if (tokens == null || headers == null) return null;

  SymbolRecord info = null;
  try {

   // Rows whose Test Issue column is "Y" give null.
   if ("Y".equals (getField (tokens, headers, "Test Issue"))) 
    return info;

   String id = sanitizeSymbol (getField (tokens, headers, "ACT Symbol"));
   // A missing or unknown exchange code becomes an empty string.
   String exchange = exchangeName (getField (tokens, headers, "Exchange"));

   String stockname = getField (tokens, headers, "Security Name"); 

   info = new SymbolRecord ();
   info.setField (SymbolField.ID, id);
   info.setField (SymbolField.NAME, stockname);
   info.setField (SymbolField.EXCHANGE, exchange);
   info.setField (SymbolField.SECTOR, "");	
  }
  catch (Throwable exc){

   ErrorReporter.report (exc, getClass (), 
    "Other Stocks Info Manager - Parse stock info");
  }
 
  return info;
 }

 // Maps the one-letter exchange code to a display name

 private String exchangeName (String code){

  // Checks five known letters in turn; for example "N" gives "NYSE", while "Q" matches no branch
  // and keeps the empty default.
  if (code == null) return "";
  String exch = "";

  if ("A".equals (code) )
   exch = "NYSE American / NYSE MKT";
  else if ("N".equals (code))
   exch = "NYSE";
  else if ("P".equals (code))
   exch = "NYSE Arca";
  else if ("Z".equals (code))
   exch = "Cboe BZX / formerly BATS";
  else if ("V".equals (code))
   exch = "IEX";

  return exch;
 } 
}
