/*
 * Declares a named, identifiable quote source that requests, parses, formats and validates quotes
 * as XML nodes, reports whether it is enabled and ready, and notifies connection state listeners.
 */
package CVS.quotes;

import CVS.connection.Options;
import CVS.xml.XmlNode;

/**
 * Quote source.
 */
public interface ConnectableQuoteSource extends Identifiable, StateSource {
   String getName();
   
   void setName(String name);
   
   XmlNode requestQuoteWith(String instrument, XmlNode options, Options config);
   
   XmlNode requestQuote(String instrument, XmlNode options);
   
   XmlNode parseQuote(XmlNode options);
   
   XmlNode formatQuote(XmlNode options);
   
   boolean isQuoteValid(XmlNode options);
   
   boolean isEnabled();
   
   boolean isReady();
   
   void reset();
}
