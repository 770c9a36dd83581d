/*
 * Checks that a Buy 9 scale-in by increment (3 per step, start offset 2) places all 9 as entry
 * orders, and that each entry order in the paper working-order list for the contract passes
 * verifyManual. Setup runs in a fixed chain: account, contract, price range, ladder descriptor,
 * then contingency. Each step returns early when its helper yields null, so a step runs only after
 * every earlier one produced a value. succeed is reached only when every check passes.
 */
package CVS.q.u.J.a.a.increment;

import CVS.collections.ObjectListView;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.LadderOrder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

public class IncrementManualAutoTest extends ScaleInLevelTestBase {

   public IncrementManualAutoTest() {
      super("Increment - K - Manual/Automatic orders verification");
      appendLog("Placed new Scale-in by Increment: Buy 9, incremental qty = 3, incremental offset = 2");
      appendLog("Verify: Buy 9 placed (3 + 3 + 3)");
      appendLog("Verify if 3 orders are manual: isManual = true");
   }

   @Override
   protected void execute(final ContingencyController controller, final TestLogger log) {
      final String baseName = "QM1-";
      final Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
      // With no primary contract in the registry, the contract is looked up by the base name
      // instead.
      final String contractName = baseContract != null ? baseContract.getName() : baseName;
      final Side side = Side.BUY;
      final int totalQty = 9;
      final int incrementQty = 3;
      final int startOffsetCount = 2;
      final int tickMultiplier = 20;
      final int expectedTotal = totalQty;

      AccountDescription account = loadAccount(controller, log);
      if ( account == null ) {
         return;
      }

      Contract contract = loadContract(contractName, controller, log);
      if ( contract == null ) {
         return;
      }

      PriceSnapshot range = loadRange(side, contract, controller, log);
      if ( range == null ) {
         return;
      }

      // Anchors the ladder 20 ticks away from the market: below the bid for a buy, above the ask
      // for a sell. For example, a bid of 100.00 with a tick of 0.25 gives 100.00 − 20 × 0.25 =
      // 95.00.
      double basePrice = side == Side.BUY ? (range.getDisplayBid() - contract.getTickSize() * tickMultiplier) : (range.getDisplayAsk() + contract.getTickSize() * tickMultiplier);
      LadderOrder order = newScaleInIncrementDescriptor(account, side, contract, totalQty, incrementQty, startOffsetCount, basePrice);
      if ( order == null ) {
         return;
      }

      OrderContingency orderContingency = createContingency(account, order, controller, log);
      if ( orderContingency == null ) {
         return;
      }

      // Nothing is filled yet, so all 9 are expected placed with an exit of 0. The expected placed
      // quantity goes in the second and fifth slots and the exit quantity in the fourth.
      if ( !verifyEntryAndExit(orderContingency, expectedTotal, 0, 0, expectedTotal, 0, controller, log) ) {
         return;
      }

      // The list covers every paper working order on the contract, not only this contingency's.
      // The loop below therefore filters by role before checking the manual flag.
      ObjectListView workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
      if ( workingOrders == null ) {
         return;
      }

      // every entry order of the contingency has to be flagged as manual
      for( CVSOrder working : (Iterable<CVSOrder>) workingOrders ) {
         // A null element ends the test without a pass, even if earlier orders were already
         // checked.
         if ( working == null ) {
            return;
         }

         // Orders whose role in this contingency is not ENTRY are skipped. Any entry order that
         // fails verifyManual stops the test.
         if ( orderContingency.orderRelation(working) == ContingencyRole.ENTRY && !verifyManual(working, log) ) {
            return;
         }
      }

      succeed("passed");
   }

}
