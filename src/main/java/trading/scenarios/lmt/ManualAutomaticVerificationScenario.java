/*
 * Checks whether the exit orders of a trailing-stop/profitable-exit contingency are tagged as
 * manual or automated. It does this by walking the account's paper working orders for the contract
 * after each stage. A sell 20 limit is filled by 2 and repriced before the contingency is
 * attached, so the contingency covers the remaining 18. The loops share three recorded order ids:
 * the exit order seen after attach, and the first and last new exit orders after the +3 fill. Each
 * later pass examines only exit orders outside those ids. The expected tag of later orders depends
 * on whether ContingencyManager reports itself enabled.
 */
package trading.scenarios.lmt;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contingency2.ContingencyManager;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * LMT - S - Manual/Automatic orders verification with market movement.
 * 
 * This test verifies that exit orders are tagged as manual or automated:
 * - Exit orders present right after attaching are manual
 * - After a source fill, the first new exit order is automated; the second is manual
 *   when the contingency manager is enabled, otherwise automated
 * - Exit orders placed while the market moves away are manual when the contingency
 *   manager is enabled, otherwise automated
 * 
 * Steps:
 * 1. Place the source order (Sell 20 @ ASK + 100 ticks)
 * 2. Fill the source order (+2)
 * 3. Replace the source order (@ ASK + 105 ticks)
 * 4. Attach the contingency (Trailing Stop @ BID + 170 ticks, Profitable @ BID - 150 ticks)
 * 5. Verify quantities
 * 6. Verify the existing exit orders are manual
 * 7. Fill the source order (+3) and verify quantities
 * 8. Verify the new exit orders
 * 9. Move the market away 5 ticks, one tick at a time, verifying each new exit order
 * 10. Move the market back 5 ticks
 * 11. Verify quantities
 */
