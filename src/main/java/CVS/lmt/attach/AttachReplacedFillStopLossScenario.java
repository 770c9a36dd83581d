/*
 * Runs a sell-side limit order scenario that stops after the first stop-loss fill. It places a
 * 20-lot sell, fills 2, replaces its price, attaches a split bracket exit to the replaced order,
 * fills 5 on the entry and 10 on the stop loss. It verifies the contingency's counts after the
 * attach and after each fill. Prices are all derived from one snapshot, offset by multiples of the
 * contract tick size.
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

public class AttachReplacedFillStopLossScenario extends SplitBracketExitScenario {

   public AttachReplacedFillStopLossScenario() {
      // Execute verifies the totals in these steps; the per-leg splits in parentheses are not
      // passed to it.
      super("LMT - H - attach to replaced partial filled order, then fill order, fill stop loss > placed");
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
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger) {

      // Replaced by the primary contract's name when the registry has one.
      String contractName = "ECL1-";
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contractName = primaryContract.getName();
      }

      // SELL makes each price ternary take its second branch: the entry goes above the ask, the
      // stop above the bid, and the targets below the bid.
      final Side testSide = Side.SELL;
      final int entryQty = 20;
      final int initialFill = 2;
      final int fillOrderQty = 5;
      final int fillStopLossQty = 10;

      final int originalOrderTicks = 100;
      final int replacedOrderTicks = 105;
      final int stopLossTicks = 120;
      final int profitableTicks1 = 100;
      final int profitableTicks2 = 120;

      // The expected values over the 18-lot contingency follow this pattern: stop = 18 − exit
      // fills; unplaced = 18 − max(entry, exit fills); placed = max(0, entry − exit fills). Stage
      // 2: 5 entry, 0 exit give placed 5, unplaced 13, stop 18.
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

      // Each helper returns null or false on failure and the scenario returns early, so
      // succeed("passed") is reached only when every step succeeded.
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

      // Example: ask 50.00 and tick 0.01 price the sell at 51.00.
      double originalOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * originalOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * originalOrderTicks);

      CVSOrder initialOrder = placeOrder(testSide, entryQty, contract, originalOrderPrice, controller, logger);
      if (initialOrder == null) {
         return;
      }

      // The 2 filled here are outside the later contingency, so its entry quantity is 18.
      CVSOrder partiallyFilledOrder = fillOrder(initialOrder, initialFill, controller, logger);
      if (partiallyFilledOrder == null) {
         return;
      }

      // This uses the same snapshot as the first price, so the replace shifts the order by exactly
      // 5 ticks.
      double replacedOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * replacedOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * replacedOrderTicks);

      CVSOrder replacedOrder = replaceOrderPrice(partiallyFilledOrder, replacedOrderPrice, controller, logger);
      if (replacedOrder == null) {
         return;
      }

      // With bid 49.99 and tick 0.01 these come to a stop at 51.19 and targets at 48.99 and 48.79.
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

      // Placed and stop are passed as one sum, here 0 + 18.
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

      // The entry fill goes to the order the exit was attached to. At the next check, placed plus
      // stop is expected to be 5 + 18 = 23.
      if (fillOrder(replacedOrder, fillOrderQty, controller, logger) == null) {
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

      // The stop loss leg is found inside the attached contingency, and its first order receives
      // the 10-lot fill.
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

      // After the stop fill, exit fills (10) exceed entry fills (5), so placed is 0 and unplaced
      // and stop are both 18 − 10 = 8.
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

      succeed("passed");
   }
}
