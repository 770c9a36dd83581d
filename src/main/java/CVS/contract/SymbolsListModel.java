/*
 * A Swing ListModel backed by an ObjectList, with its own listener list. setItems appends and
 * clear empties, and each fires one interval event for the affected index range. The
 * SymbolCompletion passed in is only checked for null and is not kept.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class SymbolsListModel extends LifecycleObject implements ListModel {
   private ObjectList items;
   private ObjectList listeners;

   public SymbolsListModel(SymbolCompletion popup) {
      Objects.requireNonNull(popup);
      this.items = new ObjectList();
      this.listeners = new ObjectList(1);
   }

   @Override
   public void release() {
      // Guarded so that a second release does nothing.
      if (!this.isReleased2()) {
         this.items.release();
         this.listeners.release();
         super.release();
      }

   }

   @Override
   public void addListDataListener(ListDataListener listener) {
      this.listeners.add(listener);
   }

   @Override
   public void removeListDataListener(ListDataListener listener) {
      this.listeners.removeIdentity(listener);
   }

   private void fireIntervalAdded(int from, int to) {
      // Does nothing for an empty range (to below from, or to below 0) and clamps a negative start
      // to 0. A listener that throws is reported, and the rest still run.
      if (from <= to && to >= 0) {
         if (from < 0) {
            from = 0;
         }

         ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, from, to);

         for(int i = 0; i < this.listeners.size(); ++i) {
            ListDataListener listener = (ListDataListener)this.listeners.get(i);

            try {
               listener.intervalAdded(event);
            } catch (Exception e) {
               ErrorReporter.report(e, this.getClass(), "Quotes / CVSSymbolsPopup - intervalAdded");
            }
         }
      }

   }

   private void fireIntervalRemoved(int from, int to) {
      if (from <= to && to >= 0) {
         if (from < 0) {
            from = 0;
         }

         ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, from, to);

         for(int i = 0; i < this.listeners.size(); ++i) {
            ListDataListener listener = (ListDataListener)this.listeners.get(i);

            try {
               listener.intervalRemoved(event);
            } catch (Exception e) {
               ErrorReporter.report(e, this.getClass(), "Quotes / CVSSymbolsPopup - intervalRemoved");
            }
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

   public void setItems(ObjectListView newItems) {
      // Appends after the current items rather than replacing them. With 3 items and 2 new ones,
      // the event covers 3..4; an empty newItems gives 3..2, which fires nothing.
      int oldSize = this.items.size();
      this.items.addAll(newItems);
      this.fireIntervalAdded(oldSize, this.items.size() - 1);
   }

   public void clear() {
      int first = 0;
      // The last index is read before clearing. An already empty list gives 0..-1, so no event
      // fires.
      int last = this.items.size() - 1;
      this.items.clear();
      this.fireIntervalRemoved(first, last);
   }
}
