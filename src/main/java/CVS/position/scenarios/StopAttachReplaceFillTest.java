/*
 * Scripted scenario that places a three-lot SELL stop, attaches a trailing exit contingency, fully
 * fills the entry, shrinks the exit to two and walks the market down and back. It saves the
 * contingency as XML. After the save it cuts the working exit to one lot, moves its price and
 * fills it, and only then reloads the XML against the filled entry order. The final check expects
 * the reloaded contingency to be COMPLETE_FILLED. Each helper result is tested, and a null or
 * false return ends execute at that step.
 */
package CVS.position.scenarios;

import CVS.orderentry2.AccountDescription;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.xml.XmlNode;

public class StopAttachReplaceFillTest extends TrailingStopTestBase {

	/**
	 * The title goes to the base class, and each appendLog line states one planned step as text;
	 * nothing in execute reads them, so changes to the steps must be mirrored here by hand.
	 */
	public StopAttachReplaceFillTest() {
		super("STOP - H - attach to order, save, replace the placed order's qty and price, then fill placed, load");
		appendLog("Order: Sell 3 @ASK + 100 ticks");
		appendLog("Attach: Buy 3 STOP @ASK + 120 ticks");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
		appendLog("Replace: Buy 3 STOP @ASK + 120");
		appendLog("   with: Buy 2 STOP @ASK + 120");
		appendLog("Verify: Buy 2 STOP");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Move market away: -4 ticks");
		appendLog("Move market closer: +4 ticks");
		appendLog("Save");
		appendLog("Replace: Buy 2 STOP @ASK + 120");
		appendLog("   with: Buy 1 STOP @ASK + 120");
		appendLog("Replace: Buy 1 STOP @ASK + 120");
		appendLog("   with: Buy 1 STOP @ASK + 115");
		appendLog("Fill Placed: +1");
		appendLog("Load");
		appendLog("Status: COMPLETE_FILLED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		// Fallback instrument name, replaced whenever the registry holds a primary contract.
		String expectedInstrument = "ECL1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if(primaryContract != null)
		{
			expectedInstrument = primaryContract.getName();
		}

		// Inputs: a SELL entry of 3, a stop 50 ticks beyond the bid and an exit 120 ticks beyond
		// the ask; after the save the exit is cut to finalReplaceQty (1), repriced to
		// finalReplaceTicks (115) and filled by cunningFill (1).
		Side side = Side.SELL;
		int placedQty = 3;
		int triggerTicks = 50;
		int exitTicks = 120;
		int replaceQty = 2;
		int finalReplaceQty = 1;
		int finalReplaceTicks = 115;
		int cunningFill = 1;

		AccountDescription accountDescription = loadAccount(controller, logger);
		if(accountDescription == null) return;

		// First check, right after attaching: all fills 0, with placedQty (3) passed as
		// entryTicks.
		int exitQty = placedQty;
		int entryFill = 0;
		int entryTicks = placedQty;
		int exitFill = 0;
		int exitTicks1 = 0;

		// Second check, after the entry fills all 3: both entryFill2 and exitFill2 are 3.
		int exitQty2 = placedQty;
		int entryFill2 = placedQty;
		int entryTicks2 = 0;
		int exitFill2 = placedQty;
		int exitTicks2 = 0;

		// Third check, after the exit is replaced down to replaceQty: exitFill3 becomes 2.
		int exitQty3 = placedQty;
		int entryFill3 = placedQty;
		int entryTicks3 = 0;
		int exitFill3 = replaceQty;
		int exitTicks3 = 0;

		// Check after the load: exitFill4 is 0 and exitTicks4 is finalReplaceQty (1), the one lot
		// filled while the contingency was saved.
		int exitQty4 = placedQty;
		int entryFill4 = placedQty;
		int entryTicks4 = 0;
		int exitFill4 = 0;
		int exitTicks4 = finalReplaceQty;

		Contract commonContract = loadContract(expectedInstrument, controller, logger);
		if(commonContract == null) return;

		PricesController pricesController = loadPricesController(side, commonContract, controller, logger);
		if(pricesController == null) return;

		pricesController.sendPending();

		PriceSnapshot priceSnapshot = pricesController.createSnapshot();
		if(priceSnapshot == null) return;

		// For SELL the stop goes triggerTicks below the bid, e.g. 50.00 - 50 × 0.01 = 49.50; a BUY
		// goes that far above the ask.
		CVSOrder bap = placeOrder(
			side,
			placedQty,
			commonContract,
			side == Side.BUY ? (priceSnapshot.getDisplayAsk() + (commonContract.getTickSize() * triggerTicks)) : (priceSnapshot.getDisplayBid() - (commonContract.getTickSize() * triggerTicks)),
			OrderType.STOP, controller, logger);
		if(bap == null) return;

		// For SELL the exit sits exitTicks above the ask, e.g. 50.02 + 120 × 0.01 = 51.22.
		TrailingStopExitOrder trailingOrderDescriptor  = createStandardDescriptor(
			bap,
			side == Side.BUY ? priceSnapshot.getDisplayBid() - (commonContract.getTickSize() * exitTicks) : priceSnapshot.getDisplayAsk() + (commonContract.getTickSize() * exitTicks),
			priceSnapshot.getLast());
		if(trailingOrderDescriptor == null) return;

		pause();

		OrderContingency contingency = attachContingency(trailingOrderDescriptor, bap, controller, logger);
		if(contingency == null) return;

		// Verify 0 filled and 1 order working
		if(!verifyEntryAndExit(contingency, exitQty, entryFill, exitTicks1, exitFill, entryTicks, controller, logger)) return;
			
		// fill placed order
		CVSOrder baFill = fillOrder(bap, placedQty, controller, logger);
		// baFill is kept because the reload near the end attaches to this filled entry order.
		if(baFill == null) return;

		pause();
		pause();

		// Verify 3 filled and 1 order working
		if(!verifyEntryAndExit(contingency, exitQty2, entryFill2, exitTicks2, exitFill2, entryTicks2, controller, logger)) return;

		CVSOrder stopExit = waitForFirstOrder(contingency, controller, logger);
		if(stopExit == null) return;

		// Only the null test is used; later steps fetch the exit again through waitForFirstOrder.
		if(null == replaceOrderQty(stopExit, replaceQty, controller, logger))
		{
			return;
		}

		pause();

		if(!verifyEntryAndExit(contingency, exitQty3, entryFill3, exitTicks3, exitFill3, entryTicks3, controller, logger)) return;

		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + 
				  " start moving:");
		
		// move bid/ask 50 ticks toward the entry order level
		pricesController.adjustPrices(0 - triggerTicks);
		pause();
		pause();

		logger.indentIn();
		logger.log("Market moved near entry order level, " + triggerTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");

		// Together with the -50 move and the two +2 steps below, these leave the market a net 50
		// ticks below its start.
		for(int ix = 0; ix < 2; ix++)
		{
			// move bid/ask 2 ticks away
			pricesController.adjustPrices(-2);
			pause();
			pause();
			logger.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}

		for(int ix = 0; ix < 2; ix++)
		{
			// move bid/ask 2 ticks closer
			pricesController.adjustPrices(2);
			pause();
			pause();
			logger.log("Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
		}

		logger.indentOut();
		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

		pause();

		// The exit is fetched again, since the log lines above expect it to be replaced while
		// following the market.
		bap = waitForFirstOrder(contingency, controller, logger);
		if(bap == null) return;

		// The snapshot is taken before the replace, reprice and fill below, so the load must
		// reconcile with orders changed after the save.
		XmlNode contingencyNode = saveContingency(contingency, controller, logger);
		if(contingencyNode == null) return;

		pause();

		// Each call returns the order to act on next, so bap is reassigned at every step.
		bap = replaceOrderQty(bap, finalReplaceQty, controller, logger);
		if(bap == null) return;

		pause();

		// The new price uses the original snapshot from before the market moved, not a fresh one:
		// for SELL ask + 115 ticks, e.g. 50.02 + 1.15 = 51.17, five ticks inside the first
		// 120-tick exit.
		bap = replaceOrderPrice(bap, side == Side.BUY ? priceSnapshot.getDisplayBid() - (commonContract.getTickSize() * finalReplaceTicks) : priceSnapshot.getDisplayAsk() + (commonContract.getTickSize() * finalReplaceTicks), controller, logger);
		if(bap == null) return;

		pause();

		// Fills the single remaining lot before the contingency is loaded again.
		bap = fillOrder(bap, cunningFill, controller, logger);
		if(bap == null) return;

		pause();

		// The reload attaches to baFill, the entry order filled at the start.
		contingency = loadContingencyForOrder(contingencyNode, baFill, controller, logger);
		if(contingency == null) return;

		pause();
		pause();

		// Verify entry and exit after load
		if(!verifyEntryAndExit(contingency, exitQty4, entryFill4, exitTicks4, exitFill4, entryTicks4, controller, logger)) return;
			
		// The status is checked only after the quantities match.
		if(!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;

		// passed
		succeed("passed");

		pause();

		// clean up
		pricesController.cancelAll();
		pause();
		pause();
	}
}
