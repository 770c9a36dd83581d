/*
 * Drives a Buy 11 scale-in by increment through fills around a save and a load. It fills the
 * working order, saves the contingency to XML, and partially fills the next order. It then loads
 * the saved XML into a new contingency and keeps filling through that one until COMPLETE_FILLED.
 * After every fill it pauses, then checks placed and exit quantities, which add up to 11 at each
 * check (11/0, 8/3, 7/4, 5/6, 2/9, 0/11). The steps depend on one another in order, and any null
 * helper result or failed check returns without a pass.
 */
package CVS.q.u.J.a.a.increment;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.LadderOrder;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

public class IncrementSaveLoadTest extends ScaleInLevelTestBase {

   public IncrementSaveLoadTest() {
      super("Increment - J - trigger a save, partially fill the second placed order, then load");
      appendLog("Placed new Scale-in by Increment: Buy 11, incremental qty = 3, incremental offset = 2");
      appendLog("Verify: Buy 11 placed (3 + 3 + 3 + 2)");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill 1st order: +3");
      appendLog("Verify: Buy 8 placed (3 + 3 + 2)");
      appendLog("Verify: Exit 3 filled");

      appendLog("Save");

      appendLog("Partial fill 2nd order: +1");

      appendLog("Load");

      appendLog("Verify: Buy 7 placed (2 + 3 + 2)");
      appendLog("Verify: Exit 4 filled");
      appendLog("Partial fill 2nd order: +2");
      appendLog("Verify: Buy 5 placed (3 + 2)");
      appendLog("Verify: Exit 6 filled");
      appendLog("Fill 3rd order: +3");
      appendLog("Verify: 2 placed");
      appendLog("Verify: Exit 9 filled");
      appendLog("Fill 4th order: +2");
      appendLog("Verify: 0 placed");
      appendLog("Verify: Exit 11 filled");
      appendLog("Verify: COMPLETED");
   }

