/*
 * Runs one scripted check of a split bracket exit attached to an entry order that has been both
 * partly filled and repriced. The constructor only records the planned steps and expected results
 * through appendLog. execute performs those steps through helpers inherited from
 * SplitBracketExitScenario. It places and fills a sell entry, attaches a stop loss plus two
 * profitable levels, and verifies the top-level contingency three times: after the attach, after a
 * second entry fill, and after a disconnect during which the entry, both profitable exits and the
 * stop loss are filled. Any helper returning null or false ends execute early, so succeed is
 * reached only after every check passes.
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
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.collections.ObjectList;

/**
 * The class adds no fields; every value lives in locals of execute, and the order, fill,
 * connection and verification helpers all come from the base class.
 */
public class ReplacedPartialFillScenarioL extends SplitBracketExitScenario {
   public ReplacedPartialFillScenarioL() {
      // The title goes to the base class; the appendLog lines that follow describe the plan in
      // words and are not read back by execute.
      super("LMT - L - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, fill stop loss, reconnect");
      appendLog("Order: Sell 20 @ASK + 100 ticks");
      appendLog("Fill: +2");
      appendLog("Replace: @ASK + 105 ticks");
      appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
      appendLog("Verify: Buy 18 unplaced (6 + 12)");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 18 STOP");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill Order: +3");
      appendLog("Verify: Buy 15 unplaced (5 + 10)");
      appendLog("Verify: Buy 3 placed (1 + 2)");
      appendLog("Verify: Buy 18 STOP");
      appendLog("Verify: Entry 3 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Disconnect");
      appendLog("Fill Order: +1");
      appendLog("Fill Profitable: +2");
      appendLog("Fill Stop Loss: +10");
      appendLog("Reconnect");
      appendLog("Verify: Buy 6 unplaced (2 + 4)");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 6 STOP");
      appendLog("Verify: Entry 4 filled");
      appendLog("Verify: Exit 10 STOP filled, (1 + 1) Profitable filled");
   }

   @Override
   protected void execute(ContingencyController contingencyController, TestLogger testLogger) {
      // exitOrder is the contract name passed to loadContract; it keeps the fixed default unless
      // the registry has a primary contract, whose name then replaces it.
      String exitOrder = "ECL1-";
      Contract contract = OrderSlotRegistry.getInstance().getPrimary();
      if (contract != null) exitOrder = contract.getName();

      Side side = Side.SELL;     // entry side; the price expressions handle BUY and SELL

      final int count = 20;      // order quantity
      final int firstFill = 2;
      final int secondFill = 3;
      final int thirdFill = 1;
      final int profitableFill1 = 1;
      final int profitableFill2 = 1;
      final int stopLossFill = 10;
      final int offset = 100;    // number of ticks above/below best ask/bid
      final int offsetRep = 105; // number of ticks above/below best ask/bid
      final int stopOffset = 120; // number of ticks above/below best ask/bid
      final int profitOffset1 = 100; // number of ticks above/below best ask/bid
      final int profitOffset2 = 120; // number of ticks above/below best ask/bid
      // Expected values for each verifyEntryAndExit call, grouped by checkpoint; with count 20 and
      // firstFill 2, many of them come to 18, the quantity still open when the bracket is
      // attached.
      final int initialSplitStop = 18;
      final int initialSplitEntry = 0;
      final int initialSplitExit = 0;
      final int initialSplitPlaced = 0;
      final int initialSplitUnplaced = count - firstFill;
      final int initialSplitFirstOrder = count - firstFill;
      final int secondSplitStop = count - firstFill;
      final int secondSplitEntry = secondFill;
      final int secondSplitExit = 0;
      final int secondSplitPlaced = secondFill;
      // After the second entry fill of 3 the unplaced quantity is 20 - 2 - 3 = 15.
      final int secondSplitUnplaced = count - firstFill - secondFill;
      final int secondSplitFirstOrder = count - firstFill;
      final int thirdSplitStop = count - firstFill;
      // Third checkpoint: entry 3 + 1 = 4 and exit 10 + 1 + 1 = 12; placed, unplaced and
      // first-order are fixed numbers rather than derived ones.
      final int thirdSplitEntry = secondFill + thirdFill;
      final int thirdSplitExit = stopLossFill + profitableFill1 + profitableFill2;
      final int thirdSplitPlaced = 0;
      final int thirdSplitUnplaced = 6;
      final int thirdSplitFirstOrder = 6;

      if (loadAccount(contingencyController, testLogger) == null) return;
      Contract c = loadContract(exitOrder, contingencyController, testLogger);
      if (c == null) return;
      PriceSnapshot priceSnapshot = loadRange(side, c, contingencyController, testLogger);
      if (priceSnapshot == null) return;
      // For SELL the else branch applies and the entry sits offset ticks above the displayed ask;
      // e.g. ask 50.00 with tick size 0.25 gives 50.00 + 0.25 * 100 = 75.00.
      CVSOrder o = placeOrder(
       side, count, c, side == Side.BUY ? priceSnapshot.getDisplayBid() - c.getTickSize() * offset : priceSnapshot.getDisplayAsk() + c.getTickSize() * offset,
       contingencyController, testLogger);
      if (o == null) return;
      // The partial fill of 2 happens before the replace, so the bracket is attached to an order
      // that is both replaced and partly filled.
      o = fillOrder(o, firstFill, contingencyController, testLogger);
      if (o == null) return;
      // The new price uses 105 ticks; with the same example numbers it moves from 75.00 to 76.25.
      // The returned order replaces o for every later step.
      o = replaceOrderPrice(
       o, side == Side.BUY ? priceSnapshot.getDisplayBid() - c.getTickSize() * offsetRep : priceSnapshot.getDisplayAsk() + c.getTickSize() * offsetRep,
       contingencyController, testLogger);
      if (o == null) return;
      // Exit prices use the bid for a SELL entry: stop 120 ticks above, profitable levels 100 and
      // 120 ticks below; e.g. bid 49.75 with tick size 0.25 gives stop 79.75 and targets 24.75 and
      // 19.75.
      OcoSplitBracketExit descriptor = createStandardDescriptor(
       o, side == Side.BUY ? priceSnapshot.getDisplayAsk() - c.getTickSize() * stopOffset : priceSnapshot.getDisplayBid() + c.getTickSize() * stopOffset,
       side == Side.BUY ? priceSnapshot.getDisplayAsk() + c.getTickSize() * profitOffset1 : priceSnapshot.getDisplayBid() - c.getTickSize() * profitOffset1,
       side == Side.BUY ? priceSnapshot.getDisplayAsk() + c.getTickSize() * profitOffset2 : priceSnapshot.getDisplayBid() - c.getTickSize() * profitOffset2);
      if (descriptor == null) return;
      // The contingency returned here is the top-level one that every verifyEntryAndExit call in
      // this method checks.
      OrderContingency chartRefresher = attachContingency(descriptor, o, contingencyController, testLogger);
      if (chartRefresher == null) return;
      // The fourth argument adds placed and first-order quantities, here 0 + 18 = 18; the unplaced
      // quantity expected is 18.
      if (!verifyEntryAndExit(
          chartRefresher, initialSplitStop, initialSplitEntry, initialSplitExit, initialSplitPlaced + initialSplitFirstOrder, initialSplitUnplaced,
             contingencyController, testLogger)) return;

      o = fillOrder(o, secondFill, contingencyController, testLogger);
      if (o == null) return;
      // Two pauses come between the second fill and the check, so the verification does not run
      // straight after the fill.
      pause();
      pause();
      // Expected: stop 18, entry 3, exit 0, placed plus first-order 3 + 18 = 21, unplaced 15.
      if (!verifyEntryAndExit(
          chartRefresher, secondSplitStop, secondSplitEntry, secondSplitExit, secondSplitPlaced + secondSplitFirstOrder, secondSplitUnplaced,
             contingencyController, testLogger)) return;
      // The top-level contingency is kept because chartRefresher is reused for members; the
      // stop-loss lookup and the final check both need the parent, not the profitable member.
      OrderContingency prevChartRefresher = chartRefresher;
      chartRefresher = fetchMember(chartRefresher, OrderType.SPLIT_PROFITABLE_EXIT, contingencyController, testLogger);
      if (chartRefresher == null) return;
      // The first and last entries of the placed list are taken as the two profitable exit orders
      // filled later.
      ObjectList profitableExitOrders = waitForPlacedOrders(chartRefresher, contingencyController, testLogger);

      CVSOrder profitOrder1 = (CVSOrder) profitableExitOrders.first();
      if (profitOrder1 == null) return;
      CVSOrder profitOrder2 = (CVSOrder) profitableExitOrders.last();
      if (profitOrder2 == null) return;

      // The list is released once both orders are taken out; the two orders stay referenced by the
      // locals.
      profitableExitOrders.release();

      chartRefresher = fetchMember(prevChartRefresher, OrderType.STOP_LOSS_EXIT, contingencyController, testLogger);
      if (chartRefresher == null) return;
      CVSOrder stopLossOrder = waitForFirstOrder(chartRefresher, contingencyController, testLogger);
      if (stopLossOrder == null) return;
      // From here the connection is down, so every failure branch below calls reconnect before
      // returning.
      if (!disconnect(contingencyController, testLogger)) return;
      pause();
      pause();
      // parentOrder keeps the entry order after its third fill of 1, apart from o, which the exit
      // fills below overwrite.
      CVSOrder parentOrder = fillOrder(o, thirdFill, contingencyController, testLogger);
      if (parentOrder == null) {
         reconnect(contingencyController, testLogger);
         return;
      }
      pause();
      // Each profitable exit goes through replaceTopOrder, and the order it returns is filled by
      // 1, giving 1 + 1 = 2 profitable fills while disconnected.
      o = fillOrder(replaceTopOrder(profitOrder1, contingencyController, testLogger), profitableFill1, contingencyController, testLogger);
      if (o == null) {
         reconnect(contingencyController, testLogger);
         return;
      }
      o = fillOrder(replaceTopOrder(profitOrder2, contingencyController, testLogger), profitableFill2, contingencyController, testLogger);
      if (o == null) {
         reconnect(contingencyController, testLogger);
         return;
      }
      pause();
      // Filling the stop loss by 10 while disconnected brings exit fills to 10 + 1 + 1 = 12.
      o = fillOrder(stopLossOrder, stopLossFill, contingencyController, testLogger);
      if (o == null) {
         reconnect(contingencyController, testLogger);
         return;
      }
      pause();
      pause();
      if (!reconnect(contingencyController, testLogger)) return;
      pause();
      pause();

      // Checked on the parent contingency: stop 18, entry 4, exit 12, placed plus first-order 0 +
      // 6 = 6, unplaced 6.
      if (!verifyEntryAndExit(
          prevChartRefresher, thirdSplitStop, thirdSplitEntry, thirdSplitExit, thirdSplitPlaced + thirdSplitFirstOrder, thirdSplitUnplaced,
             contingencyController, testLogger)) return;
      succeed("passed");
   }
}
