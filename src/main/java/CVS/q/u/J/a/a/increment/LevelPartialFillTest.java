/*
 * Runs a Buy 14 scale-in by level (3, 5, 4, 2 at 20, 22, 26, 30 ticks) and fills it piece by
 * piece. The first order is filled fully, the second in three parts (2, 1, 2), the third in two
 * parts (3, 1), and the fourth fully, ending COMPLETE_FILLED. After each fill the test pauses,
 * fetches the next target with waitForFirstOrder, and checks placed and exit quantities, which
 * always add up to 14. The test expects a partially filled order to keep being returned until its
 * level is used up. Any null helper result or failed check returns without a pass.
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

public class LevelPartialFillTest extends ScaleInLevelTestBase {

   public LevelPartialFillTest() {
      super("Level - C - create partial fills on the placed orders");
      appendLog("Placed new Scale-in by Level: Buy 14 with 4 levels: 3@20, 5@22, 4@26, 2@30 (qty@offset)");
      appendLog("Verify: 1. placed 3@20; 2. placed 5@22; 3. placed 4@26; 4. placed 2@30");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill 1st order: +3");
      appendLog("Verify: Buy 11 placed (5 + 4 + 2)");
      appendLog("Verify: Exit 3 filled");

      appendLog("Partial fill 2nd order: +2");
      appendLog("Verify: Buy 9 placed (3 + 4 + 2)");
      appendLog("Verify: Exit 5 filled");
      appendLog("Partial fill 2nd order: +1");
      appendLog("Verify: Buy 8 placed (2 + 4 + 2)");
      appendLog("Verify: Exit 6 filled");
      appendLog("Partial fill 2nd order: +2");
      appendLog("Verify: Buy 6 placed (4 + 2)");
      appendLog("Verify: Exit 8 filled");
      appendLog("Partial fill 3rd order: +3");
      appendLog("Verify: Buy 3 placed (1 + 2)");
      appendLog("Verify: Exit 11 filled");
      appendLog("Partial fill 3rd order: +1");
      appendLog("Verify: Buy 2 placed");
      appendLog("Verify: Exit 12 filled");

      appendLog("Fill 4th order: +2");
      appendLog("Verify: 0 placed");
      appendLog("Verify: Exit 14 filled");
      appendLog("Verify: COMPLETED");
   }

   @Override
   protected void execute(final ContingencyController controller, final TestLogger log) {
      final String baseName = "QM1-";
      final Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
      final String contractName = baseContract != null ? baseContract.getName() : baseName;
      final Side side = Side.BUY;
      final int totalQty = 14;
      final int[] levelQuantities = {
            3, 5, 4, 2
      };
      // secondPartial1Qty is used for both the first and third fills of the second level: 2 + 1 +
      // 2 = 5, its full quantity.
      final int secondPartial1Qty = 2;
      final int secondPartial2Qty = 1;
      final int thirdPartialFillQty = 3;
      // The third level's two fills are 3 and then this 1, which together use up its 4.
      final int fourthPartialFillQty = 1;
      final int[] offsetMultipliers = {
            20, 22, 26, 30
      };
      final int expectedInitialPlaced = 14;
      final int expectedInitialExit = 0;
      final int firstFillQty = 3;
      final int expectedAfterFirstFillPlaced = 11;
      final int expectedAfterFirstFillExit = 3;
      final int expectedAfterSecondPartial1Placed = 9;
      final int expectedAfterSecondPartial1Exit = 5;
      final int expectedAfterSecondPartial2Placed = 8;
      final int expectedAfterSecondPartial2Exit = 6;
      final int expectedAfterSecondPartial3Placed = 6;
      final int expectedAfterSecondPartial3Exit = 8;
      final int expectedAfterThirdPartialFillPlaced = 3;
      final int expectedAfterThirdPartialFillExit = 11;
      final int expectedAfterFourthPartialFillPlaced = 2;
      final int expectedAfterFourthPartialFillExit = 12;
      final int fourthFillQty = 2;
      final int expectedAfterFourthFillPlaced = 0;
      final int expectedAfterFourthFillExit = 14;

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

      // One price per level from the same snapshot. Bid 100.00 and tick 0.25 give 95.00, 94.50,
      // 93.50 and 92.50 for a buy.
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

      // The list must be released on every path, so release runs both on a mismatch and after the
      // loop.
      ObjectList levelOrders = fetchPlacedOrders(orderContingency, controller, log);
      if ( levelOrders == null ) {
         return;
      }

      // each placed order must carry its level's quantity and price
      for( int i = 0; i < levelOrders.size(); i++ ) {
         CVSOrder levelOrder = (CVSOrder) levelOrders.get(i);
         // Pairs the i-th placed order with the i-th level. It skips nulls and treats prices
         // within 1e-10 as equal to the computed level price.
         if ( levelOrder != null && (levelOrder.getTotalQty() != levelQuantities[i] || Math.abs(levelOrder.getPrice() - basePrices[i]) >= 1.0E-10) ) {
            levelOrders.release();
            return;
         }
      }
      levelOrders.release();

      // Filling 3 uses up the first level exactly: 14 − 3 = 11 placed, 3 exit.
      CVSOrder firstFill = fillOrder(firstOrder, firstFillQty, controller, log);
      pause();
      if ( firstFill == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterFirstFillPlaced, 0, expectedAfterFirstFillExit, expectedAfterFirstFillPlaced, 0, controller, log) ) {
         return;
      }

      CVSOrder secondOrder1 = waitForFirstOrder(orderContingency, controller, log);
      if ( secondOrder1 == null ) {
         return;
      }

      // 2 of the second level's 5 are filled, leaving 3 on that order.
      CVSOrder partialFill1 = fillOrder(secondOrder1, secondPartial1Qty, controller, log);
      pause();
      if ( partialFill1 == null ) {
         return;
      }

      // Here the next order is fetched before the quantities are verified. It is expected to be
      // the same second-level order with 3 left, giving 9 placed and 5 exit.
      CVSOrder secondOrder2 = waitForFirstOrder(orderContingency, controller, log);
      if ( secondOrder2 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterSecondPartial1Placed, 0, expectedAfterSecondPartial1Exit, expectedAfterSecondPartial1Placed, 0, controller, log) ) {
         return;
      }

      // +1 leaves 2 on the second level: 8 placed, 6 exit.
      CVSOrder partialFill2 = fillOrder(secondOrder2, secondPartial2Qty, controller, log);
      pause();
      if ( partialFill2 == null ) {
         return;
      }

      CVSOrder secondOrder3 = waitForFirstOrder(orderContingency, controller, log);
      if ( secondOrder3 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterSecondPartial2Placed, 0, expectedAfterSecondPartial2Exit, expectedAfterSecondPartial2Placed, 0, controller, log) ) {
         return;
      }

      // The final 2 use up the second level: 8 − 2 = 6 placed (4 + 2), 6 + 2 = 8 exit.
      CVSOrder partialFill3 = fillOrder(secondOrder3, secondPartial1Qty, controller, log);
      pause();
      if ( partialFill3 == null ) {
         return;
      }

      CVSOrder thirdOrder1 = waitForFirstOrder(orderContingency, controller, log);
      if ( thirdOrder1 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterSecondPartial3Placed, 0, expectedAfterSecondPartial3Exit, expectedAfterSecondPartial3Placed, 0, controller, log) ) {
         return;
      }

      // 3 of the third level's 4 are filled: 6 − 3 = 3 placed (1 + 2), 11 exit.
      CVSOrder thirdPartialFill = fillOrder(thirdOrder1, thirdPartialFillQty, controller, log);
      pause();
      if ( thirdPartialFill == null ) {
         return;
      }

      CVSOrder thirdOrder2 = waitForFirstOrder(orderContingency, controller, log);
      if ( thirdOrder2 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterThirdPartialFillPlaced, 0, expectedAfterThirdPartialFillExit, expectedAfterThirdPartialFillPlaced, 0, controller, log) ) {
         return;
      }

      // The remaining 1 uses up the third level, leaving only the fourth level's 2: 2 placed, 12
      // exit.
      CVSOrder fourthPartialFill = fillOrder(thirdOrder2, fourthPartialFillQty, controller, log);
      pause();
      if ( fourthPartialFill == null ) {
         return;
      }

      CVSOrder fourthOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( fourthOrder == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterFourthPartialFillPlaced, 0, expectedAfterFourthPartialFillExit, expectedAfterFourthPartialFillPlaced, 0, controller, log) ) {
         return;
      }

      // The fourth level's 2 bring placed to 0 and exit to 14, the full quantity.
      CVSOrder fourthFill = fillOrder(fourthOrder, fourthFillQty, controller, log);
      pause();
      if ( fourthFill == null ) {
         return;
      }

      if ( !verifyEntryAndExit(orderContingency, expectedAfterFourthFillPlaced, 0, expectedAfterFourthFillExit, expectedAfterFourthFillPlaced, 0, controller, log) ) {
         return;
      }

      // Once all 14 are filled, the contingency must report COMPLETE_FILLED before the test
      // passes.
      if ( !verifyStatus(orderContingency, OrderState2.COMPLETE_FILLED, controller, log) ) {
         return;
      }

      succeed("passed");
   }

}
