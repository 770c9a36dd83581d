/*
 * Runs a buy limit order with an attached trailing-stop/profitable-exit contingency through two
 * partial source fills, with a fill of the profitable exit between them. The contingency's
 * quantities are checked after each fill against four expected groups. verifyEntryAndExit receives
 * placed and stop added together. Each helper is null-checked, and a failure ends the run before
 * succeed. The run closes expecting NEW status while entry stands at 5 of 10.
 */
package trading.scenarios.lmt;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;
import CVS.contract.Contract;
import CVS.order.Side;

/**
 * LMT - R - Partial fills of the source order around a fill of the placed limit exit.
 * 
 * Steps:
 * 1. Place the source order (Buy 10 @ BID - 10 ticks)
 * 2. Attach the contingency (Trailing Stop @ ASK - 100 ticks, Profitable @ ASK + 100 ticks)
 * 3. Verify the initial quantities
 * 4. Fill the source order (+2) and verify
 * 5. Fill the placed profitable exit order (+2) and verify
 * 6. Fill the source order (+3) and verify
 * 7. Verify NEW status
 */
public class PartialFillSourceScenario extends TrailingStopExitScenario {

/**
 * Passes the scenario title to the superclass and appends the expected steps with appendLog; no
 * order is placed here.
 */
public PartialFillSourceScenario() {
super("LMT - R - attach to order, partial fill source order, fill limit, partial fill source order");
appendLog("Order: Buy 10 @ASK + 10 ticks");
appendLog("Attach: OCO Trailing Stop @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
appendLog("Verify: Sell 10 STOP");
appendLog("Verify: Sell 10 unplaced");
appendLog("Verify: Entry 0 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Fill source: +2");
appendLog("Verify: Sell 8 unplaced");
appendLog("Verify: Sell 2 placed");
appendLog("Verify: Sell 10 STOP");
appendLog("Verify: Entry 2 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Fill placed limit: +2");
appendLog("Verify: Sell 8 unplaced");
appendLog("Verify: Sell 0 placed");
appendLog("Verify: Sell 8 STOP");
appendLog("Verify: Entry 2 filled");
appendLog("Verify: Exit 2 filled");
appendLog("Fill source: +3");
appendLog("Verify: Sell 5 unplaced");
appendLog("Verify: Sell 3 placed");
appendLog("Verify: Sell 8 STOP");
appendLog("Verify: Entry 5 filled");
appendLog("Verify: Exit 2 filled");
}

@Override
protected void execute(ContingencyController controller, TestLogger logger) {
// The literal name applies only when the registry has no primary contract.
String contractname = "ES1-";
Contract contractool = OrderSlotRegistry.getInstance().getPrimary();
if (contractool != null) contractname = contractool.getName();
Side side = Side.BUY;
int qty = 10;
int closingTicks = 10;
int takeProfitTicks = 100;
int trailingTicks = 100;
int orderFillQty = 2;
int orderFillQty1 = 3;
int childFillQty = 2;
// Group 1 is right after attach: 10 unplaced and 10 in the stop, so placed plus stop is 0 + 10 =
// 10.
int expectedQty1 = 10;
int expectedEntry1 = 0;
int expectedUnplaced1 = 10;
int expectedPlaced1 = 0;
int expectedStop1 = 10;
int expectedExit1 = 0;
// Group 2 follows the +2 source fill: 2 placed and 8 unplaced with the stop still at 10, so placed
// plus stop is 12.
int expectedQty2 = 10;
int expectedEntry2 = 2;
int expectedUnplaced2 = 8;
int expectedPlaced2 = 2;
int expectedStop2 = 10;
int expectedExit2 = 0;
// Group 3 follows the +2 profitable exit fill: placed drops to 0, the stop drops to 10 − 2 = 8 and
// exit becomes 2.
int expectedQty3 = 10;
int expectedEntry3 = 2;
int expectedUnplaced3 = 8;
int expectedPlaced3 = 0;
int expectedStop3 = 8;
int expectedExit3 = 2;
// Group 4 follows the +3 source fill: entry 2 + 3 = 5, unplaced 8 − 3 = 5, placed 3 and stop 8, so
// placed plus stop is 11.
int expectedQty4 = 10;
int expectedEntry4 = 5;
int expectedUnplaced4 = 5;
int expectedPlaced4 = 3;
int expectedStop4 = 8;
int expectedExit4 = 2;
if (loadAccount(controller, logger) == null) return;
Contract goldcycle = loadContract(contractname, controller, logger);
if (goldcycle == null) return;
PricesController pricesController = loadPricesController(side, goldcycle, controller, logger);
if (pricesController == null) return;
// Unlike the sell scenarios, the price reference here comes from loadRange rather than a snapshot
// of the prices controller.
PriceSnapshot rng = loadRange(side, goldcycle, controller, logger);
if (rng == null) return;
// For a buy, the limit is the bid minus 10 ticks; for example, bid 4000.00 with tick 0.25 gives
// 4000.00 − 2.50 = 3997.50.
double limit1 = side == Side.BUY ? rng.getDisplayBid() - closingTicks * goldcycle.getTickSize() : rng.getDisplayAsk() + closingTicks * goldcycle.getTickSize();
CVSOrder record = placeOrder(side, qty, goldcycle, limit1, controller, logger);
if (record == null) return;
// For a buy, the trailing stop sits below the ask and the target above it: ask 4000.25 with tick
// 0.25 gives stop 3975.25 and target 4025.25.
double stopLoss = side == Side.BUY ? rng.getDisplayAsk() - trailingTicks * goldcycle.getTickSize() : rng.getDisplayBid() + trailingTicks * goldcycle.getTickSize();
double takeProfit = side == Side.BUY ? rng.getDisplayAsk() + takeProfitTicks * goldcycle.getTickSize() : rng.getDisplayBid() - takeProfitTicks * goldcycle.getTickSize();
OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(record, stopLoss, takeProfit, rng.getLast());
if (descriptor == null) return;
pause();
OrderContingency contingency = attachContingency(descriptor, record, controller, logger);
if (contingency == null) return;
pause();
if (!verifyEntryAndExit (contingency, expectedQty1, expectedEntry1, expectedExit1, expectedPlaced1 + expectedStop1, expectedUnplaced1, controller, logger)) return;
record = fillOrder (record, orderFillQty, controller, logger);
if (record == null) return;

pause();
if (!verifyEntryAndExit (contingency, expectedQty2, expectedEntry2, expectedExit2, expectedPlaced2 + expectedStop2, expectedUnplaced2, controller, logger)) return;
// The profitable exit child's first working order is filled by childFillQty, which equals the 2
// expected as placed.
OrderContingency profitableExit = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
if (profitableExit == null) return;
CVSOrder profitableExitOrder = waitForFirstOrder(profitableExit, controller, logger);
if (profitableExitOrder == null) return;

profitableExitOrder = fillOrder (profitableExitOrder, childFillQty, controller, logger);
if (profitableExitOrder == null) return;
pause();
if (!verifyEntryAndExit(contingency, expectedQty3, expectedEntry3, expectedExit3, expectedPlaced3 + expectedStop3, expectedUnplaced3, controller, logger)) return;
// The second source fill of 3 works on the order returned by the first fill.
record = fillOrder (record, orderFillQty1, controller, logger);
if (record == null) return;
pause();
if (!verifyEntryAndExit(contingency, expectedQty4, expectedEntry4, expectedExit4, expectedPlaced4 + expectedStop4, expectedUnplaced4, controller, logger)) return;

// The contingency must still report NEW with only 5 of 10 entered.
if (!verifyStatus(contingency, OrderState2.NEW, controller, logger)) return;

// succeed comes before cancelAll, so cleanup happens only on the passing path.
succeed("passed");
pricesController.cancelAll();

pause();
pause();
}

}
