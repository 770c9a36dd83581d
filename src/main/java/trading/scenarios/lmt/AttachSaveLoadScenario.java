/*
 * Runs one end-to-end paper-trading check of an OCO trailing-stop/profitable-exit contingency on a
 * sell limit order, using helpers inherited from TrailingStopExitScenario. The constructor only
 * records the expected script through appendLog, and execute performs it. execute places the
 * source order, attaches the contingency and fills the entry. It then swings the market, saves the
 * contingency as XML, and edits and partly fills the live exit orders. Finally it loads the saved
 * XML back onto the same filled source order. Each helper result is null-checked, and a null ends
 * the run before succeed, so the calls must run in the script's order.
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
import CVS.xml.XmlNode;

/**
 * LMT - P - Attach a contingency to an order, save it, replace and partially fill the exit orders, then load it again.
 * 
 * Steps:
 * 1. Place the source order (Sell 3 @ ASK + 100 ticks)
 * 2. Attach the contingency (Trailing Stop @ BID + 120 ticks, Profitable @ BID - 100 ticks)
 * 3. Verify the initial quantities
 * 4. Fill the source order (+3) and verify
 * 5. Move the market away 4 ticks and back again
 * 6. Save the contingency
 * 7. Replace exit quantities: Stop 3 -> 8, Limit 3 -> 6
 * 8. Fill the stop order (+2) and the limit order (+1)
 * 9. Replace exit quantities: Stop -> 5, Limit -> 4
 * 10. Load the saved contingency onto the filled source order and verify
 * 11. Fill the trailing stop (+4) and verify
 * 12. Verify COMPLETE_FILLED status
 */
