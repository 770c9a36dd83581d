package CVS.crashreport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the actions of the tech support panel's log checkbox back to the panel.
 */
class OffsetContingency implements ActionListener {
   private final TechSupportPanel panel;

   OffsetContingency(TechSupportPanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      this.panel.onCheckboxAction(evt);
   }
}
