/*
 * Editing panel that splits a calendar spread price across the strategy's legs. It holds one
 * AllocationRow per leg and registers one listener on the spread price editor and on every leg
 * field. onFieldChanged keeps the first two legs consistent, so that the back leg equals the front
 * leg minus the spread. After building, it starts a LargeOperation that disables the first leg,
 * fills it from a quote, then re-enables it and rebalances.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.SwingUtils;

import javax.swing.Box;
import javax.swing.BoxLayout;

class AllocationPanel
   extends ComponentPanel
{
   private ObjectList rows;
   private DataRow balanceListener;
   private Strategy account;
   private PriceEditor amountField;

   /**
    * Returns a panel only for SPREAD_CALENDAR strategies and null for any other category, so
    * callers must check for null.
    */
   public static AllocationPanel create(Strategy strategy, PriceEditor editor) {
      if (strategy.getCategory() == StrategyType.SPREAD_CALENDAR) {
         return new AllocationPanel(strategy, editor);
      }
      return null;
   }

   private AllocationPanel(Strategy strategy, PriceEditor editor) {
      account = strategy;
      amountField = editor;
      ObjectListView contracts = strategy.getLegs();
      rows = new ObjectList(contracts.size());

      for (int i = 0; i < contracts.size(); ++i) {
         Contract contract = (Contract) contracts.get(i);
         AllocationRow row = new AllocationRow(this, contract);
         rows.add(row);
      }

      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(Box.createVerticalStrut(5));

      for (int i = 0; i < rows.size(); ++i) {
         if (i > 0) {
            this.add(Box.createVerticalStrut(10));
         }

         this.add((AllocationRow) rows.get(i));
      }

      this.add(Box.createVerticalStrut(5));
      this.add(Box.createVerticalGlue());
      // One listener instance watches the spread editor and every leg field; dispose removes it
      // from the same set.
      balanceListener = new DataRow(this);
      amountField.addPriceListener(balanceListener);

      for (int i = 0; i < rows.size(); ++i) {
         ((AllocationRow) rows.get(i)).getAmountField().addPriceListener(balanceListener);
      }

      SwingUtils.runLargeOperation(new AllocationPanelListener(this));
   }

   @Override
   public void dispose() {
      // When canClose returns true, the method returns before any listener is removed or any row
      // is disposed.
      if (this.canClose()) {
         return;
      }

      amountField.removePriceListener(balanceListener);

      for (int balanceIndex = 0; balanceIndex < rows.size(); ++balanceIndex) {
         ((AllocationRow) rows.get(balanceIndex)).getAmountField().removePriceListener(balanceListener);
      }

      balanceListener = null;

      for (int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
         ((AllocationRow) rows.get(rowIndex)).dispose();
      }

      rows.release();
      account = null;
      amountField = null;
      super.dispose();
   }

   /**
    * One amount per leg, in the strategy's leg order.
    */
   public DoubleSeries getAllocations() {
      double[] allocations = new double[rows.size()];

      for (int i = 0; i < rows.size(); ++i) {
         allocations[i] = ((AllocationRow) rows.get(i)).getAmount();
      }

      return new DoubleSeries(allocations);
   }

   /**
    * Uses only the first two rows, so the strategy needs at least two legs, and reads the spread
    * from the panel's editor. A change to the spread or the front leg recomputes the back leg; a
    * change to the back leg recomputes the front. Example: spread 2 and front 10 give back 8;
    * setting back to 7 then gives front 9. A field from any other row changes nothing.
    */
   void onFieldChanged(PriceEditor amountField1) {
      AllocationRow frontMonth = (AllocationRow) rows.get(0);
      AllocationRow backMonth = (AllocationRow) rows.get(1);
      double spread;
      if (amountField1 == amountField) {
         spread = amountField.getValue();
         backMonth.setAmount(frontMonth.getAmount() - spread);
      } else if (amountField1 == frontMonth.getAmountField()) {
         spread = amountField.getValue();
         backMonth.setAmount(frontMonth.getAmount() - spread);
      } else if (amountField1 == backMonth.getAmountField()) {
         spread = amountField.getValue();
         frontMonth.setAmount(backMonth.getAmount() + spread);
      }

   }

   final void disableRow() {
      ((AllocationRow) rows.first()).getAmountField().setEnabled(false);
   }

   final void updateFromQuote() {
      AllocationRow row = (AllocationRow) rows.first();
      // Looks up a quote for the first leg's contract without bid/ask. With no quote, the row
      // keeps its value.
      QuoteModel quoteData = ServiceLocator.getInstance().getQuoteHandler().findQuote(row.getAccount(), BidAskMode.NO_BID_ASK);
      if (quoteData != null) {
         row.setAmount(quoteData.getValueFor("ps"));
      }

   }

   final void enableAndRebalance() {
      AllocationRow row = (AllocationRow) rows.first();
      row.getAmountField().setEnabled(true);
      // Passing the front field recomputes the back leg from the freshly loaded front value and
      // the current spread.
      this.onFieldChanged(row.getAmountField());
   }
}
