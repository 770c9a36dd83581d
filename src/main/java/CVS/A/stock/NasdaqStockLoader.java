/*
 * Loads the NASDAQ-listed symbol directory on top of PipeTextStockSource: getUrl supplies one
 * fixed file, parseRow turns each tokenised row into a SymbolRecord, and fetchStocks and
 * saveStocks read and write an XML cache in the settings folder. The cache has a root
 * "stock_symbols" carrying a "time" attribute and one "stock" child per symbol with id, name,
 * sector and exchange attributes, so the two methods must keep the same layout.
 */
package CVS.A.stock;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;

import java.util.Map;
import java.util.Vector;

class NasdaqStockLoader extends PipeTextStockSource {

 // Constructor 

 NasdaqStockLoader () { super (); }

 //  Methods 

 @Override
 protected String getUrl (String symbol) {
  // The symbol argument is ignored; the whole directory is fetched as one file.
  return "https://www.nasdaqtrader.com/dynamic/symdir/nasdaqlisted.txt";
 }
 
 @Override
 protected String getCacheFileName (){

  return  CVSApplication.getSettingsFolder () +
   "yahoo_stock_nasdaq_symbols.xml";
 }

 @Override
 protected SymbolBatch fetchStocks (){

  SymbolBatch info = new SymbolBatch ();

  CVS.xml.XmlNode stocks = 
   new CVS.xml.XmlFile (CVSApplication.getSettingsFolder () +
    "yahoo_stock_nasdaq_symbols.xml").load();
  if (stocks == null) return info;
 
  // Long.parseLong throws NumberFormatException when the time text is not a number, and nothing
  // here catches it, so it reaches the caller.
  info.setTimestamp (Long.parseLong (
   stocks.getAttribute ("time")));
 
  // Every child node is read as one stock, copying the four attributes that saveStocks writes.
  for (CVS.xml.XmlNode eachStock : (Vector<CVS.xml.XmlNode>)
   stocks.getChildren ()){

   SymbolRecord rec = new SymbolRecord ();
   rec.setField (SymbolField.ID,
    eachStock.getAttribute ("id"));
   rec.setField (SymbolField.NAME,
    eachStock.getAttribute ("name"));
   rec.setField (SymbolField.SECTOR, 
    eachStock.getAttribute ("sector"));

   rec.setField (SymbolField.EXCHANGE, 
    eachStock.getAttribute ("exchange"));

   info.add (rec);
  }
 
  return info;
 }

 @Override
 protected void saveStocks (SymbolBatch infos){

  // Any exception while building or writing the XML is reported through ErrorReporter and not
  // rethrown.
  try {
 
   CVS.xml.XmlNode stocks = new CVS.xml.XmlNode ("stock_symbols");
   stocks.setAttribute ("time",
    String.valueOf (infos.getTimestamp ()));

   for (int index=0; index<infos.size (); index++){

    SymbolRecord each = infos.get (index);
    CVS.xml.XmlNode newNode = new CVS.xml.XmlNode ("stock");
    newNode.setAttribute ("id",
     each.getField ((SymbolField.ID)));
    newNode.setAttribute ("name", 
     each.getField ((SymbolField.NAME)));
    newNode.setAttribute ("sector", 
     each.getField ((SymbolField.SECTOR)));
    newNode.setAttribute ("exchange", 
     each.getField ((SymbolField.EXCHANGE)));
    stocks.addChild (newNode);
   }

   CVS.xml.XmlFile xml = new CVS.xml.XmlFile ( 
    CVSApplication.getSettingsFolder () +
    "yahoo_stock_nasdaq_symbols.xml");

   xml.saveWithRetry (stocks, true);
  }
  catch (Exception exc){

   ErrorReporter.report (exc, getClass());
  }
 }

 @Override
 protected SymbolRecord parseRow (String [] tokens, Map headers) {

  if (tokens == null || headers == null) return null;
 
  SymbolRecord info = null;
  try {
  
   // Rows whose Test Issue column is "Y" are dropped by returning null.
   if ("Y".equals (getField (tokens, headers, "Test Issue")))
    return info;

   String id = sanitizeSymbol (getField (tokens, headers, "Symbol"));
   // When sanitizeSymbol gives null the row is dropped.
   if (!(id != null)) return null;

   String stockname = getField (tokens, headers, "Security Name");
 
   info = new SymbolRecord ();
   info.setField (SymbolField.ID, id);
   info.setField (SymbolField.NAME, stockname);
   // These rows carry no exchange or sector here, so both are stored as empty strings.
   info.setField (SymbolField.EXCHANGE, "");
   info.setField (SymbolField.SECTOR, "");
  }
  catch (Throwable exc){

   ErrorReporter.report (exc, getClass (), 
    "NASDAQ Stocks Info Manager - Parse stock info");
  }

  return info;
 }
}
