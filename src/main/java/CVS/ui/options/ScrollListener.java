/*
 * On each scrollbar adjustment, schedules the owner's updateVisibleRows through
 * SwingUtils.invokeLater instead of calling it inside the adjustment event.
 */
package CVS.ui.options;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Objects;

class ScrollListener implements AdjustmentListener {
   final ScrollTrackingTable owner;

   ScrollListener(ScrollTrackingTable owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }

   @Override
	public void adjustmentValueChanged(AdjustmentEvent event) {
      CVS.util.SwingUtils.invokeLater(owner::updateVisibleRows);
   }
}