   @Override
   protected void execute(final ContingencyController controller, final TestLogger log) {
      final String baseName = "QM1-";
      final Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
      final String contractName = baseContract != null ? baseContract.getName() : baseName;
      final Side side = Side.BUY;
      final int initialQty = 11;
      final int incQty = 3;
      final int incOffset = 2;
      final int firstPartial = 1;
      final int secondPartial = 2;
      final int loadOffsetTicks = 20;
      final int expectedInitialPlaced = 11;
      final int expectedInitialExit = 0;
      final int firstFillQty = 11;
      final int expectedAfterFirstFillPlaced = 8;
      final int expectedAfterFirstFillExit = 3;
      // The loaded state is expected to include the +1 fill made after the save: 11 − 3 − 1 = 7
      // placed and 3 + 1 = 4 exit.
      final int afterPartial1Placed = 7;
      final int afterPartial1Exit = 4;
      final int afterPartial2Placed = 5;
      final int afterPartial2Exit = 6;
      final int fill3Qty = 3;
      final int expectedAfterFill3Placed = 2;
      final int expectedAfterFill3Exit = 9;
      final int fill4Qty = 2;
      final int expectedAfterFill4Placed = 0;
      final int expectedAfterFill4Exit = 11;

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

      // Prices the ladder 20 ticks from the market, e.g. bid 100.00 with tick 0.25 gives 95.00 for
      // a buy.
      double basePrice = side == Side.BUY ? (rng.getDisplayBid() - contract.getTickSize() * loadOffsetTicks) : (rng.getDisplayAsk() + contract.getTickSize() * loadOffsetTicks);
      LadderOrder desc = newScaleInIncrementDescriptor(account, side, contract, initialQty, incQty, incOffset, basePrice);
      if ( desc == null ) {
         return;
      }

      OrderContingency orderContingency = createContingency(account, desc, controller, log);
      if ( orderContingency == null ) {
         return;
      }

      // Expected placed quantity is passed in the second and fifth slots and the exit quantity in
      // the fourth; here 11 placed, 0 exit.
      if ( !verifyEntryAndExit(orderContingency, expectedInitialPlaced, 0, expectedInitialExit, expectedInitialPlaced, 0, controller, log) ) {
         return;
      }

      // waitForFirstOrder is called again after every fill, and each call supplies the order that
      // the next fill targets.
      CVSOrder firstOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( firstOrder == null ) {
         return;
      }

      CVSOrder fillResult1 = fillOrder(firstOrder, firstFillQty, controller, log);
      // The pause sits between a fill and the next verification, so the quantities are read only
      // after it has run.
      pause();
      if ( fillResult1 == null ) {
         return;
      }

      // One order of 3 is expected filled: 11 − 3 = 8 placed, 3 exit.
      if ( !verifyEntryAndExit(orderContingency, expectedAfterFirstFillPlaced, 0, expectedAfterFirstFillExit, expectedAfterFirstFillPlaced, 0, controller, log) ) {
         return;
      }

      // This order is fetched before the save and is the one partially filled after it.
      CVSOrder secondOrder = waitForFirstOrder(orderContingency, controller, log);
      if ( secondOrder == null ) {
         return;
      }

      // save


      XmlNode payload1 = saveContingency(orderContingency, controller, log);
      if ( payload1 == null ) {
         return;
      }

      // The snapshot in payload1 was taken before the fill below, so it still holds the
      // 8-placed/3-exit state.
      pause();

      // A +1 partial fill happens after the save and before the load, to see whether the loaded
      // contingency picks it up.
      CVSOrder partial2 = fillOrder(secondOrder, firstPartial, controller, log);
      pause();
      if ( partial2 == null ) {
         return;
      }

      // load


      OrderContingency loadedContingency = loadContingency(payload1, controller, log);
      if ( loadedContingency == null ) {
         return;
      }

      pause();

      // The loaded contingency is expected to show 7 placed and 4 exit, which includes the fill
      // made after the save.
      if ( !verifyEntryAndExit(loadedContingency, afterPartial1Placed, 0, afterPartial1Exit, afterPartial1Placed, 0, controller, log) ) {
         return;
      }

      // From here on every fill and check goes through loadedContingency rather than the original
      // orderContingency.
      CVSOrder loadedFirstOrder = waitForFirstOrder(loadedContingency, controller, log);
      if ( loadedFirstOrder == null ) {
         return;
      }

      // +2 on the order returned after the load: 7 − 2 = 5 placed, 4 + 2 = 6 exit.
      CVSOrder partial3 = fillOrder(loadedFirstOrder, secondPartial, controller, log);
      pause();
      if ( partial3 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(loadedContingency, afterPartial2Placed, 0, afterPartial2Exit, afterPartial2Placed, 0, controller, log) ) {
         return;
      }

      CVSOrder loadedSecondOrder = waitForFirstOrder(loadedContingency, controller, log);
      if ( loadedSecondOrder == null ) {
         return;
      }

      // +3 leaves 5 − 3 = 2 placed and 6 + 3 = 9 exit.
      CVSOrder fill3 = fillOrder(loadedSecondOrder, fill3Qty, controller, log);
      pause();
      if ( fill3 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(loadedContingency, expectedAfterFill3Placed, 0, expectedAfterFill3Exit, expectedAfterFill3Placed, 0, controller, log) ) {
         return;
      }

      CVSOrder thirdOrder = waitForFirstOrder(loadedContingency, controller, log);
      if ( thirdOrder == null ) {
         return;
      }

      // The last +2 should leave 0 placed and 11 exit, the full quantity.
      CVSOrder fill4 = fillOrder(thirdOrder, fill4Qty, controller, log);
      pause();
      if ( fill4 == null ) {
         return;
      }

      if ( !verifyEntryAndExit(loadedContingency, expectedAfterFill4Placed, 0, expectedAfterFill4Exit, expectedAfterFill4Placed, 0, controller, log) ) {
         return;
      }

      // With all 11 filled, the loaded contingency must report COMPLETE_FILLED before the test
      // passes.
      if ( !verifyStatus(loadedContingency, OrderState2.COMPLETE_FILLED, controller, log) ) {
         return;
      }

      succeed("passed");
   }

}
