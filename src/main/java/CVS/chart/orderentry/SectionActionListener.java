/*
 * Sends every action from the section switches to the panel's updateCheckboxes, so each toggle
 * re-evaluates which switch must stay locked on.
 */
package CVS.chart.orderentry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class SectionActionListener implements ActionListener {
   final OrderEntryPanel2 panel;

   SectionActionListener(OrderEntryPanel2 panel) {
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.panel.updateCheckboxes();
   }
}