public class AttachSaveLoadScenario extends TrailingStopExitScenario {

/**
 * Passes the scenario title to the superclass and appends the expected steps with appendLog; no
 * order or price is touched here.
 */
public AttachSaveLoadScenario() {
super("LMT - P - attach to order, save, cxlr placed order qty, partial fill placed, cxlr placed order qty, load");
appendLog("Order: Sell 3 @ASK + 100 ticks");
appendLog("Attach: Trailing Stop @Ask + 120 ticks, Profitable @BID - 120 ticks");
appendLog("Verify: Buy 3 unplaced");
appendLog("Verify: Buy 3 STOP");
appendLog("Verify: Buy 0 placed");
appendLog("Verify: Entry 0 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Fill order: +3");
appendLog("Verify: Buy 0 unplaced");
appendLog("Verify: Buy 3 STOP");
appendLog("Verify: Buy 3 placed");
appendLog("Verify: Entry 3 filled");
appendLog("Verify: Exit 0 filled");
appendLog("Move market away: -4 ticks");
appendLog("Move market closer: +4 ticks");
appendLog("Save");
appendLog("Replace: Buy 3 STOP @ASK + 120");
appendLog("   with: Buy 8 STOP @ASK + 120");
appendLog("Replace: Buy 3 @BID - 100");
appendLog("   with: Buy 6 @BID - 100");
appendLog("Fill STOP order: +2");
appendLog("Fill placed order: +1");
appendLog("Replace: Buy 6 STOP @ASK + 120");
appendLog("   with: Buy 5 STOP @ASK + 120");
appendLog("Replace: Buy 5 @BID - 100");
appendLog("   with: Buy 4 @BID - 100");
appendLog("Load");
appendLog("Verify: Buy 4 STOP");
appendLog("Verify: Buy 2 placed");
appendLog("Verify: Entry 3 filled");
appendLog("Verify: Exit 3 filled");
appendLog("Fill stop: +4");
appendLog("Verify: Entry 3 filled");
appendLog("Verify: Exit 7 filled");
appendLog("Status: COMPLETE_FILLED");
}

@Override
protected void execute(ContingencyController controller, TestLogger logger) {
// The literal name is used only when the registry has no primary contract; otherwise the primary
// contract's name replaces it.
String contractname = "ECL1-";
Contract contractool = OrderSlotRegistry.getInstance().getPrimary();
if (contractool != null) contractname = contractool.getName();
Side side = Side.SELL;
// Quantities and tick offsets for the script follow; each expectedN group below is the state the
// contingency should report at the Nth verification.
int qty = 3;
int closingTicks = 100;
int trailingTicks = 120;
int takeProfitTicks = 100;
int newStopQty = 8;
int newOrderQty = 6;
int newStopQty2 = 5;
int newOrderQty2 = 4;
int trailingStopFillQty = 2;
int childFillQty = 1;
int stopFillQty = 4;
// Group 1 is right after attach: nothing is filled, all 3 are unplaced and 3 are in the stop.
int expectedQty1 = 3;
int expectedEntry1 = 0;
int expectedUnplaced1 = 3;
int expectedStop1 = 3;
int expectedPlaced1 = 0;
int expectedExit1 = 0;
// Group 2 follows the +3 source fill: the 3 move from unplaced to placed, and the stop stays at 3.
int expectedQty2 = 3;
int expectedEntry2 = 3;
int expectedUnplaced2 = 0;
int expectedStop2 = 3;
int expectedPlaced2 = 3;
int expectedExit2 = 0;
// Group 3 is checked on the loaded contingency: exit 3 is the earlier stop fill of 2 plus the
// limit fill of 1, and stop 4 with placed 2 is what it must report after the second round of
// replacements.
int expectedQty3 = 3;
int expectedEntry3 = 3;
int expectedUnplaced3 = 0;
int expectedStop3 = 4;
int expectedPlaced3 = 2;
int expectedExit3 = 3;
// Group 4 follows the +4 stop fill: exit rises from 3 to 7, and nothing is left in stop or placed.
int expectedQty4 = 3;
int expectedEntry4 = 3;
int expectedUnplaced4 = 0;
int expectedStop4 = 0;
int expectedPlaced4 = 0;
int expectedExit4 = 7;
// A null from any loader stops the run before an order is sent.
if (loadAccount(controller, logger) == null) return;
Contract venue = loadContract(contractname, controller, logger);
if (venue == null) return;
PricesController pricesController = loadPricesController(side, venue, controller, logger);
if (pricesController == null) return;
pricesController.sendPending();
// This one snapshot is the price reference for the entry limit and both exit prices below.
PriceSnapshot rng = pricesController.createSnapshot();
if (rng == null) return;
// For a sell, the limit is the ask plus closingTicks ticks; for example, ask 50.00 with tick size
// 0.01 gives 50.00 + 100 × 0.01 = 51.00.
double limit1 = side == Side.BUY ? rng.getDisplayBid() - closingTicks * venue.getTickSize() : rng.getDisplayAsk() + closingTicks * venue.getTickSize();
CVSOrder record = placeOrder(side, qty, venue, limit1, controller, logger);
if (record == null) return;
double stopLoss = side == Side.BUY ? rng.getDisplayAsk() - trailingTicks * venue.getTickSize() : rng.getDisplayBid() + trailingTicks * venue.getTickSize();
double takeProfit = side == Side.BUY ? rng.getDisplayAsk() + takeProfitTicks * venue.getTickSize() : rng.getDisplayBid() - takeProfitTicks * venue.getTickSize();
// The descriptor also receives the snapshot's last price alongside the two exit prices.
OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(record, stopLoss, takeProfit, rng.getLast());
if (descriptor == null) return;
pause();
OrderContingency contingency = attachContingency(descriptor, record, controller, logger);
if (contingency == null) return;
// The fifth argument is placed plus stop, so this check expects 0 + 3 = 3.
if (!verifyEntryAndExit(contingency, expectedQty1, expectedEntry1, expectedExit1, expectedPlaced1 + expectedStop1, expectedUnplaced1, controller, logger)) return;
// fillOrder returns the updated source order, which replaces record; the later load attaches to
// this filled order.
record = fillOrder (record, qty, controller, logger);
if (record == null) return;
pause();

// Placed plus stop is now 3 + 3 = 6.
if (!verifyEntryAndExit(contingency, expectedQty2, expectedEntry2, expectedExit2, expectedPlaced2 + expectedStop2, expectedUnplaced2, controller, logger)) return;
logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
logger.indentIn();
// Two −2 adjustments followed by two +2 adjustments give a net adjustment of zero before the exits
// are looked up and saved.
for (int i = 0; i < 2; i++){
	pricesController.adjustPrices(-2);
	pause();
	pause();
	logger.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
}
for (int i = 0; i < 2; i++){
	pricesController.adjustPrices(2);
	pause();
	pause();
	logger.log("Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
}
logger.indentOut();
logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

pause();
// Both exit children's first working orders are fetched before the save, so the save captures the
// contingency before any of the edits below.
OrderContingency trailingStopChild = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
if (trailingStopChild == null) return;
CVSOrder Order_trailingStop = waitForFirstOrder(trailingStopChild, controller, logger);
if (Order_trailingStop == null) return;
OrderContingency takeProfitChild = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, logger);
if (takeProfitChild == null) return;
CVSOrder Order_takeProfit = waitForFirstOrder(takeProfitChild, controller, logger);
if (Order_takeProfit == null) return;

// The XML is the only state carried to the load step; the original contingency object is not used
// again after this point.
XmlNode xml = saveContingency(contingency, controller, logger);
if (xml == null) return;
pause();

// The first replacement raises the live stop to 8 and the limit to 6, so the partial fills below
// leave open quantity on both: 8 − 2 = 6 and 6 − 1 = 5.
Order_trailingStop = replaceOrderQty(Order_trailingStop, newStopQty, controller, logger);
if (Order_trailingStop == null) return;
pause();
Order_takeProfit = replaceOrderQty(Order_takeProfit, newOrderQty, controller, logger);
if (Order_takeProfit == null) return;

pause();
// Fills of 2 on the stop and 1 on the limit make up the 3 exit fills expected after the load.
Order_trailingStop = fillOrder(Order_trailingStop, trailingStopFillQty, controller, logger);
if (Order_trailingStop == null) return;
pause();
Order_takeProfit = fillOrder(Order_takeProfit, childFillQty, controller, logger);
if (Order_takeProfit == null) return;

pause();
// The second replacement lowers the stop to 5 and the limit to 4 while they still carry their
// fills.
Order_trailingStop = replaceOrderQty(Order_trailingStop, newStopQty2, controller, logger);
if (Order_trailingStop == null) return;
pause();
Order_takeProfit = replaceOrderQty(Order_takeProfit, newOrderQty2, controller, logger);
if (Order_takeProfit == null) return;

pause();
// The saved XML is loaded onto record, the filled source order, producing a new contingency that
// the rest of the run checks instead of the first one.
OrderContingency contingency2 = loadContingencyForOrder(xml, record, controller, logger);
if (contingency2 == null) return;
pause();

if (!verifyEntryAndExit(contingency2, expectedQty3, expectedEntry3, expectedExit3, expectedPlaced3 + expectedStop3, expectedUnplaced3, controller, logger)) return;

// The trailing stop child is looked up again on the loaded contingency, and its first order is
// filled by 4, matching expectedStop3.
trailingStopChild = fetchMember(contingency2, OrderType.TRAILING_STOP_EXIT, controller, logger);
if (trailingStopChild == null) return;
CVSOrder Order_stop = waitForFirstOrder(trailingStopChild, controller, logger);
if (Order_stop == null) return;
Order_stop = fillOrder (Order_stop, stopFillQty, controller, logger);
if (Order_stop == null) return;

pause();
// Placed plus stop is expected to be 0 + 0, and exit to be 3 + 4 = 7.
if (!verifyEntryAndExit(contingency2, expectedQty4, expectedEntry4, expectedExit4, expectedPlaced4 + expectedStop4, expectedUnplaced4, controller, logger)) return;

// With entry 3 and exit 7 verified, the loaded contingency must report COMPLETE_FILLED.
if (!verifyStatus(contingency2, OrderState2.COMPLETE_FILLED, controller, logger)) return;

// succeed runs before cleanup; cancelAll and the final pauses are reached only on this passing
// path.
succeed("passed");

pause();
pricesController.cancelAll();

pause();
pause();
}

}
