package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Receives the changed field list together with the quote level.
 */
public interface QuoteUpdateListener {
   void onInit(ObjectListView fields, QuoteLevel level);
   
   void onUpdate(ObjectListView fields, QuoteLevel level);
}
