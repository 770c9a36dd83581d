/*
 * Runs a sell limit scenario in which a timed exit with a 10 second activation is attached to a
 * partly filled order, then checks the entry and exit quantities at three points. The order is
 * placed 100 ticks above the ask, filled by 2, and the descriptor is attached. Quantities are
 * checked once right away, once after a further fill of 5, and once after the activation time has
 * passed. Finally the contingency must be COMPLETED and its first order must report as automated.
 * Each step returns early on a failed helper, so succeed is reached only when all checks pass.
 */
package CVS.q.u.J.a.a.timedexit;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.TimedExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class ManualAutomaticVerification extends TimedExit {

  public ManualAutomaticVerification() {
    super("LMT - G - Manual/Automatic orders verification");
    appendLog("Order: Sell 20 @ASK + 100 ticks");
    appendLog("Fill: +2");
    appendLog("Attach: @BID - 100 ticks");
    appendLog("Verify: Buy 18 unplaced");
    appendLog("Verify: Buy 0 placed");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Fill: +5");
    appendLog("Verify: Buy 18 unplaced");
    appendLog("Verify: Buy 0 placed");
    appendLog("Verify: Entry 5 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Wait: 10 seconds");
    appendLog("Verify: Buy 13 unplaced");
    appendLog("Verify: Buy 5 placed");
    appendLog("Verify: Entry 5 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Verify: COMPLETED");
    appendLog("Verify if the order is automated: isAutomated = true");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String contractName = "ECL1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    if (primaryContract != null) {
      contractName = primaryContract.getName();
    }
    Side side = Side.SELL;
    int orderedQty = 20;
    int fillQty1 = 2;
    int fillQty2 = 5;
    int attachDistance = 100;
    // Used both as the descriptor's activation offset and as the wait length, so the third check
    // runs after the activation moment.
    int activationTime = 10;
    int entryUnplaced1 = 18;
    int entryPlaced1 = 0;
    int entryFilled1 = 0;
    int exitFilled1 = 0;
    int exitUnfilled1 = 18;
    int entryUnplaced2 = 18;
    int entryPlaced2 = 5;
    int entryFilled2 = 0;
    int exitFilled2 = 0;
    int exitUnfilled2 = 18;
    int entryUnplaced3 = 18;
    int entryPlaced3 = 5;
    int entryFilled3 = 0;
    int exitFilled3 = 5;
    // Each numbered group holds the expected unplaced, placed, filled and exit counts passed to
    // verifyEntryAndExit at the matching checkpoint.
    int exitUnfilled3 = 13;

    //
    //
    // Initiate
    //
    //

    // load account
    if (loadAccount(controller, logger) == null) return;

    // load contract
    Contract contract = loadContract(contractName, controller, logger);
    if (contract == null) return;

    // load range
    PriceSnapshot range = loadRange(side, contract, controller, logger);
    if (range == null) return;

    //
    //
    // Place Order
    //
    //

    // place order
    CVSOrder order = placeOrder(
        side,
        orderedQty,
        contract,
        side == Side.BUY
        ? range.getDisplayBid() - attachDistance * contract.getTickSize()
        : range.getDisplayAsk() + attachDistance * contract.getTickSize(),
        controller,
        logger);
    // For a sell, ask + 100 ticks keeps the entry off the market; e.g. ask 50.00, tick 0.01 gives
    // 51.00.
    if (order == null) return;

    //
    //
    // Fill order
    //
    //

    CVSOrder firstOrderFilled = fillOrder(order, fillQty1, controller, logger);
    // After this fill 2 of 20 are filled, so 18 remain for the first checkpoint.
    if (firstOrderFilled == null) return;

    //
    //
    // Create Descriptor
    //
    //

    // create descriptor
    TimedExitOrder timedExit =
        createStandardExit(
            firstOrderFilled,
            side == Side.BUY
            ? range.getDisplayAsk() + attachDistance * contract.getTickSize()
            : range.getDisplayBid() - attachDistance * contract.getTickSize(),
            OrderType.LIMIT,
            activationTime);
    // Exit price is bid minus 100 ticks for a sell, i.e. on the opposite side of the entry.
    if (timedExit == null) return;

    //
    //
    // Attach Order
    //
    //

    // attach descriptor
    OrderContingency orderContingency =
        attachContingency(timedExit, firstOrderFilled, controller, logger);
    if (orderContingency == null) return;

    //
    //
    // Verify attached
    //
    //

    pause();
    if (!verifyEntryAndExit(
        orderContingency,
        entryUnplaced1,
        entryPlaced1,
        entryFilled1,
        exitFilled1,
        exitUnfilled1,
        controller,
        logger))
      return;

    //
    //
    // Fill order
    //
    //

    if (fillOrder(firstOrderFilled, fillQty2, controller, logger) == null) return;

    //
    //
    // Verify attached
    //
    //

    pause();
    if (!verifyEntryAndExit(
        orderContingency,
        entryUnplaced2,
        entryPlaced2,
        entryFilled2,
        exitFilled2,
        exitUnfilled2,
        controller,
        logger))
      return;

    //
    //
    // Wait
    //
    //

    waitSeconds(activationTime, controller, logger);

    //
    //
    // Verify
    //
    //

    pause();
    if (!verifyEntryAndExit(
        orderContingency,
        entryUnplaced3,
        entryPlaced3,
        entryFilled3,
        exitFilled3,
        exitUnfilled3,
        controller,
        logger))
      return;

    if (!verifyStatus(orderContingency, OrderState2.COMPLETED, controller, logger)) return;

    //
    //
    // Verify
    //
    //

    CVSOrder firstOrder = waitForFirstOrder(orderContingency, controller, logger);
    // The contingency's first order is fetched only after the COMPLETED check; a null result ends
    // the test unpassed.
    if (firstOrder == null) return;

    //
    //
    // Verify
    //
    //

    if (!verifyAutomated(firstOrder, logger)) return;

    //
    //
    // Success
    //
    //

    succeed("passed");

  }

}
