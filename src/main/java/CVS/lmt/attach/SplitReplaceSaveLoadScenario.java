/*
 * Places a 5-lot sell STOP entry, attaches a stop-loss and two-target split bracket, fills the
 * entry in full, and checks the counts before and after that fill. It then saves the contingency
 * to an XmlNode and changes the exit orders. The two split orders and the stop-loss order are cut
 * in quantity (3 to 2, 2 to 1, 5 to 3) and each has its price moved. It then fills both splits and
 * rebuilds the contingency from the saved node for the entry order. The final checks run on the
 * rebuilt contingency, expecting 0 placed, 0 unplaced and 3 exit filled, then COMPLETE_FILLED. Any
 * null or false result ends execute early.
 */
package CVS.lmt.attach;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

public class SplitReplaceSaveLoadScenario extends SplitBracketExitScenario
{
   public SplitReplaceSaveLoadScenario()
   {
      super("STOP - J - attach to order, save, replace the stop and split's qty and price, then fill splits, load");

      appendLog("Order: Sell 5 @BID - 100 ticks STOP");
      appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
      appendLog("Verify: Buy 5 unplaced");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 5 STOP");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill order: +5");
      appendLog("Verify: Buy 0 unplaced");
      appendLog("Verify: Buy 5 placed (3 + 2)");
      appendLog("Verify: Buy 5 STOP");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Save");
      appendLog("Replace split 1: Buy 3 @BID + 100");
      appendLog("           with: Buy 2 @BID + 100");
      appendLog("Replace split 2: Buy 2 @ASK + 120");
      appendLog("           with: Buy 1 @ASK + 120");
      appendLog("Replace: Buy 5 @ASK + 120 STOP");
      appendLog("   with: Buy 3 @ASK + 120 STOP");
      appendLog("Replace split 1: Buy 2 @BID + 100");
      appendLog("           with: Buy 2 @BID + 95");
      appendLog("Replace split 2: Buy 1 @BID + 120");
      appendLog("           with: Buy 1 @BID + 115");
      appendLog("Replace: Buy 3 @ASK + 120 STOP");
      appendLog("   with: Buy 3 @ASK + 115 STOP");
      appendLog("Fill split 1: +2");
      appendLog("Fill split 2: +1");
      appendLog("Load");
      appendLog("Verify: Buy 0 unplaced");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 0 STOP");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 5 filled");
      appendLog("Status: COMPLETE_FILLED");
   }

   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      // Default contract name, used only when the registry has no primary contract.
      String contractName = "ECL1-";

      Contract primary = OrderSlotRegistry.getInstance().getPrimary();
      if (primary != null)
         contractName = primary.getName();

      Side side = Side.SELL;

      // The 5-lot entry is split as profitableQty 3 and profitable2Qty 2 across the two targets.
      // The replaced quantities are 2, 1 and 3, and the split fills (2 and 1) equal them.
      int initQty = 5;
      int profitableQty = 3;
      int profitable2Qty = 2;
      int firstReplacedQty = 2;
      int secondReplacedQty = 1;
      int stopReplacedQty = 3;
      int entryPrice = 100;
      int splitTarget = 100;
      int splitTarget2 = 120;
      int stopLoss = 120;
      // The replaced prices are tick offsets too. The first split uses 95, and the second split
      // and the stop loss both use 115.
      int firstReplacedPrice = 95;
      int secondReplacedPrice = 115;
      int firstFillQty = 2;
      int secondFillQty = 1;
      // Before the fill, the placed argument is 0 + 5 = 5 with 5 unplaced. After the full fill, it
      // is 5 + 5 = 10 with 0 unplaced. After the load, it is 0 + 0 with 0 unplaced and 3 exit
      // filled.
      int expectedInit1 = 5;
      int expectedEntryFilled1 = 0;
      int expectedUnplacedCp1 = 5;
      int expectedPlacedCp1 = 0;
      int expectedPlaced1 = 5;
      int expectedExitFilled1 = 0;
      int expectedInit2 = 5;
      int expectedEntryFilled2 = 5;
      int expectedUnplacedCp2 = 0;
      int expectedPlacedCp2 = 5;
      int expectedPlaced2 = 5;
      int expectedExitFilled2 = 0;
      int expectedInit3 = 5;
      int expectedEntryFilled3 = 5;
      int expectedUnplacedCp3 = 0;
      int expectedPlacedCp3 = 0;
      int expectedPlaced3 = 0;
      int expectedExitFilled3 = 3;
      if (loadAccount(controller, logger) == null)
         return;

      Contract contract = loadContract(contractName, controller, logger);
      if (contract == null)
         return;

      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
      if (snapshot == null)
         return;

      CVSOrder order1 = placeOrder(
         side,
         initQty,
         contract,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * entryPrice
            : snapshot.getDisplayBid() - contract.getTickSize() * entryPrice,
         CVS.order.OrderType.STOP,
         controller,
         logger);
      if (order1 == null)
         return;

      // For SELL the stop loss here is bid + 120 ticks and the targets are bid - 100 and bid -
      // 120. With a bid of 70.00 and a tick of 0.01, that gives 71.20, 69.00 and 68.80.
      OcoSplitBracketExit ocoSplitBracketExit = createStandardDescriptor(order1,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() - contract.getTickSize() * stopLoss
            : snapshot.getDisplayBid() + contract.getTickSize() * stopLoss,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * splitTarget
            : snapshot.getDisplayBid() - contract.getTickSize() * splitTarget,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * splitTarget2
            : snapshot.getDisplayBid() - contract.getTickSize() * splitTarget2);
      if (ocoSplitBracketExit == null)
         return;

      pause();

      OrderContingency c = attachContingency(ocoSplitBracketExit, order1, controller, logger);
      if (c == null)
         return;

      pause();

      if (!verifyEntryAndExit(
         c,
         expectedInit1,
         expectedEntryFilled1,
         expectedExitFilled1,
         expectedPlacedCp1 + expectedPlaced1,
         expectedUnplacedCp1,
         controller,
         logger))
         return;

      // The whole initQty of 5 is filled, so the entire entry is filled.
      order1 = fillOrder(order1, initQty, controller, logger);
      if (order1 == null)
         return;

      pause();

      if (!verifyEntryAndExit(
         c,
         expectedInit2,
         expectedEntryFilled2,
         expectedExitFilled2,
         expectedPlacedCp2 + expectedPlaced2,
         expectedUnplacedCp2,
         controller,
         logger))
         return;

      OrderContingency lossContingency = fetchMember(c, OrderType.STOP_LOSS_EXIT, controller, logger);
      if (lossContingency == null)
         return;

      CVSOrder lossOrder = waitForFirstOrder(lossContingency, controller, logger);
      if (lossOrder == null)
         return;

      OrderContingency splitContingency = fetchMember(c, OrderType.SPLIT_PROFITABLE_EXIT, controller, logger);
      if (splitContingency == null)
         return;

      // The code reads first() and get(1) from this list, so it must hold at least two orders. If
      // the quantities match neither 3/2 nor 2/3, the order is kept as returned.
      ObjectList orders = waitForPlacedOrders(splitContingency, controller, logger);
      if (orders == null)
         return;

      // Make splitOrder the larger split and splitOrder2 the smaller one
      CVSOrder splitOrder = (CVSOrder)orders.first();
      CVSOrder splitOrder2 = (CVSOrder)orders.get(1);
      if (splitOrder.getTotalQty() == profitable2Qty && splitOrder2.getTotalQty() == profitableQty)
      {
         splitOrder = (CVSOrder)orders.get(1);
         splitOrder2 = (CVSOrder)orders.first();
      }
      // The list is released once both orders have been read out of it. Only the two CVSOrder
      // references are used afterwards.
      orders.release();

      // The save comes after the full entry fill and before any replace, so root holds splits of 3
      // and 2 and a 5-lot stop.
      XmlNode root = saveContingency(c, controller, logger);
      if (root == null)
         return;

      pause();

      // All three quantity cuts run before any price change, and each replace returns the order
      // reference used from then on.
      splitOrder = replaceOrderQty(splitOrder, firstReplacedQty, controller, logger);
      if (splitOrder == null)
         return;

      pause();

      splitOrder2 = replaceOrderQty(splitOrder2, secondReplacedQty, controller, logger);
      if (splitOrder2 == null)
         return;

      pause();

      lossOrder = replaceOrderQty(lossOrder, stopReplacedQty, controller, logger);
      if (lossOrder == null)
         return;

      pause();

      // For SELL the first split moves to bid - 95 ticks, which is 69.05 in the example prices.
      splitOrder = replaceOrderPrice(
         splitOrder,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * firstReplacedPrice
            : snapshot.getDisplayBid() - contract.getTickSize() * firstReplacedPrice,
         controller,
         logger);
      if (splitOrder == null)
         return;

      pause();

      splitOrder2 = replaceOrderPrice(
         splitOrder2,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() + contract.getTickSize() * secondReplacedPrice
            : snapshot.getDisplayBid() - contract.getTickSize() * secondReplacedPrice,
         controller,
         logger);
      if (splitOrder2 == null)
         return;

      pause();

      // For SELL the stop moves to bid + 115 ticks (71.15 in the example), five ticks closer than
      // where it was attached.
      lossOrder = replaceOrderPrice(
         lossOrder,
         (side == Side.BUY)
            ? snapshot.getDisplayAsk() - contract.getTickSize() * secondReplacedPrice
            : snapshot.getDisplayBid() + contract.getTickSize() * secondReplacedPrice,
         controller,
         logger);
      if (lossOrder == null)
         return;

      pause();

      // The fills of 2 and 1 equal the replaced split quantities, so each split order is filled in
      // full.
      splitOrder = fillOrder(splitOrder, firstFillQty, controller, logger);
      if (splitOrder == null)
         return;

      pause();

      splitOrder2 = fillOrder(splitOrder2, secondFillQty, controller, logger);
      if (splitOrder2 == null)
         return;

      pause();

      // c is replaced by the contingency rebuilt from root, which was saved before the replaces
      // and fills above.
      c = loadContingencyForOrder(root, order1, controller, logger);
      if (c == null)
         return;

      if (!verifyEntryAndExit(
         c,
         expectedInit3,
         expectedEntryFilled3,
         expectedExitFilled3,
         expectedPlacedCp3 + expectedPlaced3,
         expectedUnplacedCp3,
         controller,
         logger))
         return;

      // The status is checked only after the count check has passed.
      if (!verifyStatus(c, OrderState2.COMPLETE_FILLED, controller, logger))
         return;

      succeed("passed");
   }
}
