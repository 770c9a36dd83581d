/*
 * Runs a sell limit scenario in which a timed exit is attached to a partly filled order with an
 * activation time a week ahead, and expects the exit not to be placed. Each step calls a helper
 * from TimedExit or its parent and stops at the first null result: load the account, contract and
 * price range, place the order, fill 2, build the exit descriptor, then attach it. The attached
 * contingency is judged unplaced when it has no contingency id.
 */
package CVS.q.u.J.a.a.timedexit;

import CVS.contingency.OrderContingency;
import CVS.order.algo.TimedExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class AttachActivationWeekend extends TimedExit {

  public AttachActivationWeekend() {
    super("LMT - H - attach to partial filled order, with activation time set after the weekend logout");
    appendLog("Order: Sell 20 @ASK + 100 ticks");
    appendLog("Fill: +2");
    appendLog("Attach: @BID - 100 ticks, 7 days from now");
    appendLog("Verify: NOT PLACED");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    // Falls back to this name only when the registry has no primary contract.
    String contractName = "ECL1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    if (primaryContract != null) {
      contractName = primaryContract.getName();
    }
    Side side = Side.SELL;
    int orderedQty = 20;
    int fillQty1 = 2;
    int attachDistance = 100;
    // 604800 seconds is 7 × 24 × 3600, so createStandardExit stamps activation seven days after
    // the descriptor is built.
    int activationTime = 604800;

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
    // For a sell the entry sits 100 ticks above the ask so it rests unfilled; with ask 50.00 and
    // tick 0.01 the price is 51.00.
    if (order == null) return;

    //
    //
    // Fill order
    //
    //

    CVSOrder firstOrderFilled = fillOrder(order, fillQty1, controller, logger);
    // The order has 2 of its 20 filled, so the exit is attached to a partly filled order.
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
    // The exit price mirrors the entry on the far side: bid minus 100 ticks for a sell, e.g. 49.00
    // with bid 50.00.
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
    // Verify
    //
    //

    boolean ok = true;
    logger.log("Verify Status: NOT PLACED");
    // A null id counts as not placed; any id makes ok false.
    ok &= orderContingency.getContingencyId() == null;
    // Returning here skips succeed, so the test is not marked passed.
    if (!ok)
      return;

    //
    //
    // Success
    //
    //

    succeed("passed");

  }

}
