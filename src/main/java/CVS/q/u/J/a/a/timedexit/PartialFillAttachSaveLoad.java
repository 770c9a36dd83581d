/*
 * Runs a sell limit scenario that attaches a timed exit to a partly filled order, saves the
 * contingency to XML, fills more of the entry, and loads it back after the activation time. The
 * entry is placed 100 ticks above the ask, filled by 2, and given a 10 second exit. After the
 * attach is checked, the test waits 2 seconds and saves, fills 12 more, and waits 8 seconds. The
 * reloaded contingency must then be in DELETED state. Any failed helper returns early without
 * succeed.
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
import CVS.xml.XmlNode;

public class PartialFillAttachSaveLoad extends TimedExit {

  public PartialFillAttachSaveLoad() {
    super("LMT - G - attach to partial filled order, save, fill order, load after activation");
    appendLog("Order: Sell 20 @ASK + 100 ticks");
    appendLog("Fill: +2");
    appendLog("Attach: @BID - 100 ticks");
    appendLog("Verify: Buy 18 unplaced");
    appendLog("Verify: Buy 0 placed");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Wait: 2 seconds");
    appendLog("Save");
    appendLog("Fill: +12");
    appendLog("Wait: 8 seconds");
    appendLog("Load");
    appendLog("Verify: DELETED");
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
    int fillQty2 = 12;
    int attachDistance = 100;
    // waitTime1 + waitTime2 = 2 + 8 = 10 equals this value, so the load happens after the
    // activation moment.
    int activationTime = 10;
    int waitTime1 = 2;
    int waitTime2 = 8;
    int entryUnplaced = 18;
    int entryPlaced = 0;
    int entryFilled = 0;
    int exitFilled = 0;
    // Expected counts for the single check after attach: 18 of 20 unplaced, none placed or filled.
    int exitUnfilled = 18;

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
    // Sell entry priced at ask + 100 ticks, e.g. 51.00 with ask 50.00 and tick 0.01, so it rests
    // unfilled.
    if (order == null) return;

    //
    //
    // Fill order
    //
    //

    CVSOrder firstOrderFilled = fillOrder(order, fillQty1, controller, logger);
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
    // Exit priced at bid − 100 ticks for a sell, on the far side of the entry.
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
        entryUnplaced,
        entryPlaced,
        entryFilled,
        exitFilled,
        exitUnfilled,
        controller,
        logger))
      return;

    //
    //
    // Wait
    //
    //

    waitSeconds(waitTime1, controller, logger);

    //
    //
    // Save
    //
    //

    XmlNode savedDom = saveContingency(orderContingency, controller, logger);
    // The saved node is what loadContingency later rebuilds from, so the saved state predates the
    // second fill.
    if (savedDom == null) return;

    //
    //
    // Fill order
    //
    //

    pause();
    // Fills 12 more on the same order after the save, so the live order moves past what the saved
    // XML records.
    if (fillOrder(
        firstOrderFilled, fillQty2, controller, logger)
        == null)
      return;

    //
    //
    // Wait
    //
    //

    waitSeconds(waitTime2, controller, logger);

    //
    //
    // Load
    //
    //

    OrderContingency loadContingency = loadContingency(savedDom, controller, logger);
    // The loaded contingency is a new object built from the XML; the status check below runs on
    // it, not on the original.
    if (loadContingency == null) return;

    //
    //
    // Verify
    //
    //

    if (!verifyStatus(
        loadContingency,
        OrderState2.DELETED,
        controller,
        logger))
      return;

    //
    //
    // Success
    //
    //

    succeed("passed");

  }

}
