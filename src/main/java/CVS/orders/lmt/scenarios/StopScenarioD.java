/*
 * Runs a stop-loss contingency scenario against a live order session. It places a 20-lot SELL STOP
 * entry, fills 2 lots, reprices the entry and attaches a BUY STOP exit to it. It then alternates
 * entry fills and exit fills, checking the contingency's counts after each one. Each helper's
 * returned order or contingency feeds the next call. Any null or false result ends execute early
 * without calling succeed, so success is reported only after all five checks pass.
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

public class StopScenarioD extends StopLossScenario
{
   public StopScenarioD()
   {
      // Each step text restates an action or expected count that execute performs, and its numbers
      // mirror the verifyN constants, so a change to one should be copied to the other.
      super("STOP - D - attach to replaced partial filled order, then fill order and placed two times");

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
      addStep("Fill Order: +2");
      addStep("Verify: Buy 13 STOP unplaced");
      addStep("Verify: Buy 3 STOP placed");
      addStep("Verify: Entry 5 / 18 filled");
      addStep("Verify: Exit 2 / 18 filled");
      addStep("Fill Placed: +3");
      addStep("Verify: Buy 13 STOP unplaced");
      addStep("Verify: Buy 0 STOP placed");
      addStep("Verify: Entry 5 / 18 filled");
      addStep("Verify: Exit 5 / 18 filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      // This literal contract name is used only when the registry has no primary contract.
      String contractName = "ECL1-";
      Contract primary = OrderSlotRegistry.getInstance().getPrimary();

      if(primary != null)
         contractName = primary.getName();

      // Side drives every price formula below. With SELL only the bid-minus entry and ask-plus
      // exit branches run; BUY would put the entry above the ask and the exit below the bid.
      final Side side = Side.SELL;
      final int orderQty = 20;
      final int fillQty1 = 2;
      final int fillQty2 = 3;
      final int placedFillQty1 = 2;
      final int fillQty3 = 2;
      final int placedFillQty2 = 3;
      final int entryTicks1 = 50;
      final int replaceEntryTicks = 30;
      final int exitTicks1 = 20;
      // Every expected set keeps two rules: placed plus exit filled equals entry filled, and
      // unplaced plus placed plus exit filled equals 18. For example, set 3 gives 1 + 2 = 3 and 15
      // + 1 + 2 = 18. The total is 18 because 2 of the 20 lots fill before the attach.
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
      final int verify4EntryTotal = 18;
      final int verify4EntryFilled = 5;
      final int verify4ExitFilled = 2;
      final int verify4PlacedQty = 3;
      final int verify4UnplacedQty = 13;
      final int verify5EntryTotal = 18;
      final int verify5EntryFilled = 5;
      final int verify5ExitFilled = 5;
      final int verify5PlacedQty = 0;
      final int verify5UnplacedQty = 13;

      // A null from any loader ends the run before later steps can use a missing account, contract
      // or snapshot.
      if(loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);

      if(contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);

      if(snapshot == null)
         return;

      // With a bid of 70.00 and a tick of 0.01, the SELL entry is 70.00 - 50 × 0.01 = 69.50.
      double entryPrice = side == Side.BUY
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * entryTicks1)
            : snapshot.getDisplayBid() - (contract.getTickSize() * entryTicks1);

      CVSOrder filledOrder = placeOrder(side, orderQty, contract, entryPrice, CVS.order.OrderType.STOP, controller, logger);

      if(filledOrder == null)
         return;

      // Later steps act on the order that fillOrder returns, not on the one first placed.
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

      // This check runs straight after the attach with no pause, and it expects nothing placed
      // because no entry fill has happened since the attach.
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

      // fillPlacedOrders returns the number of lots it filled, and any count other than the 2
      // requested ends the run.
      if(fillPlacedOrders(contingency, placedFillQty1, controller, logger) != placedFillQty1)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify3EntryTotal, verify3EntryFilled, verify3ExitFilled,
            verify3PlacedQty, verify3UnplacedQty, controller, logger))
         return;

      // waitingOrder2 is the entry order returned by the previous entry fill. Filling 2 more lots
      // raises placed from 1 to 3.
      if(fillOrder(waitingOrder2, fillQty3, controller, logger) == null)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify4EntryTotal, verify4EntryFilled, verify4ExitFilled,
            verify4PlacedQty, verify4UnplacedQty, controller, logger))
         return;

      // Across exit fills the expected unplaced count does not change. Here it stays at 13, while
      // all 3 placed lots move to exit filled.
      if(fillPlacedOrders(contingency, placedFillQty2, controller, logger) != placedFillQty2)
         return;

      pause();

      if(!verifyEntryAndExit(contingency, verify5EntryTotal, verify5EntryFilled, verify5ExitFilled,
            verify5PlacedQty, verify5UnplacedQty, controller, logger))
         return;

      succeed("passed");
   }
}
