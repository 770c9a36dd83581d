package CVS.algo.ui2;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tells the tracker when the selected row of one of its tracked pages changes, unless the
 * tracker is suspended while a page reloads its rows.
 */
class SelectionWatcher implements ListSelectionListener {

   final TradeIdTracker owner;
   final Object page;

   SelectionWatcher(TradeIdTracker owner, Object page) {
      this.owner = Objects.requireNonNull(owner);
      this.page = page;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting() || owner.isSuspended()) {
         return;
      }
      owner.updateSelection(page);
   }
}
