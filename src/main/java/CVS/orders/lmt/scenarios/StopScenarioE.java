/*
 * Runs a stop-loss contingency scenario that saves a contingency, changes the orders and then
 * loads it back. A 20-lot SELL STOP entry is partly filled, repriced and given a BUY STOP exit,
 * and a further entry fill gets an exit order placed. The contingency is then saved to XML. After
 * that, one entry lot and two exit lots are filled, and the XML is loaded against the current
 * entry order. Only the loaded contingency is verified. Null or false from any helper ends execute
 * without succeed.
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
import CVS.xml.XmlNode;

public class StopScenarioE extends StopLossScenario
{
   public StopScenarioE()
   {
      super("STOP - E - attach to replaced partial filled order, then fill order, save, fill order, fill placed, load");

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
      addStep("Save");
      addStep("Fill Order: +1");
      addStep("Fill Placed: +2");
      addStep("Load");
      addStep("Verify: Buy 14 STOP unplaced");
      addStep("Verify: Buy 2 STOP placed");
      addStep("Verify: Entry 4 / 18 filled");
      addStep("Verify: Exit 2 / 18 filled");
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
      final int placedFillQty = 2;
      final int entryTicks1 = 50;
      final int replaceEntryTicks = 30;
      final int exitTicks1 = 20;
      // Sets 1 and 2 match the sequence of the sibling scenarios. Set 3 must count fills made
      // after the save: entry 3 + 1 = 4, exit 2, placed 4 - 2 = 2 and unplaced 18 - 4 = 14.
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
      final int verify3EntryFilled = 4;
      final int verify3ExitFilled = 2;
      final int verify3PlacedQty = 2;
      final int verify3UnplacedQty = 14;

      if(loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);

      if(contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);

      if(snapshot == null)
         return;

      // Side is fixed to SELL, so the entry is the bid minus 50 ticks. With a bid of 70.00 and a
      // tick of 0.01 that is 69.50.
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

      // The exit sits on the other side of the book: for a SELL entry it is 20 ticks above the
      // ask.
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

      // The exit order returned here is kept so it can be filled directly with fillOrder later.
      // The original contingency object is used only once more, for the save.
      CVSOrder filledOrder2 = waitForFirstOrder(contingency, controller, logger);

      if(filledOrder2 == null)
         return;

      // The save is taken at the state checked by set 2: 3 entry filled, 3 placed and no exit
      // fills.
      XmlNode savedContingency = saveContingency(contingency, controller, logger);

      if(savedContingency == null)
         return;

      pause();

      // Both fills below come after the save, yet the check after loading expects them to be
      // counted.
      CVSOrder waitingOrder3 = fillOrder(waitingOrder2, fillQty3, controller, logger);

      if(waitingOrder3 == null)
         return;

      if(fillOrder(filledOrder2, placedFillQty, controller, logger) == null)
         return;

      pause();

      // The load binds to waitingOrder3, the entry order returned by the latest entry fill, not to
      // the order the contingency was first attached to.
      OrderContingency loadedContingency = loadContingencyForOrder(savedContingency, waitingOrder3, controller, logger);

      if(loadedContingency == null)
         return;

      // This check reads the loaded contingency, not the one created by the attach.
      if(!verifyEntryAndExit(loadedContingency, verify3EntryTotal, verify3EntryFilled, verify3ExitFilled,
            verify3PlacedQty, verify3UnplacedQty, controller, logger))
         return;

      succeed("passed");
   }
}
