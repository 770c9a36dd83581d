/*
 * Runs a trailing limit sell scenario in which 2 of the 5 are filled while the connection is down,
 * then checks the contingency after reconnect. After the market is moved 10 ticks down and back
 * and the placed quantities are checked, the first order is fetched, the connection is dropped,
 * the fill is applied, and the connection restored. The second check expects 3 placed and 2 exit
 * filled. Helpers returning null or false end the run early, and cancelAll cleanup runs only after
 * succeed.
 */
package app.scenarios.replace;

import CVS.contingency.OrderContingency;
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

public class FillPlacedReconnect extends TrailingLimit {

  public FillPlacedReconnect() {
    super("D - create the contingency, then move market, disconnect, fill placed, reconnect");
    appendLog("Create: Sell 5 @ASK + 100 ticks");
    appendLog("Move market away: -10 ticks");
    appendLog("Move market closer: +10 ticks");
    appendLog("Verify: Buy 5");
    appendLog("Verify: Entry 0 / 5 filled");
    appendLog("Verify: Exit 0 / 5 filled");
    appendLog("Disconnect");
    appendLog("Fill Placed: +2");
    appendLog("Reconnect");
    appendLog("Verify: Buy 3");
    appendLog("Verify: Entry 0 / 5 filled");
    appendLog("Verify: Exit 2 / 5 filled");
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
    int fillQty = 2;
    int attachDistance = 100;

    int entryFilledQty1 = 0;
    int entryOpenQty1 = orderedQty;
    // First checkpoint, before any fill: nothing filled, all 5 open.
    int exitFilledQty1 = 0;

    int entryFilledQty2 = 0;
    int entryOpenQty2 = orderedQty - fillQty;
    // Second checkpoint after filling 2: open is 5 − 2 = 3 and exit filled is 2.
    int exitFilledQty2 = fillQty;

    // load account
    AccountDescription accountDescriptor = loadAccount(controller, logger);
    if (accountDescriptor == null) return;

    // load contract
    Contract contract = loadContract(contractName, controller, logger);
    if (contract == null) return;

    // start prices controller;
    PricesController pricesController = loadPricesController(side, contract, controller, logger);
    if (pricesController == null) return;

    // Pending prices go out first so the snapshot matches the controlled market.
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
    // Sell limit at ask + 100 ticks with last price as chase activation; e.g. ask 50.00, tick 0.01
    // gives 51.00.
    if (triggerOrder == null) return;

    //
    //
    // Create contingency
    //
    //

    OrderContingency orderContingency =
        createContingency(accountDescriptor, triggerOrder, controller, logger);
    if (orderContingency == null) return;

    // Two pauses follow the create here, giving the contingency time before the market starts
    // moving.
    pause();
    pause();
    //
    //
    // Move market
    //
    //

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
        entryFilledQty1,
        entryOpenQty1,
        exitFilledQty1,
        controller,
        logger))
      return;

    //
    //
    // First Order
    //
    //

    CVSOrder firstOrder = waitForFirstOrder(orderContingency, controller, logger);
    // The first order is taken while connected, since it is the one filled during the disconnect.
    if (firstOrder == null) return;

    //
    //
    // Disconnect
    //
    //

    if (!disconnect(controller, logger)) return;

    //
    //
    // Fill Placed
    //
    //

    pause();
    // If the fill fails the connection is restored before returning so later tests do not start
    // disconnected.
    if (fillOrder(firstOrder, fillQty, controller, logger) == null) {
        reconnect(controller, logger);
        return;
    }

    pause();
    pause();

    //
    //
    // Reconnect
    //
    //

    if (!reconnect(controller, logger)) return;

    //
    //
    // Verify
    //
    //

    pause();
    // Placed quantity is passed as orderedQty − fillQty = 3 to match the remaining open amount.
    if (!verifyEntryAndExitPlaced(
        orderContingency,
        orderedQty - fillQty,
        entryFilledQty2,
        entryOpenQty2,
        exitFilledQty2,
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
    // Cleanup reached only on the passing path.
    pricesController.cancelAll();
    pause();
    pause();

  }

}
