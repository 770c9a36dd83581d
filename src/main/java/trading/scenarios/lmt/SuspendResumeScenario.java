/*
 * Checks that a contingency completes when the source order and its trailing stop exit are filled
 * back to back. The two first fills are bracketed by registering and unregistering the
 * ThreadAffinityGuard section "stop_assure", and each later wait for a stop order uses
 * "stop_assure_place". A loop keeps filling the first order of the stop child while its status is
 * NEW. The run then checks entry 3, exit 3 and COMPLETE_FILLED.
 */
package trading.scenarios.lmt;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contingency.ThreadAffinityGuard;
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
 * LMT - Q - Fill the source order and the trailing stop exit together and verify the contingency completes.
 * 
 * Steps:
 * 1. Place the source order (Buy 3 @ BID - 10 ticks)
 * 2. Attach the contingency (Trailing Stop @ ASK - 100 ticks, Profitable @ ASK + 100 ticks)
 * 3. Verify the initial quantities
 * 4. Fill the source order (+3) and the trailing stop (+3) inside the "stop_assure" section
 * 5. Keep filling newly placed trailing stop orders while the stop child is still NEW
 * 6. Verify fill amounts (+3 entry, +3 exit)
 * 7. Verify COMPLETE_FILLED status
 */
public class SuspendResumeScenario extends TrailingStopExitScenario {

/**
 * Passes the scenario title to the superclass and appends the expected steps with appendLog.
 */
public SuspendResumeScenario() {
super("LMT - Q - attach to order, move mkt, suspend, fill source, fill stop, resume");
appendLog("Order: Buy 3 @ASK + 10 ticks");
appendLog("Attach: OCO Trailing Stop @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
appendLog("Verify: Sell 3 STOP");
appendLog("Verify: Sell 3 unplaced");
appendLog("Verify: Entry 0 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Suspend");
appendLog("Fill stop: +3");
appendLog("Verify: Sell 0 unplaced");
appendLog("Verify: Sell 0 placed");
appendLog("Verify: Sell 0 STOP");
appendLog("Verify: Entry 3 filled");
appendLog("Verify: Exit 3 filled");
appendLog("Resume");
appendLog("Status: COMPLETE_FILLED");
}

@Override
protected void execute(ContingencyController controller, TestLogger logger) {
// The literal name applies only when the registry has no primary contract.
String contractname = "ES1-";
Contract contractool = OrderSlotRegistry.getInstance().getPrimary();
if (contractool != null) contractname = contractool.getName();
Side side = Side.BUY;
int qty = 3;
int closingTicks = 10;
int takeProfitTicks = 100;
int trailingTicks = 100;
int orderFillQty = 3;
int exitFillQty = 3;
// Group 1 is right after attach: 3 unplaced and 3 in the stop, so placed plus stop is 0 + 3 = 3.
int expectedQty1 = 3;
int expectedEntry1 = 0;
int expectedUnplaced1 = 3;
int expectedPlaced1 = 0;
int expectedStop1 = 3;
int expectedExit1 = 0;
// Group 2 is after both fills: entry 3 and exit 3, with unplaced, placed and stop all 0.
int expectedQty2 = 3;
int expectedEntry2 = 3;
int expectedUnplaced2 = 0;
int expectedPlaced2 = 0;
int expectedStop2 = 0;
int expectedExit2 = 3;
if (loadAccount(controller, logger) == null) return;
Contract frontmonth = loadContract(contractname, controller, logger);
if (frontmonth == null) return;
PricesController pricesController = loadPricesController(side, frontmonth, controller, logger);
if (pricesController == null) return;
PriceSnapshot rng = loadRange(side, frontmonth, controller, logger);
if (rng == null) return;
// For a buy, the limit is the bid minus 10 ticks; for example, bid 4000.00 with tick 0.25 gives
// 3997.50.
double limit1 = side == Side.BUY ? rng.getDisplayBid() - closingTicks * frontmonth.getTickSize() : rng.getDisplayAsk() + closingTicks * frontmonth.getTickSize();
CVSOrder record = placeOrder(side, qty, frontmonth, limit1, controller, logger);
if (record == null) return;
// With ask 4000.25 and tick 0.25, the stop is 4000.25 − 25 = 3975.25 and the target is 4025.25.
double stopLoss = side == Side.BUY ? rng.getDisplayAsk() - trailingTicks * frontmonth.getTickSize() : rng.getDisplayBid() + trailingTicks * frontmonth.getTickSize();
double takeProfit = side == Side.BUY ? rng.getDisplayAsk() + takeProfitTicks * frontmonth.getTickSize() : rng.getDisplayBid() - takeProfitTicks * frontmonth.getTickSize();
OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(record, stopLoss, takeProfit, rng.getLast());
if (descriptor == null) return;
pause();
OrderContingency contingency = attachContingency(descriptor, record, controller, logger);
if (contingency == null) return;
pause();
boolean ok = verifyEntryAndExit(contingency, expectedQty1, expectedEntry1, expectedExit1, expectedPlaced1 + expectedStop1, expectedUnplaced1, controller, logger);
if (!ok) return;
// The stop child's first order is fetched before the guarded section, so the fill below targets an
// order that already exists.
OrderContingency stop = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
if (stop == null) return;
CVSOrder Order_stop = waitForFirstOrder(stop, controller, logger);
if (Order_stop == null) return;
// Both fills run between register and unregister of the same section name. Neither result is
// checked until after the loop, so the stop fill is attempted even if the source fill returned
// null.
ThreadAffinityGuard.getInstance().register("stop_assure");
record = fillOrder (record, orderFillQty, controller, logger);
Order_stop = fillOrder (Order_stop, exitFillQty, controller, logger);
ThreadAffinityGuard.getInstance().unregister("stop_assure");
// a replacement stop order may be placed after the fill; fill each one until the stop child leaves NEW
do {
	ThreadAffinityGuard.getInstance().register("stop_assure_place");
	// The body runs at least once; a null wait ends the loop and leaves Order_stop as the order
	// from the first stop fill.
	CVSOrder Order_stop2 = waitForFirstOrder(stop, controller, logger);
	ThreadAffinityGuard.getInstance().unregister("stop_assure_place");
	if (Order_stop2 == null) break;
	ThreadAffinityGuard.getInstance().register("stop_assure");
	Order_stop = fillOrder(Order_stop2, exitFillQty, controller, logger);
	ThreadAffinityGuard.getInstance().unregister("stop_assure");
} while (stop.getStatus() == OrderState2.NEW);
// The deferred null checks for the source and stop fills happen here.
if (!ok || record == null || Order_stop == null) return;
pause();
// Placed plus stop is expected to be 0 + 0, with entry and exit both 3.
if (!verifyEntryAndExit(contingency, expectedQty2, expectedEntry2, expectedExit2, expectedPlaced2 + expectedStop2, expectedUnplaced2, controller, logger)) return;
if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

// succeed comes before cancelAll, so cleanup happens only on the passing path.
succeed("passed");
pricesController.cancelAll();

pause();
pause();
}

}
