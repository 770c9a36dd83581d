/*
 * Records the last index of each list selection event's changed range; lastIndex stays -1 until
 * the first event.
 */
package CVS.ui.options;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionIndexTracker implements ListSelectionListener {
   private int lastIndex = -1;

   public SelectionIndexTracker() {
   }

   @Override
	public void valueChanged(ListSelectionEvent event) {
      this.lastIndex = event.getLastIndex();
   }
}
