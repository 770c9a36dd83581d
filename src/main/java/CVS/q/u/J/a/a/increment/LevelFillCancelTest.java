/*
 * Builds a Buy 10 scale-in by level with four levels (quantities 1, 3, 4, 2 at 20, 24, 26, 29
 * ticks from the market). It checks that each placed order matches its level's quantity and price,
 * then fills the first order. It then cancels the next working order and expects the whole
 * contingency to end DELETED. Any null helper result or failed check returns without a pass.
 */
package CVS.q.u.J.a.a.increment;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.LevelsOrder;
import CVS.orderentry2.AccountDescription;

public class LevelFillCancelTest extends ScaleInLevelTestBase {

   public LevelFillCancelTest() {
      super("Level - B - fill first placed order, cancel the next placed order");
      appendLog("Placed new Scale-in by Level: Buy 10 with 4 levels: 1@20, 3@24, 4@26, 2@29 (qty@offset)");
      appendLog("Verify: 1. placed 1@20; 2. placed 3@24; 3. placed 4@26; 4. placed 2@29");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill 1st order: +1");
      appendLog("Verify: Buy 9 placed (3 + 4 + 2)");
      appendLog("Verify: Exit 1 filled");
      appendLog("Cancel next placed order");
      appendLog("Verify: DELETED");
   }

   @Override
   protected void execute(final ContingencyController controller, final TestLogger log) {
      final String baseName = "QM1-";
      final Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
      final String contractName = baseContract != null ? baseContract.getName() : baseName;
      final Side side = Side.BUY;
      final int totalQty = 10;
      final int[] levelQuantities = {
            1, 3, 4, 2
      };
      final int[] offsetMultipliers = {
            20, 24, 26, 29
      };
      final int expectedInitialPlaced = 10;
      final int expectedInitialExit = 0;
      final int firstFillQty = 1;
      final int expectedAfterFirstFillPlaced = 9;
      final int expectedAfterFirstFillExit = 1;

      AccountDescription account = loadAccount(controller, log);
      if ( account == null ) {
         return;
      }

      Contract contract = loadContract(contractName, controller, log);
      if ( contract == null ) {
         return;
      }

      PriceSnapshot rng = loadRange(side, contract, controller, log);
      if ( rng == null ) {
         return;
      }

      // Computes one price per level from the same market snapshot. Bid 100.00 and tick 0.25 give
      // 95.00, 94.00, 93.50 and 92.75 for a buy.
      double[] basePrices = new double[levelQuantities.length];
      for( int i = 0; i < basePrices.length; i++ ) {
         double base = side == Side.BUY ? (rng.getDisplayBid() - contract.getTickSize() * offsetMultipliers[i]) : (rng.getDisplayAsk() + contract.getTickSize() * offsetMultipliers[i]);
         basePrices[i] = base;
      }

      LevelsOrder levelDesc = newScaleInLevelDescriptor(account, side, contract, totalQty, levelQuantities, basePrices);
      if ( levelDesc == null ) {
         return;
      }

      OrderContingency orderContingency = createContingency(account, levelDesc, controller, log);
      if ( orderContingency == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedInitialPlaced, 0, expectedInitialExit, expectedInitialPlaced, 0, controller, log) ) {
         return;
      }

      CVSOrder firstOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( firstOrder == null ) {
         return;
      }

      // The fetched list must be released on every path after this point. That is why release runs
      // both on a mismatch and after the loop.
      ObjectList levelOrders = fetchPlacedOrders(orderContingency, controller, log);
      if ( levelOrders == null ) {
         return;
      }

      // each placed order must carry its level's quantity and price
      for( int i = 0; i < levelOrders.size(); i++ ) {
         CVSOrder levelOrder = (CVSOrder) levelOrders.get(i);
         // Orders are paired with levels by index, and null entries are skipped. A price matches
         // when it is within 1e-10 of the computed level price, which absorbs floating-point error
         // from the tick multiplication.
         if ( levelOrder != null && (levelOrder.getTotalQty() != levelQuantities[i] || Math.abs(levelOrder.getPrice() - basePrices[i]) >= 1.0E-10) ) {
            levelOrders.release();
            return;
         }
      }
      levelOrders.release();

      // The first level holds only 1, so filling 1 consumes it completely.
      CVSOrder firstFill = fillOrder(firstOrder, firstFillQty, controller, log);
      pause();
      if ( firstFill == null ) {
         return;
      }

      // 10 − 1 = 9 placed across the remaining three levels, and 1 exit.
      if ( !verifyEntryAndExit(orderContingency, expectedAfterFirstFillPlaced, 0, expectedAfterFirstFillExit, expectedAfterFirstFillPlaced, 0, controller, log) ) {
         return;
      }

      // After the first level is consumed, this is expected to be the second level's order of 3.
      CVSOrder nextOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( nextOrder == null ) {
         return;
      }

      // Cancelling this single entry order is expected to move the whole contingency to DELETED,
      // which is checked next.
      if ( !cancelOrder(nextOrder, controller, log) ) {
         return;
      }

      if ( !verifyStatus(orderContingency, OrderState2.DELETED, controller, log) ) {
         return;
      }

      succeed("passed");
   }

}
