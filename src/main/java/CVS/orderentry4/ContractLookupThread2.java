/*
 * Finishes the dialog's Ok step off the caller's thread: doWork asks ContractFactory to normalize
 * the contract, keeps the original when that returns null, puts the result into the dialog's
 * contract field, marks the dialog confirmed and asks it to close.
 */
package CVS.orderentry4;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.WorkerThread;

class ContractLookupThread2 extends WorkerThread {
  final Contract contract;
  final OrderEditorDialog owner;

  ContractLookupThread2(final OrderEditorDialog orderEditorDialog, final String string,
      final Contract contract) {
    super(string);
    this.contract = contract;
    this.owner = orderEditorDialog;
  }

  /* (non-Javadoc)
   * @see CVS.util.WorkerThread#doWork()
   */
  @Override
  public void doWork() {
    Contract c;
    Contract c2 = ContractFactory.getInstance().normalize(contract);
    if (c2 != null) {
      c = c2;
    } else {
      c = contract;
    }
    owner.contractField.setContract(c);
    owner.confirmed = true;
    owner.requestClose();
  }
}
