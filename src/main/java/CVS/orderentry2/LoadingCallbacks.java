/*
 * Listens to entry changes but reacts only when entries are cleared, firing a LOADING_DATA started
 * event with a null argument through the owner's dispatcher; additions and removals are ignored.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.events.EventType;
import CVS.quotes.BidAskMode;
import CVS.quotes.EntryListener;

import java.util.Objects;

class LoadingCallbacks implements EntryListener {
  final Account owner;
LoadingCallbacks(Account aOwner) {
  super();
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
public void onCleared() {
  owner.getDispatcher().fireActionStarted(EventType.LOADING_DATA, null);
  }
@Override
public void onEntryAdded(ObjectListView anIds, BidAskMode aMode) {
  }
@Override
public void onEntryRemoved(ObjectListView anIds, BidAskMode aMode) {
  }
}
