/*
 * Runs a trailing limit sell scenario: the contingency is created, the market is moved 10 ticks
 * down and back, the placed quantities are checked, and then the first order is cancelled, which
 * must leave the contingency DELETED. Prices come from a PricesController, which drives the market
 * for the whole run. Each helper returning null or false ends the run early; the controller's
 * cancelAll cleanup runs only after succeed.
 */
package app.scenarios.replace;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class CancelContingency extends TrailingLimit {

  public CancelContingency() {
    super("B - create the contingency, then move market, then cancel contingency");
    appendLog("Create: Sell 5 @ASK + 100 ticks");
    appendLog("Move market away: -10 ticks");
    appendLog("Move market closer: +10 ticks");
    appendLog("Verify: Buy 5");
    appendLog("Verify: Entry 0 / 5 filled");
    appendLog("Verify: Exit 0 / 5 filled");
    appendLog("Cancel");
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
    int orderedQty = 5;
    int attachDistance = 100;

    int entryFilledQty = 0;
    int entryOpenQty = orderedQty;
    // Expected before any fill: nothing filled, the whole 5 open.
    int exitFilledQty = 0;

    // load account
    AccountDescription accountDescriptor = loadAccount(controller, logger);
    if (accountDescriptor == null) return;

    // load contract
    Contract contract = loadContract(contractName, controller, logger);
    if (contract == null) return;

    // start prices controller;
    PricesController pricesController = loadPricesController(side, contract, controller, logger);
    if (pricesController == null) return;

    // Pending prices are sent before the snapshot so the descriptor is priced from the current
    // market.
    pricesController.sendPending();

    //
    //
    // Create Descriptor
    //
    //

    // need current snapshot
    PriceSnapshot priceSnapshot = pricesController.createSnapshot();
    if (priceSnapshot == null) return;

    // create descriptor
    TriggerOrder triggerOrder =
        createTrailingLimit(
            accountDescriptor,
            side,
            orderedQty,
            contract,
            side == Side.BUY
            ? priceSnapshot.getDisplayBid() - attachDistance * contract.getTickSize()
            : priceSnapshot.getDisplayAsk() + attachDistance * contract.getTickSize(),
            priceSnapshot.getLast());
    // Limit at ask + 100 ticks for a sell, e.g. 51.00 with ask 50.00 and tick 0.01; the last price
    // becomes the chase activation price.
    if (triggerOrder == null) return;

    //
    //
    // Create contingency
    //
    //

    OrderContingency orderContingency =
        createContingency(accountDescriptor, triggerOrder, controller, logger);
    if (orderContingency == null) return;

    //
    //
    // Move market
    //
    //

    pause();

    // move market away
    int prices = -2;
    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
    logger.indentIn();
    for (int i = 5; i > 0; --i) {
      pricesController.adjustPrices(prices);
      pause();
      pause();
      logger.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
    }

    // move market closer
    prices = - prices;
    for (int i = 5; i > 0; --i) {
      pricesController.adjustPrices(prices);
      pause();
      pause();
      logger.log("Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
    }
    logger.indentOut();
    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");
    // Two pauses let the contingency settle after the last price change before checking.
    pause();
    pause();

    //
    //
    // Verify
    //
    //

    if (!verifyEntryAndExitPlaced(
        orderContingency,
        orderedQty,
        entryFilledQty,
        entryOpenQty,
        exitFilledQty,
        controller,
        logger))
      return;

    //
    //
    // First Order
    //
    //

    pause();
    CVSOrder firstOrder = waitForFirstOrder(orderContingency, controller, logger);
    if (firstOrder == null) return;

    //
    //
    // Cancel
    //
    //

    pause();
    // Cancelling the first order is expected to remove the whole contingency, which the status
    // check confirms.
    if (!cancelOrder(firstOrder, controller, logger)) return;

    //
    //
    // Verify
    //
    //

    if (!verifyStatus(
        orderContingency,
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

    pause();
    // Clears what the prices controller has placed; reached only on the passing path.
    pricesController.cancelAll();
    pause();
    pause();

  }

}
