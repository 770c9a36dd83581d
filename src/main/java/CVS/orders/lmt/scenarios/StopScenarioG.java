/*
 * Runs a stop-loss contingency scenario that cuts the working quantity of a partly filled entry
 * order. A 20-lot SELL STOP entry is partly filled, repriced and given a BUY STOP exit. An entry
 * fill and an exit fill follow, each checked. Then the remaining entry quantity is replaced, and
 * the check expects the total and unplaced counts to shrink while the filled and placed counts
 * stay as they were. Null or false from any helper ends execute without succeed.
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

public class StopScenarioG extends StopLossScenario
{
   public StopScenarioG()
   {
      super("STOP - G - attach to replaced partial filled order, then fill order, fill placed, replace order quantity");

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
      addStep("Fill Placed: +2");
      addStep("Verify: Buy 15 STOP unplaced");
      addStep("Verify: Buy 1 STOP placed");
      addStep("Verify: Entry 3 / 18 filled");
      addStep("Verify: Exit 2 / 18 filled");
      addStep("Replace: 10 / 15 instead of 15 / 20");
      addStep("Verify: Buy 10 unplaced");
      addStep("Verify: Buy 1 placed");
      addStep("Verify: Entry 3 filled");
      addStep("Verify: Exit 2 filled");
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
      final int placedFillQty = 2;
      // replacedPlacedQty is the new quantity for the working entry order, not an exit quantity:
      // its 20 - 2 - 3 = 15 open lots become 10.
      final int replacedPlacedQty = 10;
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
      final int verify3EntryTotal = 18;
      final int verify3EntryFilled = 3;
      final int verify3ExitFilled = 2;
      final int verify3PlacedQty = 1;
      final int verify3UnplacedQty = 15;
      // The total drops from 18 to 13, which is 3 filled plus 10 working. Unplaced is 13 - 3 = 10,
      // and placed 1 and exit filled 2 carry over unchanged.
      final int verify4EntryTotal = 13;
      final int verify4EntryFilled = 3;
      final int verify4ExitFilled = 2;
      final int verify4PlacedQty = 1;
      final int verify4UnplacedQty = 10;

      if(loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);

      if(contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);

      if(snapshot == null)
         return;

      // Side is fixed to SELL, so the entry is the bid minus 50 ticks, then the bid minus 30 ticks
      // after the reprice.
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

      // fillPlacedOrders returns the number of lots it filled, and any count other than 2 ends the
      // run.
      if(fillPlacedOrders(contingency, placedFillQty, controller, logger) != placedFillQty)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify3EntryTotal, verify3EntryFilled, verify3ExitFilled,
            verify3PlacedQty, verify3UnplacedQty, controller, logger))
         return;

      // The quantity replace targets waitingOrder2, the entry order returned by the fill of 3. A
      // null result ends the run before the final check.
      if(replaceOrderQty(waitingOrder2, replacedPlacedQty, controller, logger) == null)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify4EntryTotal, verify4EntryFilled, verify4ExitFilled,
            verify4PlacedQty, verify4UnplacedQty, controller, logger))
         return;

      succeed("passed");
   }
}
