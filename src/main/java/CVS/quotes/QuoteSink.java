/*
 * Consumes quotes: it can be started and stopped, subscribes or unsubscribes symbols, requests
 * refreshes and receives state events.
 */
package CVS.quotes;

import CVS.connection.StateListener;

/**
 * Quote consumer.
 */
public interface QuoteSink extends StateListener {
   void start();
   
   void stop();
   
   void subscribe(String symbol);
   
   void unsubscribe(String symbol);
   
   void requestRefresh(String symbol);
}
