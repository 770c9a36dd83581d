/*
 * Action listener for the contract dialog's Submit button; it forwards each click to
 * performSubmit, which runs the lookup and writes its output.
 */
package CVS.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class SubmitListener implements ActionListener {
   final ContractTestDialog owner;

   SubmitListener(ContractTestDialog contractTestDialog) {
      Objects.requireNonNull(contractTestDialog);
      this.owner = contractTestDialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.performSubmit();
   }
}
