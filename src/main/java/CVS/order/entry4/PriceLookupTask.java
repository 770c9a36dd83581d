/*
 * Resolves the contract typed into a SpreadLeggerPanel in three steps. prepare captures the field
 * text, doWork looks the contract up and resolves it, and complete pushes it into the form and
 * refreshes it. The steps pass data through pendingText and the form's selectedContract, so they
 * depend on running in that order.
 */
package CVS.order.entry4;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.BitFlags;
import CVS.util.LargeOperation;

import java.util.Objects;

class PriceLookupTask extends LargeOperation {
   private String pendingText;
   final SpreadLeggerPanel form;
   
   PriceLookupTask(final SpreadLeggerPanel inForm) {
      super();
      form = Objects.requireNonNull(inForm);
   }
   
   @Override
   public void prepare() {
      // The snapshot means doWork resolves the text as it was here, not whatever the field holds
      // later.
      pendingText = form.contractInput.getText();
   }
   
   @Override
   public void doWork() {
      final Contract temp = ContractFactory.getInstance().findContract(pendingText);
      final long typeFlags = BitFlags.clearFlags(31L, 2L);
      final Contract contract = ContractFactory.getInstance().resolveWithFlags(temp, typeFlags); // loaded contract
      // The text is recorded together with the contract it resolved to.
      form.lastContractText = pendingText;
      form.selectedContract = contract;
   }
   
   @Override
   public void complete() {
      form.generateButton.setEnabled(false);
      form.setPendingContract(form.selectedContract);
      form.activationPanel.setInstrument(form.selectedContract);
      // Only in price-trigger mode are the activation price and its base reset to the new
      // contract's last price.
      if (form.activationPanel.getMode() == TriggerMode.PRICE) {
         final double lastPrice = form.getLastPrice(form.selectedContract);
         form.activationPanel.setPrice(lastPrice);
         form.activationPanel.setBasePrice(lastPrice);
      }
      form.updateQuoteSubscription();
      form.refresh();
      form.repackParent();
      form.updateEnabled();
   }
}
