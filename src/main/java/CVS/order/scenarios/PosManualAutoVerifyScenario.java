/*
 * Checks whether the orders that an OCO exit places for a filled sell position are flagged manual
 * or automated. It places and fills a 5-lot entry, attaches a trailing-stop-or-split exit built
 * from one price snapshot, and verifies the counts. It records the ids of the exit orders found
 * among the account's paper working orders, each of which must verify as manual. The market is
 * then moved away in five steps, and after each step only exit orders with unrecorded ids are
 * checked: manual when the contingency manager is enabled, automated otherwise. Moving back by the
 * same total, it rechecks the original counts.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

public class PosManualAutoVerifyScenario extends OcoExitDescriptorBase {

  public PosManualAutoVerifyScenario() {
    super("POS - F - Manual/Automatic orders verification");
    appendLog("Order: Sell 1 @ASK + 100 ticks");
    appendLog("Fill: +1");
    appendLog("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
    appendLog("Verify: Buy 5 STOP");
    appendLog("Verify: Buy 5 placed (2 + 3)");
    appendLog("Verify: Entry 5 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Verify if 3 orders are manual: isManual = true");
    appendLog("Move market away: -10 ticks");
    appendLog("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
    appendLog("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
    appendLog("Move market closer: +10 ticks");
    appendLog("Verify: Buy 5 STOP");
    appendLog("Verify: Buy 5 placed (2 + 3)");
    appendLog("Verify: Entry 5 filled");
    appendLog("Verify: Exit 0 filled");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger log) {
    String contractName = "ECL1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    if (null != primaryContract) {
      contractName = primaryContract.getName();
    }
    Side side = Side.SELL;
    int entryQty = 5;
    // The entry is filled fully (5 of 5); the exit descriptor is built from the returned fill, not
    // from the placed order.
    int fillQty = 5;
    int offsetTicks = 100;
    int stopOffsetTicks = 170;
    int split1OffsetTicks = 150;
    int split2OffsetTicks = 170;

    int entryFilled = 0;
    int buyPlaced = 5;
    int split1Placed = 5;
    int exitFilled = 0;
    int buyPlaced1 = 5;

    AccountDescription account = loadAccount(controller, log);
    if (null == account) {
      return;
    }
    Contract contract = loadContract(contractName, controller, log);
    if (null == contract) {
      return;
    }
    PricesController priceC = loadPricesController(side, contract, controller, log);
    if (null == priceC) {
      return;
    }
    priceC.sendPending();
    PriceSnapshot prices = priceC.createSnapshot();
    if (null == prices) {
      return;
    }

    double price = side == Side.BUY
                   ?
                   prices.getDisplayBid() - contract.getTickSize() * offsetTicks
                   :
                   prices.getDisplayAsk() + contract.getTickSize() * offsetTicks;
    CVSOrder order = placeOrder(side, entryQty, contract, price, controller, log);
    if (null == order) {
      return;
    }

    CVSOrder position = fillOrder(order, fillQty, controller, log);
    if (null == position) {
      return;
    }
    // For a sell with bid 50.00 and tick 0.01: stop = 50.00 + 1.70 = 51.70, split1 = 50.00 - 1.50
    // = 48.50, split2 = 50.00 - 1.70 = 48.30.
    double stopPrice = side == Side.BUY
                   ?
                   prices.getDisplayAsk() - contract.getTickSize() * stopOffsetTicks
                   :
                   prices.getDisplayBid() + contract.getTickSize() * stopOffsetTicks;
    double split1Price = side == Side.BUY
                   ?
                   prices.getDisplayAsk() + contract.getTickSize() * split1OffsetTicks
                   :
                   prices.getDisplayBid() - contract.getTickSize() * split1OffsetTicks;
    double split2Price = side == Side.BUY
                   ?
                   prices.getDisplayAsk() + contract.getTickSize() * split2OffsetTicks
                   :
                   prices.getDisplayBid() - contract.getTickSize() * split2OffsetTicks;
    OcoTrailingStopOrSplitExit exitDesc = createStandardDescriptor(position,
                                                                   stopPrice,
                                                                   split1Price,
                                                                   split2Price,
                                                                   prices.getLast());
    if (null == exitDesc) {
      return;
    }
    pause();

    ObjectList positions = fetchPositions(position, controller, log);
    if (null == positions) {
      return;
    }
    FilledOrder p = (FilledOrder)positions.first();
    OrderContingency posC = attachContingency(exitDesc, p, controller, log);
    if (null == posC) {
      return;
    }
    // Positional expectations: 0 entry filled, 5, 0, 5 + 5 = 10, 0 exit filled. The identical call
    // after the market returns expects the same values.
    if (!verifyEntryAndExit(posC,
                            entryFilled,
                            buyPlaced,
                            0,
                            split1Placed + buyPlaced1,
                            exitFilled,
                            controller,
                            log)) {
      return;
    }
    pause();
    pause();
    String oId1 = null;
    String oId2 = null;
    String oId3 = null;
    // Working orders are read for this account in paper mode. A null list or a null element ends
    // the run without a pass.
    ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account,
                                                                                  TradingMode.PAPER,
                                                                                  contract);
    if (null == orders) {
      return;
    }
    for (CVSOrder o : (Iterable<CVSOrder>) orders) {
      if (null == o) {
        return;
      }
      // Each exit order fills the first empty id slot; once all three are set, any further exit
      // overwrites oId3. Every exit order seen here must verify as manual, not only the first
      // three.
      if (posC.orderRelation(o) == ContingencyRole.EXIT) {
        if (null != oId1) {
          if (null != oId2) {
            oId3 = o.getThisOrderId();
          }
          else {
            oId2 = o.getThisOrderId();
          }
        }
        else {
          oId1 = o.getThisOrderId();
        }
        if (!verifyManual(o, log)) {
          return;
        }
      }
    }
    pause();
    pause();

    log.log("Market: mkt = " + priceC.createSnapshot().getLast() + " start moving:");
    log.indentIn();
    // Five steps of -2 add up to a 10-tick move. After each step, three extra pauses come before
    // the working orders are queried again.
    for (int i = 0; i < 5; i++) {
      // move market away
      priceC.adjustPrices(-2);
      pause();
      pause();
      double mkt = priceC.createSnapshot().getLast();
      log.log("Market moved away 2 ticks. mkt = " +
              mkt +
              ". Order replaced - following the market.");
      pause();
      pause();
      pause();
      orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account,
                                                                     TradingMode.PAPER,
                                                                     contract);
      if (null == orders) {
        return;
      }
      for (CVSOrder o : (Iterable<CVSOrder>) orders) {
        if (null == o) {
          return;
        }
        // Orders recorded before the move are skipped. A null id never matches because
        // equals(null) returns false, so with fewer than three recorded exits every unrecorded
        // exit is still checked.
        if (!o.getThisOrderId().equals(oId1) &&
            !o.getThisOrderId().equals(oId2) &&
            !o.getThisOrderId().equals(oId3)) {
          if (posC.orderRelation(o) == ContingencyRole.EXIT) {
            // The expected flag follows the global ContingencyManager switch, which is read again
            // for each order.
            boolean assertValue = ContingencyManager.getInstance().isEnabled()
                                  ? verifyManual(o, log)
                                  : verifyAutomated(o, log);
            if (!assertValue) {
              return;
            }
          }
        }
      }
    }
    // move market closer
    for (int i = 0; i < 5; i++) {
      priceC.adjustPrices(2);
      pause();
      pause();
      double mkt = priceC.createSnapshot().getLast();
      log.log("Market moved closer 2 ticks. mkt = " +
              mkt +
              ". Order is waiting.");
    }
    log.indentOut();
    prices = priceC.createSnapshot();
    log.log("Market: mkt = " + prices.getLast() + " stop moving.");
    pause();
    pause();
    if (!verifyEntryAndExit(posC,
                            entryFilled,
                            buyPlaced,
                            0,
                            split1Placed + buyPlaced1,
                            exitFilled,
                            controller,
                            log)) {
      return;
    }
    succeed("passed");
    // Orders are cancelled only after a pass; early returns leave them working.
    priceC.cancelAll();
    pause();
    pause();
  }
}
