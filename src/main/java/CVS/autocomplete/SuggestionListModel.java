/*
 * A Swing ListModel over an ObjectList of suggestions. setItems replaces the whole list and
 * announces it as an added interval, and clear empties it and announces the removal. Listeners are
 * called in registration order, and a listener that throws is reported without stopping the rest.
 * release drops the items and frees the listener list, and a repeated release returns early.
 */
package CVS.autocomplete;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class SuggestionListModel extends LifecycleObject implements ListModel {
  private ObjectList items;

  private ObjectList listeners;

  public SuggestionListModel(AutoCompletePopup owner) {
    this.items = new ObjectList();
    this.listeners = new ObjectList(1);

    Objects.<AutoCompletePopup>requireNonNull(owner);
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    this.items = null;
    this.listeners.release();

    super.release();
  }

  @Override
  public void addListDataListener(ListDataListener listener) {
    this.listeners.add(listener);
  }

  @Override
  public void removeListDataListener(ListDataListener listener) {
    this.listeners.removeIdentity(listener);
  }

  private void fireIntervalAdded(int index0, int index1) {
    // An empty list gives index1 = -1, so no event is sent. A negative start is clamped to 0.
    if (index0 > index1 || index1 < 0)
      return;
    if (index0 < 0)
      index0 = 0;
    ListDataEvent evt = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index0, index1);

    for (int i = 0; i < this.listeners.size(); i++) {
      ListDataListener l = (ListDataListener) this.listeners.get(i);
      try {
        l.intervalAdded(evt);
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(), "Indicator Builder / AutoCompletePopup - intervalAdded()");
      }
    }
  }

  private void fireIntervalRemoved(int index0, int index1) {
    if (index0 > index1 || index1 < 0)
      return;
    if (index0 < 0)
      index0 = 0;
    ListDataEvent evt = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index0, index1);

    for (int i = 0; i < this.listeners.size(); i++) {
      ListDataListener l = (ListDataListener) this.listeners.get(i);
      try {
        l.intervalRemoved(evt);
      } catch (Exception ex) {
        ErrorReporter.report(ex, getClass(), "Indicator Builder / AutoCompletePopup - intervalRemoved()");
      }
    }
  }

  @Override
  public Object getElementAt(int index) {
    return this.items.get(index);
  }

  @Override
  public int getSize() {
    return this.items.size();
  }

  public void setItems(ObjectList items) {
    // Stores the given list itself, so later changes by the caller show through. For 3 items, the
    // added interval is 0..2.
    int size = items.size() - 1;

    this.items = items;

    fireIntervalAdded(0, size);
  }

  public void clear() {
    // The size is read before clearing, because clearing makes it zero.
    int size = this.items.size() - 1;

    this.items.clear();

    fireIntervalRemoved(0, size);
  }
}
