/*
 * Drives one attach scenario end to end against the controller. It places a 20-lot sell STOP
 * entry, fills 2 of it and moves its price, then attaches a bracket exit to the 18 that remain;
 * the bracket is built from a stop-loss price and two split target prices. It then fills 5 more on
 * the entry and 3 on the stop-loss exit, and checks the contingency's counts after the attach and
 * after each fill. Every helper result is checked for null or false, and the first such result
 * ends execute before succeed is reached. The constructor only records the expected script as log
 * lines.
 */
package CVS.lmt.attach;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class AttachReplaceFillScenario extends SplitBracketExitScenario
{
   /**
    * The text passed to super is the scenario title, and each appendLog line records one step or
    * expected count that execute checks in code.
    */
   public AttachReplaceFillScenario()
   {
      super("STOP - G - attach to replaced partial filled order, then fill order, fill stop loss");

      appendLog("Order: Sell 20 @BID - 50 ticks STOP");
      appendLog("Fill: +2");
      appendLog("Replace: @BID - 60 ticks");
      appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
      appendLog("Verify: Buy 18 placed (6 + 12)");
      appendLog("Verify: Buy 18 STOP unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill Order: +5");
      appendLog("Verify: Buy 18 placed (6 + 12)");
      appendLog("Verify: Buy 13 STOP unplaced");
      appendLog("Verify: Buy 5 STOP placed");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill Stop Loss: +3");
      appendLog("Verify: Buy 15 placed (5 + 10)");
      appendLog("Verify: Buy 13 STOP unplaced");
      appendLog("Verify: Buy 2 STOP placed");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 3 STOP filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      // Default contract name, used only when the registry has no primary contract.
      String contractName = "ECL1-";

      Contract primary = OrderSlotRegistry.getInstance().getPrimary();
      if (primary != null)
         contractName = primary.getName();

      // Only side fixes the direction, because every price below picks its BUY or SELL branch from
      // it. Switching to BUY puts the entry and targets above the ask and the stop loss below the
      // bid.
      Side side = Side.SELL;

      int initQty = 20;
      int firstFillQty = 2;
      int secondFillQty = 5;
      int stopFillQty = 3;
      // entryPrice, replacePrice and the oco values are tick offsets, not prices. Each is
      // multiplied by contract.getTickSize() and applied to the snapshot's display bid or ask.
      int entryPrice = 50;

      int replacePrice = 60;

      int ocoLoss = 120;
      int ocoTarget = 100;
      int ocoTarget2 = 120;

      // The expected values form three groups, one per verification. The 18 is initQty minus
      // firstFillQty (20 - 2), which is the quantity still open on the entry when the bracket is
      // attached.
      int expectedInit = 18;
      int expectedEntryFilled1 = 0;
      int expectedExitFilled1 = 0;
      int expectedPlacedCp1 = 0;
      int expectedUnplacedCp1 = 18;
      int expectedPlaced1 = 18;
      int expectedInit2 = 18;
      int expectedEntryFilled2 = 5;
      int expectedExitFilled2 = 0;
      int expectedPlacedCp2 = 18;
      int expectedUnplacedCp2 = 13;
      int expectedPlaced2 = 5;
      int expectedInit3 = 18;
      int expectedEntryFilled3 = 5;
      int expectedExitFilled3 = 3;
      int expectedPlacedCp3 = 15;
      int expectedUnplacedCp3 = 13;
      int expectedPlaced3 = 2;
      if (loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);
      if (contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
      if (snapshot == null)
         return;

      // For SELL the stop entry sits entryPrice ticks under the bid. With a bid of 70.00 and a
      // tick of 0.01, that is 70.00 - 50 × 0.01 = 69.50.
      CVSOrder order = placeOrder(
         side,
         initQty,
         contract,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * entryPrice
            : snapshot.getDisplayBid() - contract.getTickSize() * entryPrice,
         CVS.order.OrderType.STOP,
         controller,
         logger);
      if (order == null)
         return;

      // fillOrder returns an order object that replaces the old reference, so later steps act on
      // what it returned.
      order = fillOrder(order, firstFillQty, controller, logger);
      if (order == null)
         return;

      // The replace moves the stop ten ticks further away, to bid - 60 ticks (69.40 in the example
      // above), before anything is attached.
      order = replaceOrderPrice(
         order,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * replacePrice
            : snapshot.getDisplayBid() - contract.getTickSize() * replacePrice,
         controller,
         logger);
      if (order == null)
         return;

      // For SELL the stop-loss price is ask + 120 ticks, above the market, while both split
      // targets sit below the bid at 100 and 120 ticks.
      OcoSplitBracketExit ocoSplitBracketExit = createStandardDescriptor(order,
         (side == Side.BUY)
            ? snapshot.getDisplayBid() - contract.getTickSize() * ocoLoss
            : snapshot.getDisplayAsk() + contract.getTickSize() * ocoLoss,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * ocoTarget
            : snapshot.getDisplayBid() - contract.getTickSize() * ocoTarget,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * ocoTarget2
            : snapshot.getDisplayBid() - contract.getTickSize() * ocoTarget2);
      if (ocoSplitBracketExit == null)
         return;

      OrderContingency c = attachContingency(ocoSplitBracketExit, order, controller, logger);
      if (c == null)
         return;

      // The fifth argument is the sum of two expected placed counts, here 18 + 0 = 18, with 18
      // expected unplaced. This first check runs right after the attach with no pause.
      if (!verifyEntryAndExit(
         c,
         expectedInit,
         expectedEntryFilled1,
         expectedExitFilled1,
         expectedPlaced1 + expectedPlacedCp1,
         expectedUnplacedCp1,
         controller,
         logger))
         return;

      // This is the second entry fill. The next check expects 5 entry filled, 13 unplaced and 5 +
      // 18 = 23 as the placed argument.
      order = fillOrder(order, secondFillQty, controller, logger);
      if (order == null)
         return;

      pause();

      if (!verifyEntryAndExit(
         c,
         expectedInit2,
         expectedEntryFilled2,
         expectedExitFilled2,
         expectedPlaced2 + expectedPlacedCp2,
         expectedUnplacedCp2,
         controller,
         logger))
         return;

      // The stop-loss member is looked up from c, and its first order is awaited so that there is
      // an order to fill.
      OrderContingency lossContingency = fetchMember(c, OrderType.STOP_LOSS_EXIT, controller, logger);
      if (lossContingency == null)
         return;

      CVSOrder lossOrder = waitForFirstOrder(lossContingency, controller, logger);
      if (lossOrder == null)
         return;

      lossOrder = fillOrder(lossOrder, stopFillQty, controller, logger);
      if (lossOrder == null)
         return;

      pause();

      // After the fill of 3 on the stop loss, the check expects exit 3 filled, entry still 5, 2 +
      // 15 = 17 placed and 13 unplaced.
      if (!verifyEntryAndExit(
         c,
         expectedInit3,
         expectedEntryFilled3,
         expectedExitFilled3,
         expectedPlaced3 + expectedPlacedCp3,
         expectedUnplacedCp3,
         controller,
         logger))
         return;

      succeed("passed");
   }
}
