/*
 * Callbacks for an entry added or removed under a mode, and for clearing.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

public interface EntryListener {
  void onEntryAdded(ObjectListView entry, BidAskMode mode);

  void onEntryRemoved(ObjectListView entry, BidAskMode mode);

  void onCleared();
}
