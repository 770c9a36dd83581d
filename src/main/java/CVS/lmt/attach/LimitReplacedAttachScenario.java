/*
 * Runs the same attach check as the partial-fill limit scenario, but after the 2-lot fill and
 * before attaching it moves the resting sell limit from ask + 100 to ask + 105 ticks. The replaced
 * order, not the original, is passed to createStandardDescriptor and attachContingency. The
 * bracket offsets are therefore measured from the new price, and the bracket binds to the order
 * returned by the replace. A null result from any helper stops the run without reporting success.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class LimitReplacedAttachScenario extends SplitBracketExitScenario {
   public LimitReplacedAttachScenario() {
      super("LMT - B - attach to replaced partial filled order");

      addStep("Order: Sell 20 @ASK + 100 ticks");
      addStep("Fill: +2");
      addStep("Replace: @ASK + 105 ticks");
      addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
      addStep("Verify: Buy 18 unplaced (6 + 12)");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 18 STOP");
      addStep("Verify: Entry 0 filled");
      addStep("Verify: Exit 0 filled");
   }

   @Override
   protected void execute(ContingencyController controller,
                          TestLogger testLogger) {

      CVSOrder order,
               orderFilled,
               orderReplaced
         ;
      OcoSplitBracketExit ocoSplitBracketExit;
      OrderContingency contingency;
      // This contract name is used when the registry has no primary contract.
      String contract = "ECL1-";
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contract = primaryContract.getName();
      }
      Contract intrument;
      PriceSnapshot prices;
      Side buySell = Side.SELL;
      // replaceOffset is the new distance in ticks from the ask. entryQty 18 is the 20 lots left
      // after the 2-lot fill, and the exit split and stop quantities are summed for
      // verifyEntryAndExit.
      int startQty = 20,
         fillQty1 = 2,
         bracketOffset = 100,
         replaceOffset = 105,
         stopOffset = 120,
         profitPrice1 = 100,
         profitPrice2 = 120,
         entryQty = 18,
         entryFilledQty = 0,
         exitFilledQty = 0,
         exitSplitQty = 0,
         exitUnplacedQty = 18,
         exitStopQty = 18;

      // The steps must run in this order, each feeding the next its prices or order: account,
      // contract, price range, place, fill, replace, build, attach, verify. With a one-tick spread
      // the replaced entry sits at bid + 106 ticks, so the stop at bid + 120 gives an offset of
      // 14, and the targets at bid - 100 and bid - 120 give offsets of 206 and 226.
      if (loadAccount(controller, testLogger) == null) {
         return;
      } else if ((intrument = loadContract(contract, controller, testLogger)) == null) {
         return;
      } else if ((prices = loadRange(buySell, intrument, controller, testLogger)) == null) {
         return;
      } else if ((order = placeOrder(
         buySell, startQty, intrument,
         buySell == Side.BUY
            ? prices.getDisplayBid() - intrument.getTickSize() * bracketOffset
            : prices.getDisplayAsk() + intrument.getTickSize() * bracketOffset,
         controller, testLogger)) == null) {
         return;
      } else if ((orderFilled = fillOrder(order, fillQty1, controller, testLogger)) == null) {
         return;
      } else if ((orderReplaced = replaceOrderPrice(
         orderFilled,
         buySell == Side.BUY
            ? prices.getDisplayBid() -
            intrument.getTickSize() * replaceOffset
            : prices.getDisplayAsk() +
            intrument.getTickSize() * replaceOffset,
            controller, testLogger)) == null) {
         return;
      } else if ((ocoSplitBracketExit = createStandardDescriptor(
              orderReplaced,
              buySell == Side.BUY
                 ? prices.getDisplayAsk() -
                 intrument.getTickSize() * stopOffset
                 : prices.getDisplayBid() +
                 intrument.getTickSize() * stopOffset,
              buySell == Side.BUY
                 ? prices.getDisplayAsk() +
                 intrument.getTickSize() * profitPrice1
                 : prices.getDisplayBid() -
                 intrument.getTickSize() * profitPrice1,
              buySell == Side.BUY
                 ? prices.getDisplayAsk() +
                 intrument.getTickSize() * profitPrice2
                 : prices.getDisplayBid() -
                 intrument.getTickSize() * profitPrice2)) == null) {
         return;
      } else if ((contingency = attachContingency(ocoSplitBracketExit, orderReplaced, controller, testLogger)) == null) {
         return;
      } else if (!verifyEntryAndExit(contingency, entryQty, entryFilledQty, exitFilledQty,
         exitSplitQty + exitStopQty, exitUnplacedQty, controller, testLogger)) {
         return;
      }

      // Reached only when every helper returned a result and the verification held.
      succeed("passed");
   }
}
