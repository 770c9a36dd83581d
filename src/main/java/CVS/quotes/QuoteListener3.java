/*
 * Listener interface with two callbacks, each receiving a field list view and BidAskMode.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface QuoteListener3 {
    void onPreChange(ObjectListView fields, BidAskMode mode);

    void onPostChange(ObjectListView fields, BidAskMode mode);
} // interface QuoteListener3
