/*
 * Extends quote-manager access with a driver lifecycle, filter and option settings, and the
 * handling and flushing of incoming XML quotes.
 */
package CVS.quotes;

import CVS.xml.XmlNode;

/**
 * Quote driver.
 */
interface QuoteDriver extends DataSetAccess {
   void open();
   
   void release();
   
   void close();
   
   void reset();
   
   void applyFilter(TimedFlag f);
   
   void applyOptions(Completable e);
   
   boolean processQuote(XmlNode xn);
   
   void handleQuote(XmlNode xn);
   
   void flush();
}
