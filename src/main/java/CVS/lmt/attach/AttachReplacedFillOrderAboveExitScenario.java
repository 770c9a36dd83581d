/*
 * Runs a sell-side limit order scenario. It places a 20-lot sell, fills 2 of it, replaces its
 * price, and attaches a split bracket exit to the replaced order. It then fills the entry, fills
 * the stop loss, and fills the entry again, checking the contingency's counts after each stage.
 * The inherited helpers report failure with null or false, and execute returns at the first one,
 * so succeed is reached only when every stage passed. In this variant the last entry fill takes
 * entry fills to 12, which is above the 10 already exited.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class AttachReplacedFillOrderAboveExitScenario extends SplitBracketExitScenario {

   /**
    * The per-leg splits in parentheses, such as (6 + 12), appear only in these step texts; execute
    * checks totals.
    */
   public AttachReplacedFillOrderAboveExitScenario() {
      super("LMT - J - attach to replaced partial filled order, then fill order, fill stop loss > placed, fill order > filled exit");
      addStep("Order: Sell 20 @ASK + 100 ticks");
      addStep("Fill: +2");
      addStep("Replace: @ASK + 105 ticks");
      addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
      addStep("Verify: Buy 18 unplaced (6 + 12)");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 18 STOP");
      addStep("Verify: Entry 0 filled");
      addStep("Verify: Exit 0 filled");
      addStep("Fill Order: +5");
      addStep("Verify: Buy 13 unplaced (5 + 8)");
      addStep("Verify: Buy 5 placed (1 + 4)");
      addStep("Verify: Buy 18 STOP");
      addStep("Verify: Entry 5 filled");
      addStep("Verify: Exit 0 filled");
      addStep("Fill Stop Loss: +10");
      addStep("Verify: Buy 8 unplaced (3 + 5)");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 8 STOP");
      addStep("Verify: Entry 5 filled");
      addStep("Verify: Exit 10 STOP filled");
      addStep("Fill Order: +7");
      addStep("Verify: Buy 6 unplaced (2 + 4)");
      addStep("Verify: Buy 2 placed (1 + 1)");
      addStep("Verify: Buy 8 STOP");
      addStep("Verify: Entry 12 filled");
      addStep("Verify: Exit 10 STOP filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger) {

      // Fallback name, used only when the registry has no primary contract.
      String contractName = "ECL1-";
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contractName = primaryContract.getName();
      }

      // Side is fixed to SELL, so each price ternary below takes its second branch. The entry
      // prices sit above the ask, the stop loss above the bid, and both profitable targets below
      // the bid.
      final Side testSide = Side.SELL;
      final int entryQty = 20;
      final int initialFill = 2;
      final int fillOrderQty = 5;
      final int fillOrderQty2 = 7;
      final int fillStopLossQty = 10;

      final int originalOrderTicks = 100;
      final int replacedOrderTicks = 105;
      final int stopLossTicks = 120;
      final int profitableTicks1 = 100;
      final int profitableTicks2 = 120;

      // The expected values follow one pattern over the 18-lot contingency: stop = 18 − exit
      // fills; unplaced = 18 − max(entry fills, exit fills); placed = entry fills − exit fills,
      // floored at 0. At stage 4: entry 12 and exit 10 give stop 8, unplaced 6 and placed 2.
      final int expectedEntryQty1 = 18;
      final int expectedEntryFilled1 = 0;
      final int expectedExitFilled1 = 0;
      final int expectedPlacedQty1 = 0;
      final int expectedUnplacedQty1 = 18;
      final int expectedStopQty1 = 18;

      final int expectedEntryQty2 = 18;
      final int expectedEntryFilled2 = 5;
      final int expectedExitFilled2 = 0;
      final int expectedPlacedQty2 = 5;
      final int expectedUnplacedQty2 = 13;
      final int expectedStopQty2 = 18;

      final int expectedEntryQty3 = 18;
      final int expectedEntryFilled3 = 5;
      final int expectedExitFilled3 = 10;
      final int expectedPlacedQty3 = 0;
      final int expectedUnplacedQty3 = 8;
      final int expectedStopQty3 = 8;

      final int expectedEntryQty4 = 18;
      final int expectedEntryFilled4 = 12;
      final int expectedExitFilled4 = 10;
      final int expectedPlacedQty4 = 2;
      final int expectedUnplacedQty4 = 6;
      final int expectedStopQty4 = 8;

      if (loadAccount(controller, logger) == null) {
         return;
      }

      Contract contract = loadContract(contractName, controller, logger);
      if (contract == null) {
         return;
      }

      PriceSnapshot prices = loadRange(testSide, contract, controller, logger);
      if (prices == null) {
         return;
      }

      // Example: with an ask of 50.00 and a tick size of 0.01, the sell is priced at 50.00 + 0.01
      // × 100 = 51.00.
      double originalOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * originalOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * originalOrderTicks);

      CVSOrder initialOrder = placeOrder(testSide, entryQty, contract, originalOrderPrice, controller, logger);
      if (initialOrder == null) {
         return;
      }

      // The 2-lot fill comes before the attach, which is why every expected entry quantity is 18
      // rather than 20.
      CVSOrder partiallyFilledOrder = fillOrder(initialOrder, initialFill, controller, logger);
      if (partiallyFilledOrder == null) {
         return;
      }

      // Both prices come from the same snapshot, so the replace moves the order exactly 5 ticks
      // further out (105 versus 100).
      double replacedOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * replacedOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * replacedOrderTicks);

      CVSOrder replacedOrder = replaceOrderPrice(partiallyFilledOrder, replacedOrderPrice, controller, logger);
      if (replacedOrder == null) {
         return;
      }

      // With an ask of 50.00, a bid of 49.99 and a tick of 0.01, the stop is 49.99 + 1.20 = 51.19
      // and the targets are 48.99 and 48.79.
      double stopLossPrice = (testSide == Side.BUY)
              ? prices.getDisplayAsk() - (contract.getTickSize() * stopLossTicks)
              : prices.getDisplayBid() + (contract.getTickSize() * stopLossTicks);
      double profitablePrice1 = (testSide == Side.BUY)
              ? prices.getDisplayAsk() + (contract.getTickSize() * profitableTicks1)
              : prices.getDisplayBid() - (contract.getTickSize() * profitableTicks1);
      double profitablePrice2 = (testSide == Side.BUY)
              ? prices.getDisplayAsk() + (contract.getTickSize() * profitableTicks2)
              : prices.getDisplayBid() - (contract.getTickSize() * profitableTicks2);

      OcoSplitBracketExit descriptor = createStandardDescriptor(
              replacedOrder,
              stopLossPrice,
              profitablePrice1,
              profitablePrice2
      );
      if (descriptor == null) {
         return;
      }

      OrderContingency contingency = attachContingency(descriptor, replacedOrder, controller, logger);
      if (contingency == null) {
         return;
      }

      // Placed and stop are summed into one argument, so this check sees 0 + 18 = 18 rather than
      // each count on its own.
      if (!verifyEntryAndExit(
              contingency,
              expectedEntryQty1,
              expectedEntryFilled1,
              expectedExitFilled1,
              expectedPlacedQty1 + expectedStopQty1,
              expectedUnplacedQty1,
              controller,
              logger)) {
         return;
      }

      // The order returned here, not replacedOrder, is the one that takes the later 7-lot fill.
      CVSOrder updatedWorkingOrder = fillOrder(replacedOrder, fillOrderQty, controller, logger);
      if (updatedWorkingOrder == null) {
         return;
      }

      pause();
      pause();

      if (!verifyEntryAndExit(
              contingency,
              expectedEntryQty2,
              expectedEntryFilled2,
              expectedExitFilled2,
              expectedPlacedQty2 + expectedStopQty2,
              expectedUnplacedQty2,
              controller,
              logger)) {
         return;
      }

      // Filling 10 on the stop loss's first order takes exit fills to 10 while entry fills stay at
      // 5. So placed drops to 0 and stop to 8.
      OrderContingency stopLossContingency = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
      if (stopLossContingency == null) {
         return;
      }

      CVSOrder stopLossOrder = waitForFirstOrder(stopLossContingency, controller, logger);
      if (stopLossOrder == null) {
         return;
      }

      if (fillOrder(stopLossOrder, fillStopLossQty, controller, logger) == null) {
         return;
      }

      pause();

      if (!verifyEntryAndExit(
              contingency,
              expectedEntryQty3,
              expectedEntryFilled3,
              expectedExitFilled3,
              expectedPlacedQty3 + expectedStopQty3,
              expectedUnplacedQty3,
              controller,
              logger)) {
         return;
      }

      // Entry fills go 5 + 7 = 12, which is more than the 10 exited. So 2 become placed, unplaced
      // falls to 18 − 12 = 6, and stop stays at 8.
      if (fillOrder(updatedWorkingOrder, fillOrderQty2, controller, logger) == null) {
         return;
      }

      pause();

      if (!verifyEntryAndExit(
              contingency,
              expectedEntryQty4,
              expectedEntryFilled4,
              expectedExitFilled4,
              expectedPlacedQty4 + expectedStopQty4,
              expectedUnplacedQty4,
              controller,
              logger)) {
         return;
      }

      succeed("passed");
   }
}
