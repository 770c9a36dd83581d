/*
 * Runs a stop-loss contingency scenario that fills orders while the session is disconnected. A
 * 20-lot SELL STOP entry is partly filled, repriced and given a BUY STOP exit, and a fill of 3
 * gets 3 exit lots placed. Then the session disconnects, one entry lot and three exit lots are
 * filled, and the session reconnects. The same contingency is checked, then checked again after
 * one more entry fill. Null or false from any helper ends execute without succeed, after a
 * reconnect attempt if the session is disconnected at that point.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.StopLossExitDescriptor;

public class StopScenarioF extends StopLossScenario
{
   public StopScenarioF()
   {
      super("STOP - F - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, fill order");

      addStep("Order: Sell 20 @BID - 50 ticks");
      addStep("Fill Order: +2");
      addStep("Replace: @BID - 30 ticks");
      addStep("Attach: @ASK + 20 ticks");
      addStep("Verify: Buy 18 STOP unplaced");
      addStep("Verify: Buy 0 STOP placed");
      addStep("Verify: Entry 0 / 18 filled");
      addStep("Verify: Exit 0 / 18 filled");
      addStep("Fill Order: +3");
      addStep("Verify: Buy 15 STOP unplaced");
      addStep("Verify: Buy 3 STOP placed");
      addStep("Verify: Entry 3 / 18 filled");
      addStep("Verify: Exit 0 / 18 filled");
      addStep("Disconnect");
      addStep("Fill Order: +1");
      addStep("Fill Placed: +3");
      addStep("Reconnect");
      addStep("Verify: Buy 14 STOP unplaced");
      addStep("Verify: Buy 1 STOP placed");
      addStep("Verify: Entry 4 / 18 filled");
      addStep("Verify: Exit 3 / 18 filled");
      addStep("Fill Order: +2");
      addStep("Verify: Buy 12 STOP unplaced");
      addStep("Verify: Buy 3 STOP placed");
      addStep("Verify: Entry 6 / 18 filled");
      addStep("Verify: Exit 3 / 18 filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      // This literal contract name is used only when the registry has no primary contract.
      String contractName = "ECL1-";
      Contract primary = OrderSlotRegistry.getInstance().getPrimary();

      if(primary != null)
         contractName = primary.getName();

      final Side side = Side.SELL;
      final int orderQty = 20;
      final int fillQty1 = 2;
      final int fillQty2 = 3;
      final int fillQty3 = 1;
      final int fillQty4 = 3;
      final int fillQty5 = 2;
      final int entryTicks1 = 50;
      final int replaceEntryTicks = 30;
      final int exitTicks1 = 20;
      final int verify1EntryTotal = 18;
      final int verify1EntryFilled = 0;
      final int verify1ExitFilled = 0;
      final int verify1PlacedQty = 0;
      final int verify1UnplacedQty = 18;
      final int verify2EntryTotal = 18;
      final int verify2EntryFilled = 3;
      final int verify2ExitFilled = 0;
      final int verify2PlacedQty = 3;
      final int verify2UnplacedQty = 15;
      // Set 3 covers both fills made while disconnected: entry 3 + 1 = 4, exit 3, placed 4 - 3 = 1
      // and unplaced 18 - 4 = 14. Set 4 adds the fill of 2: entry 6, placed 1 + 2 = 3 and unplaced
      // 12, while exit stays 3.
      final int verify3EntryTotal = 18;
      final int verify3EntryFilled = 4;
      final int verify3ExitFilled = 3;
      final int verify3PlacedQty = 1;
      final int verify3UnplacedQty = 14;
      final int verify4EntryTotal = 18;
      final int verify4EntryFilled = 6;
      final int verify4ExitFilled = 3;
      final int verify4PlacedQty = 3;
      final int verify4UnplacedQty = 12;

      if(loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);

      if(contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);

      if(snapshot == null)
         return;

      // Side is fixed to SELL, so the entry is the bid minus 50 ticks and the exit, further down,
      // is the ask plus 20 ticks.
      double entryPrice = side == Side.BUY
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * entryTicks1)
            : snapshot.getDisplayBid() - (contract.getTickSize() * entryTicks1);

      CVSOrder filledOrder = placeOrder(side, orderQty, contract, entryPrice, CVS.order.OrderType.STOP, controller, logger);

      if(filledOrder == null)
         return;

      CVSOrder waitingOrder = fillOrder(filledOrder, fillQty1, controller, logger);

      if(waitingOrder == null)
         return;

      double replaceEntryPrice = side == Side.BUY
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * replaceEntryTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * replaceEntryTicks);

      CVSOrder replacedOrder = replaceOrderPrice(waitingOrder, replaceEntryPrice, controller, logger);

      if(replacedOrder == null)
         return;

      double exitPrice = side == Side.BUY
            ? snapshot.getDisplayBid() - (contract.getTickSize() * exitTicks1)
            : snapshot.getDisplayAsk() + (contract.getTickSize() * exitTicks1);

      StopLossExitDescriptor exitDescriptor = createStopDescriptor(replacedOrder, exitPrice);

      if(exitDescriptor == null)
         return;

      OrderContingency contingency = attachContingency(exitDescriptor, replacedOrder, controller, logger);

      if(contingency == null)
         return;

      if(!verifyEntryAndExit(contingency, verify1EntryTotal, verify1EntryFilled, verify1ExitFilled,
            verify1PlacedQty, verify1UnplacedQty, controller, logger))
         return;

      CVSOrder waitingOrder2 = fillOrder(replacedOrder, fillQty2, controller, logger);

      if(waitingOrder2 == null)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify2EntryTotal, verify2EntryFilled, verify2ExitFilled,
            verify2PlacedQty, verify2UnplacedQty, controller, logger))
         return;

      // This keeps the exit order placed after the fill of 3, so it can be filled during the
      // disconnect.
      CVSOrder filledOrder2 = waitForFirstOrder(contingency, controller, logger);

      if(filledOrder2 == null)
         return;

      // If the disconnect fails, the run ends here without a reconnect.
      if(!disconnect(controller, logger))
         return;

      pause();

      CVSOrder waitingOrder3 = fillOrder(waitingOrder2, fillQty3, controller, logger);

      // From here until the reconnect, every early return calls reconnect first, so a failed fill
      // does not end the run disconnected. The result of that reconnect is not checked on these
      // paths.
      if(waitingOrder3 == null)
      {
         reconnect(controller, logger);
         return;
      }

      pause();

      // The exit fill goes through the order returned by replaceTopOrder for filledOrder2. Its 3
      // lots equal the whole quantity placed before the disconnect.
      if(fillOrder(replaceTopOrder(filledOrder2, controller, logger), fillQty4, controller, logger) == null)
      {
         reconnect(controller, logger);
         return;
      }

      pause();

      // A failed reconnect ends the run, so the checks below only run once the session is back.
      if(!reconnect(controller, logger))
         return;

      // The contingency object from before the disconnect is expected to count both fills made
      // while the session was down.
      if(!verifyEntryAndExit(contingency, verify3EntryTotal, verify3EntryFilled, verify3ExitFilled,
            verify3PlacedQty, verify3UnplacedQty, controller, logger))
         return;

      // waitingOrder3 is the entry order returned by the fill made during the disconnect.
      if(fillOrder(waitingOrder3, fillQty5, controller, logger) == null)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify4EntryTotal, verify4EntryFilled, verify4ExitFilled,
            verify4PlacedQty, verify4UnplacedQty, controller, logger))
         return;

      succeed("passed");
   }
}