public class ManualAutomaticVerificationScenario extends TrailingStopExitScenario {

/**
 * Passes the scenario title to the superclass and appends the expected steps with appendLog;
 * execution happens only in execute.
 */
public ManualAutomaticVerificationScenario() {
super("LMT - S - Manual/Automatic orders verification");
appendLog("Order: Sell 20 @ASK + 100 ticks");
appendLog("Fill: +2");
appendLog("Replace: @ASK + 105 ticks");
appendLog("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
appendLog("Verify: Buy 18 unplaced");
appendLog("Verify: Buy 0 placed");
appendLog("Verify: Buy 18 STOP");
appendLog("Verify: Entry 0 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Verify if the order is manual: isManual = true");
appendLog("Fill Order: +3");
appendLog("Verify: Buy 15 unplaced");
appendLog("Verify: Buy 3 placed");
appendLog("Verify: Buy 18 STOP");
appendLog("Verify: Entry 3 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Verify if 1 order is automated, if Allow Interaction is ON: isAutomated = true");
appendLog("Verify if 1 order is manual, if Allow Interaction is ON: isManual = true");
appendLog("Verify if the 2 orders are automated, if Allow Interaction is OFF: isAutomated = true");
appendLog("Move market away: -5 ticks");
appendLog("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
appendLog("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
appendLog("Move market closer: +5 ticks");
appendLog("Verify: Buy 15 unplaced");
appendLog("Verify: Buy 3 placed");
appendLog("Verify: Buy 18 STOP");
appendLog("Verify: Entry 3 filled");
appendLog("Verify: Exit 0 filled");
}

/**
 * The unchecked suppression covers the casts of ObjectListView to Iterable<CVSOrder> in the order
 * loops below.
 */
@Override
@SuppressWarnings("unchecked")
protected void execute(ContingencyController controller, TestLogger logger) {
// The literal name applies only when the registry has no primary contract.
String contractname = "ECL1-";
Contract contractool = OrderSlotRegistry.getInstance().getPrimary();
if (contractool != null) contractname = contractool.getName();
Side side = Side.SELL;
int qty = 20;
int orderFillQty1 = 2;
int orderFillQty2 = 3;
int closingTicks = 100;
int adjustClosingTicks = 105;
int trailingTicks = 170;
int takeProfitTicks = 150;
// Group 1 is right after attach: qty 18 = 20 − 2 filled before attach, all 18 unplaced and 18 in
// the stop, with no entry or exit fills counted.
int expectedQty1 = 18;
int expectedEntry1 = 0;
int expectedExit1 = 0;
int expectedPlaced1 = 0;
int expectedUnplaced1 = 18;
int expectedStop1 = 18;
// Group 2 follows the +3 fill: entry 3, 3 placed, 18 − 3 = 15 unplaced and the stop still at 18.
int expectedQty2 = 18;
int expectedEntry2 = 3;
int expectedExit2 = 0;
int expectedPlaced2 = 3;
int expectedUnplaced2 = 15;
int expectedStop2 = 18;
// The account is kept, unlike the loader results elsewhere, because the working-order queries
// below need it.
AccountDescription account = loadAccount(controller, logger);
if (account == null) return;
Contract contractactiveES = loadContract(contractname, controller, logger);
if (contractactiveES == null) return;
PricesController pricesController = loadPricesController(side, contractactiveES, controller, logger);
if (pricesController == null) return;
pricesController.sendPending();
PriceSnapshot rng = pricesController.createSnapshot();
if (rng == null) return;
double limit1 = side == Side.BUY ? rng.getDisplayBid() - closingTicks * contractactiveES.getTickSize() : rng.getDisplayAsk() + closingTicks * contractactiveES.getTickSize();
CVSOrder record = placeOrder(side, qty, contractactiveES, limit1, controller, logger);
if (record == null) return;
// This +2 fill happens before the contingency exists; the contingency is still expected to report
// entry 0 and quantity 18.
record = fillOrder(record, orderFillQty1, controller, logger);
if (record == null) return;
// The reprice uses the same snapshot as the first limit; for a sell it moves 5 more ticks above
// the ask, for example 50.00 + 105 × 0.01 = 51.05.
double limit2 = side == Side.BUY ? rng.getDisplayBid() - adjustClosingTicks * contractactiveES.getTickSize() : rng.getDisplayAsk() + adjustClosingTicks * contractactiveES.getTickSize();
CVSOrder record2 = replaceOrderPrice (record, limit2, controller, logger);
if (record2 == null) return;
// The order returned by replaceOrderPrice becomes the source order for the attach.
record = record2;
double stopLoss = side == Side.BUY ? rng.getDisplayAsk() - trailingTicks * contractactiveES.getTickSize() : rng.getDisplayBid() + trailingTicks * contractactiveES.getTickSize();
double takeProfit = side == Side.BUY ? rng.getDisplayAsk() + takeProfitTicks * contractactiveES.getTickSize() : rng.getDisplayBid() - takeProfitTicks * contractactiveES.getTickSize();
OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(record, stopLoss, takeProfit, rng.getLast());
if (descriptor == null) return;
OrderContingency contingency = attachContingency(descriptor, record, controller, logger);
if (contingency == null) return;
// The fifth argument is placed plus stop: 0 + 18 = 18.
boolean ok = verifyEntryAndExit(contingency, expectedQty1, expectedEntry1, expectedExit1, expectedPlaced1 + expectedStop1, expectedUnplaced1, controller, logger);
if (!ok) return;
pause();
String Orderid = null;
// Working orders are read in paper mode for this contract; a null list or a null entry ends the
// run without succeeding.
ObjectListView ordersList = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contractactiveES);
if (ordersList == null) return;
for (CVSOrder Order : (Iterable<CVSOrder>) ordersList) {
	if (Order == null) return;
	// Only orders the contingency reports in the EXIT role are checked; if several match, Orderid
	// keeps the last one's id.
	if (contingency.orderRelation(Order) == ContingencyRole.EXIT) {
		Orderid = Order.getThisOrderId();
		ok = verifyManual(Order, logger);
		if (!ok) return;
	}
}
pause();
pause();
record = fillOrder (record, orderFillQty2, controller, logger);
if (record == null) return;
pause();
pause();
// Placed plus stop is now 3 + 18 = 21.
ok = verifyEntryAndExit(contingency, expectedQty2, expectedEntry2, expectedExit2, expectedPlaced2 + expectedStop2, expectedUnplaced2, controller, logger);
if (!ok) return;
pause();
pause();
String Orderid2 = null;
String Orderid3 = null;
ordersList = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contractactiveES);
if (ordersList == null) return;
for (CVSOrder Order : (Iterable<CVSOrder>) ordersList) {
	if (Order == null) return;
	// equals(Orderid) is false when Orderid is null, so if no exit order was recorded earlier,
	// every exit order here counts as new.
	if ((contingency.orderRelation(Order) == ContingencyRole.EXIT) && !Order.getThisOrderId().equals(Orderid)) {
		// The first new exit order seen is stored in Orderid2 and must be automated; each later
		// one overwrites Orderid3 and must be manual only when ContingencyManager is enabled.
		if (Orderid2 != null){
			Orderid3 = Order.getThisOrderId();
			if (ContingencyManager.getInstance().isEnabled()){
				ok = verifyManual(Order, logger);
			}
			else {
				ok = verifyAutomated(Order, logger);
			}
		}
		else {
			Orderid2 = Order.getThisOrderId();
			ok = verifyAutomated(Order, logger);
		}
		if (!ok) return;
	}
}
if (!ok) return;
pause();
logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
logger.indentIn();
// There are five −1 adjustments; after each, the list is read again and every exit order outside
// the three recorded ids is checked. An order found in an earlier step is therefore checked again
// in each later step.
for (int i = 0; i < 5; i++){
	pricesController.adjustPrices(-1);
	pause();
	pause();
	logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
	pause();
	pause();
	pause();
	ObjectListView ordersList2 = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contractactiveES);
	if (ordersList2 == null) return;
	for (CVSOrder Order : (Iterable<CVSOrder>) ordersList2) {
		if (Order == null) return;
		if (!Order.getThisOrderId().equals(Orderid) && !Order.getThisOrderId().equals(Orderid2) && !Order.getThisOrderId().equals(Orderid3)
				&& (contingency.orderRelation(Order) == ContingencyRole.EXIT)) {
			if (ContingencyManager.getInstance().isEnabled()){
				ok = verifyManual(Order, logger);
			}
			else {
				ok = verifyAutomated(Order, logger);
			}
			if (!ok) return;
		}
	}
	if (!ok) return;
}
// Five +1 adjustments undo the five −1 steps for a net adjustment of zero; no orders are inspected
// on the way back.
for (int i = 0; i < 5; i++){
	pricesController.adjustPrices(1);
	pause();
	pause();
	logger.log("Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
}
logger.indentOut();
logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");
pause();
// Group 2 values are checked again, so the market swing must leave every quantity as it was after
// the +3 fill.
ok = verifyEntryAndExit(contingency, expectedQty2, expectedEntry2, expectedExit2, expectedPlaced2 + expectedStop2, expectedUnplaced2, controller, logger);
if (!ok) return;
// Here cancelAll runs before succeed, and only on the path where every check passed.
pricesController.cancelAll();

pause();
pause();
succeed("passed");
}

}
