/*
 * Places a 20-lot sell STOP entry, fills 2, moves its price, and attaches a stop-loss plus
 * two-target split bracket, then fills 5 more and checks the contingency's counts. It then
 * disconnects and, while offline, fills 1 on the entry, 2 on the split profitable order and 3 on
 * the stop-loss order. After reconnecting, it checks that the counts reflect all three offline
 * fills. Both exit orders are resolved before the disconnect so they can be filled while offline.
 * Any failed step ends execute early, and a failure between disconnect and reconnect reconnects
 * before returning.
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

public class DisconnectReconnectAttachScenario extends SplitBracketExitScenario
{
   public DisconnectReconnectAttachScenario()
   {
      super("STOP - I - attach to replaced partial filled order, then fill order, disconnect, fill order, fill profitable, fill stop loss, reconnect");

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
      appendLog("Disconnect");
      appendLog("Fill Order: +1");
      appendLog("Fill Placed: +2");
      appendLog("Fill Stop Loss: +3");
      appendLog("Reconnect");
      appendLog("Verify: Buy 13 placed (3 + 10)");
      appendLog("Verify: Buy 12 STOP unplaced");
      appendLog("Verify: Buy 1 STOP placed");
      appendLog("Verify: Entry 6 filled");
      appendLog("Verify: Exit 3 STOP filled, (2 + 0) Profitable filled");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      // Default contract name, used only when the registry has no primary contract.
      String contractName = "ECL1-";

      Contract primary = OrderSlotRegistry.getInstance().getPrimary();
      if (primary != null)
         contractName = primary.getName();

      // Every price below picks its BUY or SELL branch from side. With SELL, the entry and targets
      // sit under the bid and the stop loss sits over the ask.
      Side side = Side.SELL;

      // The 20 is the initial entry, 2 is filled before the attach and 5 after it. The values 1, 2
      // and 3 are the fills made while disconnected.
      int initQty = 20;
      int firstFillQty = 2;
      int secondFillQty = 5;
      int orderFillQty = 1;
      int placedFillQty = 2;
      int stopFillQty = 3;
      int entryPrice = 50;

      int replacePrice = 60;

      int ocoLoss = 120;
      int ocoTarget = 100;
      int ocoTarget2 = 120;

      // The third group adds up the offline fills: entry 6 = 5 + 1, exit 5 = 3 on the stop plus 2
      // profitable, and unplaced 12 = 13 - 1.
      int expectedInit = 18;
      int expectedEntryFilled1 = 0;
      int expectedExitFilled1 = 0;
      int expectedUnplacedCp1 = 18;
      int expectedPlaced1 = 18;
      int expectedInit2 = 18;
      int expectedEntryFilled2 = 5;
      int expectedExitFilled2 = 0;
      int expectedPlacedCp2 = 18;
      int expectedUnplacedCp2 = 13;
      int expectedPlaced2 = 5;
      int expectedInit3 = 18;
      int expectedEntryFilled3 = 6;
      int expectedExitFilled3 = 5;
      int expectedPlacedCp3 = 13;
      int expectedUnplacedCp3 = 12;
      int expectedPlaced3 = 1;
      if (loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);
      if (contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
      if (snapshot == null)
         return;

      // The stop entry is placed at bid - 50 ticks for SELL. With a bid of 70.00 and a tick of
      // 0.01, that is 69.50.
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

      order = fillOrder(order, firstFillQty, controller, logger);
      if (order == null)
         return;

      // The price is moved to bid - 60 ticks after the partial fill, so the bracket is attached to
      // a replaced, partly filled order.
      order = replaceOrderPrice(
         order,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * replacePrice
            : snapshot.getDisplayBid() - contract.getTickSize() * replacePrice,
         controller,
         logger);
      if (order == null)
         return;

      // The stop loss is at ask + 120 ticks and the split targets at bid - 100 and bid - 120 ticks
      // (SELL case).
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

      // Unlike the later checks, the placed argument here is expectedPlaced1 alone, 18, with 18
      // expected unplaced.
      if (!verifyEntryAndExit(
         c,
         expectedInit,
         expectedEntryFilled1,
         expectedExitFilled1,
         expectedPlaced1,
         expectedUnplacedCp1,
         controller,
         logger))
         return;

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

      // Both exit members and their first orders are resolved while still connected. The offline
      // fills below reuse these references.
      OrderContingency placedContingency = fetchMember(c, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
      if (placedContingency == null)
         return;

      // Only the first order of the split member is taken, so the offline fill of 2 lands on that
      // one order.
      CVSOrder placedOrder = waitForFirstOrder(placedContingency, controller, logger);
      if (placedOrder == null)
         return;

      OrderContingency lossContingency = fetchMember(c, OrderType.STOP_LOSS_EXIT, controller, logger);
      if (lossContingency == null)
         return;

      CVSOrder lossOrder = waitForFirstOrder(lossContingency, controller, logger);
      if (lossOrder == null)
         return;

      pause();

      // From here until the reconnect below, the connection is down.
      if (!disconnect(controller, logger))
         return;

      pause();

      // Each failure path in the offline section calls reconnect before returning, so the scenario
      // does not stop with the connection down.
      order = fillOrder(order, orderFillQty, controller, logger);
      if (order == null)
      {
         reconnect(controller, logger);
         return;
      }

      pause();

      placedOrder = fillOrder(placedOrder, placedFillQty, controller, logger);
      if (placedOrder == null)
      {
         reconnect(controller, logger);
         return;
      }

      pause();

      lossOrder = fillOrder(lossOrder, stopFillQty, controller, logger);
      if (lossOrder == null)
      {
         reconnect(controller, logger);
         return;
      }

      // Two pauses in a row run before the reconnect.
      pause();

      pause();

      // The final verification runs only after a successful reconnect.
      if (!reconnect(controller, logger))
         return;

      pause();

      // The placed argument is 1 + 13 = 14, checked on the same contingency object that was
      // attached before the disconnect.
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
