/*
 * Callbacks that receive a batch of quotes together with a BidAskMode, one on update and one on
 * removal.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface EqvListener {
   public void onUpdate (ObjectListView quotes, BidAskMode bidAskMode);
   public void onRemove (ObjectListView quotes, BidAskMode bidAskMode);
}
