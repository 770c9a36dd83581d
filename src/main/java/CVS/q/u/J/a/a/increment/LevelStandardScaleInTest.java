/*
 * Places a Buy 10 scale-in by level (2, 4, 1, 3 at 20, 23, 25, 28 ticks) and checks each placed
 * order's quantity and price. It then fills each level in full, in order, verifying placed and
 * exit quantities after each fill (8/2, 4/6, 3/7, 0/10), and finally expects COMPLETE_FILLED. Each
 * helper result is checked before the next step runs, so a null or a failed check returns without
 * a pass.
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

public class LevelStandardScaleInTest extends ScaleInLevelTestBase {

   public LevelStandardScaleInTest() {
      super("Level - A - Standard Scale-in");
      appendLog("Placed new Scale-in by Level: Buy 10 with 4 levels: 2@20, 4@23, 1@25, 3@28 (qty@offset)");
      appendLog("Verify: 1. placed 2@20; 2. placed 4@23; 3. placed 1@25; 4. placed 3@28");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill 1st order: +2");
      appendLog("Verify: Buy 8 placed (4 + 1 + 3)");
      appendLog("Verify: Exit 2 filled");

      appendLog("Fill 2nd order: +4");
      appendLog("Verify: 4 placed (1 + 3)");
      appendLog("Verify: Exit 6 filled");

      appendLog("Fill 3rd order: +1");
      appendLog("Verify: Buy 3 placed");
      appendLog("Verify: Exit 7 filled");

      appendLog("Fill 4th order: +3");
      appendLog("Verify: 0 placed");
      appendLog("Verify: Exit 10 filled");
      appendLog("Verify: COMPLETED");
   }

   @Override
   protected void execute(final ContingencyController controller, final TestLogger log) {
      final String baseName = "QM1-";
      final Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
      final String contractName = baseContract != null ? baseContract.getName() : baseName;
      final Side side = Side.BUY;
      final int totalQty = 10;
      final int[] levelQuantities = {
            2, 4, 1, 3
      };
      final int[] offsetMultipliers = {
            20, 23, 25, 28
      };
      final int expectedInitialPlaced = 10;
      final int expectedInitialExit = 0;
      final int firstFillQty = 2;
      final int expectedAfterFirstFillPlaced = 8;
      final int expectedAfterFirstFillExit = 2;
      final int secondFillQty = 4;
      final int expectedAfterSecondFillPlaced = 4;
      final int expectedAfterSecondFillExit = 6;
      final int thirdFillQty = 1;
      final int expectedAfterThirdFillPlaced = 3;
      final int expectedAfterThirdFillExit = 7;
      final int fourthFillQty = 3;
      final int expectedAfterFourthFillPlaced = 0;
      final int expectedAfterFourthFillExit = 10;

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

      // One price per level from the same snapshot. Bid 100.00 and tick 0.25 give 95.00, 94.25,
      // 93.75 and 93.00 for a buy.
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

      // Before any fill, all 10 are expected placed and the exit is 0. The expected placed value
      // goes in the second and fifth slots, the exit in the fourth.
      if ( !verifyEntryAndExit(orderContingency, expectedInitialPlaced, 0, expectedInitialExit, expectedInitialPlaced, 0, controller, log) ) {
         return;
      }

      // The first order is taken before the placed list is checked. It is filled only once that
      // check passes.
      CVSOrder firstOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( firstOrder == null ) {
         return;
      }

      // The list must be released on every path, so release runs both on a mismatch and after the
      // loop.
      ObjectList levelOrders = fetchPlacedOrders(orderContingency, controller, log);
      if ( levelOrders == null ) {
         return;
      }

      // each placed order must carry its level's quantity and price
      for( int i = 0; i < levelOrders.size(); i++ ) {
         CVSOrder levelOrder = (CVSOrder) levelOrders.get(i);
         // Orders are matched to levels by index, nulls are skipped, and prices count as equal
         // within 1e-10.
         if ( levelOrder != null && (levelOrder.getTotalQty() != levelQuantities[i] || Math.abs(levelOrder.getPrice() - basePrices[i]) >= 1.0E-10) ) {
            levelOrders.release();
            return;
         }
      }
      levelOrders.release();

      // Each fill equals that level's full quantity, so one level is used up per step and the next
      // waitForFirstOrder is expected to return the following level.
      CVSOrder fillResult1 = fillOrder(firstOrder, firstFillQty, controller, log);
      pause();
      if ( fillResult1 == null ) {
         return;
      }

      // 10 − 2 = 8 placed (4 + 1 + 3) and 2 exit.
      if ( !verifyEntryAndExit(orderContingency, expectedAfterFirstFillPlaced, 0, expectedAfterFirstFillExit, expectedAfterFirstFillPlaced, 0, controller, log) ) {
         return;
      }

      CVSOrder secondOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( secondOrder == null ) {
         return;
      }

      // Filling the second level's 4 leaves 8 − 4 = 4 placed and 2 + 4 = 6 exit.
      CVSOrder fillResult2 = fillOrder(secondOrder, secondFillQty, controller, log);
      pause();
      if ( fillResult2 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterSecondFillPlaced, 0, expectedAfterSecondFillExit, expectedAfterSecondFillPlaced, 0, controller, log) ) {
         return;
      }

      CVSOrder thirdOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( thirdOrder == null ) {
         return;
      }

      // The third level holds only 1: 4 − 1 = 3 placed, 7 exit.
      CVSOrder fillResult3 = fillOrder(thirdOrder, thirdFillQty, controller, log);
      pause();
      if ( fillResult3 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterThirdFillPlaced, 0, expectedAfterThirdFillExit, expectedAfterThirdFillPlaced, 0, controller, log) ) {
         return;
      }

      CVSOrder fourthOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( fourthOrder == null ) {
         return;
      }

      // The last level's 3 bring placed to 0 and exit to 10.
      CVSOrder fillResult4 = fillOrder(fourthOrder, fourthFillQty, controller, log);
      pause();
      if ( fillResult4 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterFourthFillPlaced, 0, expectedAfterFourthFillExit, expectedAfterFourthFillPlaced, 0, controller, log) ) {
         return;
      }

      // With all 10 filled, the contingency must report COMPLETE_FILLED before the test passes.
      if ( !verifyStatus(orderContingency, OrderState2.COMPLETE_FILLED, controller, log) ) {
         return;
      }

      succeed("passed");
   }

}
