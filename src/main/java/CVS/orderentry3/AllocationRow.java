/*
 * One leg row of an allocation panel: the contract's name on the left and a PriceEditor for its
 * amount on the right, separated by glue. The amount is read and written only through the editor,
 * so getAmount returns whatever the editor currently holds.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;

import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class AllocationRow extends ComponentPanel
{
   private Contract account;
   private PriceEditor amountField;
   final AllocationPanel parent;

   public AllocationRow(AllocationPanel allocationPanel, Contract contract) {
      super();
      Objects.requireNonNull(allocationPanel);
      parent = allocationPanel;
      account = contract;
      AutoSizeLabel label = new AutoSizeLabel(contract.getName());
      // The editor starts empty and uses the contract's price symbol.
      amountField = new PriceEditor("", contract.getPriceSymbol());
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(Box.createHorizontalStrut(8));
      this.add(label);
      this.add(Box.createHorizontalGlue());
      this.add(amountField);
      this.add(Box.createHorizontalStrut(8));
   }

   @Override
   public void dispose() {
      // When canClose returns true, dispose returns early and leaves the editor undisposed.
      if (this.canClose()) {
         return;
      }

      amountField.dispose();
      super.dispose();
   }

   public Contract getAccount() {
      return account;
   }

   public void setAmount(double amount) {
      amountField.setValue(amount);
   }

   public double getAmount() {
      return amountField.getValue();
   }

   public PriceEditor getAmountField() {
      return amountField;
   }
}
