/*
 * Runs a sell-side limit order scenario that saves the attached exit's state, keeps trading, and
 * then loads that state. It places a 20-lot sell, fills 2, replaces its price, attaches a split
 * bracket exit to the remaining 18, and fills 3 on the entry. It takes both profitable orders and
 * the stop loss order, then saves. After the save it fills the entry, both profitable orders and
 * the stop loss, then loads the saved state against the working order. The final check expects the
 * fills made after the save, so it passes only if the loaded contingency reflects them.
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
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

public class SaveLoadReplacedFillScenario extends SplitBracketExitScenario {

   public SaveLoadReplacedFillScenario() {
      // Execute checks only totals; the splits in parentheses and the +2 profitable step are
      // carried out as two 1-lot fills.
      super("LMT - K - attach to replaced partial filled order, then fill order, save, fill order, fill placed, fill stop loss, load");
      addStep("Order: Sell 20 @ASK + 100 ticks");
      addStep("Fill: +2");
      addStep("Replace: @ASK + 105 ticks");
      addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
      addStep("Verify: Buy 18 unplaced (6 + 12)");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 18 STOP");
      addStep("Verify: Entry 0 filled");
      addStep("Verify: Exit 0 filled");
      addStep("Fill Order: +3");
      addStep("Verify: Buy 15 unplaced (5 + 10)");
      addStep("Verify: Buy 3 placed (1 + 2)");
      addStep("Verify: Buy 18 STOP");
      addStep("Verify: Entry 3 filled");
      addStep("Verify: Exit 0 filled");
      addStep("Save");
      addStep("Fill Order: +1");
      addStep("Fill Profitable: +2");
      addStep("Fill Stop Loss: +10");
      addStep("Load");
      addStep("Verify: Buy 6 unplaced (2 + 4)");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 6 STOP");
      addStep("Verify: Entry 4 filled");
      addStep("Verify: Exit 10 STOP filled, (1 + 1) Profitable filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger) {

      // Replaced by the registry's primary contract name when one is set.
      String contractName = "ECL1-";
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contractName = primaryContract.getName();
      }

      // SELL means every price ternary below takes its second branch.
      final Side testSide = Side.SELL;
      final int entryQty = 20;
      final int initialFill = 2;
      final int fillOrderQty = 3;
      final int fillOrderQty2 = 1;
      // One lot goes to each profitable order, so the exit fills total 1 + 1 + 10 = 12.
      final int fillProfitable = 1;
      final int fillProfitable2 = 1;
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
      final int expectedEntryFilled2 = 3;
      final int expectedExitFilled2 = 0;
      final int expectedPlacedQty2 = 3;
      final int expectedUnplacedQty2 = 15;
      final int expectedStopQty2 = 18;

      // The stage 3 values count fills made after the save. Entry is 3 + 1 = 4 and exit is 12, so
      // placed is max(0, 4 − 12) = 0, unplaced is 18 − 12 = 6 and stop is 18 − 12 = 6.
      final int expectedEntryQty3 = 18;
      final int expectedEntryFilled3 = 4;
      final int expectedExitFilled3 = 12;
      final int expectedPlacedQty3 = 0;
      final int expectedUnplacedQty3 = 6;
      final int expectedStopQty3 = 6;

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

      // Filled before the attach, leaving 18 for the contingency.
      CVSOrder partiallyFilledOrder = fillOrder(initialOrder, initialFill, controller, logger);
      if (partiallyFilledOrder == null) {
         return;
      }

      // Taken from the same snapshot as the original price, so the order moves exactly 5 ticks.
      double replacedOrderPrice = (testSide == Side.BUY)
              ? prices.getDisplayBid() - (contract.getTickSize() * replacedOrderTicks)
              : prices.getDisplayAsk() + (contract.getTickSize() * replacedOrderTicks);

      CVSOrder replacedOrder = replaceOrderPrice(partiallyFilledOrder, replacedOrderPrice, controller, logger);
      if (replacedOrder == null) {
         return;
      }

      // With bid 49.99 and tick 0.01 these give a stop of 51.19 and targets of 48.99 and 48.79.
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

      // Placed and stop are checked as one sum, 0 + 18 here.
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

      // The returned order is the one used both for the post-save entry fill and as the order the
      // saved state is loaded against.
      CVSOrder updatedWorkingOrder = fillOrder(replacedOrder, fillOrderQty, controller, logger);
      if (updatedWorkingOrder == null) {
         return;
      }

      pause();
      pause();

      // With 3 entry fills and no exit fills, the expected values are placed 3, unplaced 15, and
      // stop still 18.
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

      // The profitable leg's orders are collected here, before the save, so they can be filled
      // afterwards.
      OrderContingency profitableContingency = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
      if (profitableContingency == null) {
         return;
      }

      ObjectList profitableOrders = waitForPlacedOrders(profitableContingency, controller, logger);
      // The first and last entries of the placed list are used as the top and bottom profitable
      // orders.
      CVSOrder profitableTop = (CVSOrder) profitableOrders.first();
      if (profitableTop == null) {
         // Each early return still releases the list.
         profitableOrders.release();
         return;
      }
      CVSOrder profitableBottom = (CVSOrder) profitableOrders.last();
      if (profitableBottom == null) {
         profitableOrders.release();
         return;
      }
      // On success, the list is released only after both orders have been taken from it.
      profitableOrders.release();

      // The stop loss order is also obtained before the save, since its 10-lot fill happens after
      // it.
      OrderContingency stopLossContingency = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
      if (stopLossContingency == null) {
         return;
      }

      CVSOrder stopLossOrder = waitForFirstOrder(stopLossContingency, controller, logger);
      if (stopLossOrder == null) {
         return;
      }

      // The snapshot is taken at 3 entry fills and 0 exit fills. Every fill below happens after
      // this point.
      XmlNode state = saveContingency(contingency, controller, logger);
      if (state == null) {
         return;
      }

      pause();
      pause();

      // Entry fills go from 3 to 4.
      if (fillOrder(updatedWorkingOrder, fillOrderQty2, controller, logger) == null) {
         return;
      }

      pause();

      // Each profitable order is first passed through replaceTopOrder, and the 1-lot fill goes to
      // the order it returns.
      CVSOrder topProfitableReplacement = replaceTopOrder(profitableTop, controller, logger);
      if (fillOrder(topProfitableReplacement, fillProfitable, controller, logger) == null) {
         return;
      }

      CVSOrder bottomProfitableReplacement = replaceTopOrder(profitableBottom, controller, logger);
      if (fillOrder(bottomProfitableReplacement, fillProfitable2, controller, logger) == null) {
         return;
      }

      pause();

      // The stop loss fill brings total exit fills to 12.
      if (fillOrder(stopLossOrder, fillStopLossQty, controller, logger) == null) {
         return;
      }

      pause();
      pause();

      // The saved state is loaded against the working entry order. The final check runs on the
      // loaded contingency, not the original one.
      OrderContingency loadedContingency = loadContingencyForOrder(state, updatedWorkingOrder, controller, logger);
      if (loadedContingency == null) {
         return;
      }

      pause();

      if (!verifyEntryAndExit(
              loadedContingency,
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
