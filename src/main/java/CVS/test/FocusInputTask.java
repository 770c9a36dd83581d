/*
 * Task that moves keyboard focus into the contract dialog's input field; the dialog queues it
 * after building itself.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class FocusInputTask extends RunnableTask {
   final ContractTestDialog owner;

   FocusInputTask(ContractTestDialog contractTestDialog) {
      Objects.requireNonNull(contractTestDialog);
      this.owner = contractTestDialog;
   }

   @Override
   protected void execute() {
      this.owner.inputField.requestFocus();
   }
}
