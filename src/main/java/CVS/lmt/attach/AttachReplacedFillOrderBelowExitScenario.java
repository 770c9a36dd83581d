/*
 * Runs a sell-side limit order scenario. It places a 20-lot sell, fills 2, replaces the price 5
 * ticks further out, and attaches a split bracket exit sized to the remaining 18. It then fills
 * the entry, fills the stop loss, and fills the entry once more, verifying the contingency after
 * each fill. Every inherited helper signals failure by null or false, and execute stops there, so
 * succeed runs only after all stages pass. Here the final entry fill leaves entry fills at 8,
 * below the 10 exited, so nothing new is placed.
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

public class AttachReplacedFillOrderBelowExitScenario extends SplitBracketExitScenario {

   public AttachReplacedFillOrderBelowExitScenario() {
      // Execute checks only the totals named in these steps, not the splits in parentheses.
      super("LMT - I - attach to replaced partial filled order, then fill order, fill stop loss > placed, fill order < filled exit");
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
      addStep("Fill Order: +3");
      addStep("Verify: Buy 8 unplaced (3 + 5)");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 8 STOP");
      addStep("Verify: Entry 8 filled");
      addStep("Verify: Exit 10 STOP filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger) {

      // Used unless OrderSlotRegistry supplies a primary contract, whose name then takes its
      // place.
      String contractName = "ECL1-";
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contractName = primaryContract.getName();
      }

      // Because the side is SELL, every ternary below uses its second branch, pricing off the ask
      // for the entry and off the bid for the exits.
      final Side testSide = Side.SELL;
      final int entryQty = 20;
      final int initialFill = 2;
      final int fillOrderQty = 5;
      // The only quantity that differs from the fill-order-above-exit variant is this one: 3
      // instead of 7. It keeps total entry fills (5 + 3 = 8) under the 10 stop-loss fill.
      final int fillOrderQty2 = 3;
      final int fillStopLossQty = 10;

      final int originalOrderTicks = 100;
      final int replacedOrderTicks = 105;
      final int stopLossTicks = 120;
      final int profitableTicks1 = 100;
      final int profitableTicks2 = 120;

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

      // Placed = max(0, entry fills − exit fills) = max(0, 8 − 10) = 0. Unplaced = 18 − max(8, 10)
      // = 8. Both are unchanged from stage 3 even though the entry filled 3 more.
      final int expectedEntryQty4 = 18;
      final int expectedEntryFilled4 = 8;
      final int expectedExitFilled4 = 10;
      final int expectedPlacedQty4 = 0;
      final int expectedUnplacedQty4 = 8;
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

      // Example: ask 50.00 and tick 0.01 give 50.00 + 1.00 = 51.00 for the first sell.
      double originalOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * originalOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * originalOrderTicks);

      CVSOrder initialOrder = placeOrder(testSide, entryQty, contract, originalOrderPrice, controller, logger);
      if (initialOrder == null) {
         return;
      }

      // Filled before the exit exists, so the contingency covers 18 (20 − 2), matching every
      // expectedEntryQty.
      CVSOrder partiallyFilledOrder = fillOrder(initialOrder, initialFill, controller, logger);
      if (partiallyFilledOrder == null) {
         return;
      }

      double replacedOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * replacedOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * replacedOrderTicks);

      // The exit is attached to this replaced order, and fills after the attach go to it or to the
      // order its first fill returns.
      CVSOrder replacedOrder = replaceOrderPrice(partiallyFilledOrder, replacedOrderPrice, controller, logger);
      if (replacedOrder == null) {
         return;
      }

      // Stop and targets use the same snapshot as the entry prices. With bid 49.99 and tick 0.01:
      // stop 51.19, targets 48.99 and 48.79.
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

      // The fifth argument adds placed and stop into one total, 0 + 18 = 18 at this stage.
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

      // Kept so that the 3-lot fill later goes through the order this fill returns.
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

      // Taking the stop loss leg's first order and filling 10 of it makes exit fills 10 against
      // entry fills of 5. This drops placed to 0, unplaced to 8 and stop to 8.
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

      // Entry fills rise to 8, which is still below the 10 exited. So the expected counts other
      // than entry filled stay as they were.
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
