/*
 * Receives the initial and updated field lists together with their bid/ask level.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface QuoteUpdateListener {
   void onInit(ObjectListView fields, BidAskMode level);
   
   void onUpdate(ObjectListView fields, BidAskMode level);
}
