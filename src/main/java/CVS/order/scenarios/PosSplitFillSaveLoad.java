/*
 * Checks that a saved OCO trailing-stop-or-split-exit contingency, once reloaded, reflects changes
 * made to its live orders after the save. execute fills a sell entry and attaches the exit to the
 * first position, then verifies and moves prices away and back. It then looks up the trailing-stop
 * and split-exit members and saves to an XmlNode. After that it changes the split and stop
 * quantities and prices, fills both splits, reloads the node against the same position, and
 * expects 4 exits filled and a complete-filled status. Each step returns early on a null or false
 * result, which skips succeed.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class PosSplitFillSaveLoad extends OcoExitDescriptorBase {
    public PosSplitFillSaveLoad() {
    	super("POS - D - attach to position, move market, save, cxlr stop/split qty and price, then fill splits, load");
    	appendLog("Order: Sell 5 @ASK + 100 ticks");
    	appendLog("Attach: OCO Trailing Stop @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
    	appendLog("Verify: Entry 0 filled");
    	appendLog("Verify: Buy 5 unplaced");
    	appendLog("Verify: Buy 5 (3 + 2) placed");
    	appendLog("Verify: Buy 5 STOP");
    	appendLog("Verify: Exit 0 filled");
    	appendLog("Move market away: -4 ticks");
    	appendLog("Move market closer: +4 ticks");
    	appendLog("Save");
    	appendLog("Replace split 2: Buy 2 @ASK + 120");
    	appendLog("           with: Buy 1 @ASK + 120");
    	appendLog("Replace: Buy 5 @ASK + 120 STOP");
    	appendLog("   with: Buy 3 @ASK + 120 STOP");
    	appendLog("Replace split 1: Buy 3 @BID + 100");
    	appendLog("           with: Buy 3 @BID + 95");
    	appendLog("Replace: Buy 3 @ASK + 120 STOP");
    	appendLog("   with: Buy 3 @ASK + 115 STOP");
    	appendLog("Fill split 1: +3");
    	appendLog("Fill split 2: +1");
    	appendLog("Load");
    	appendLog("Verify: Entry 0 filled");
    	appendLog("Verify: Buy 0 placed");
    	appendLog("Verify: Buy 0 STOP");
    	appendLog("Verify: Exit 4 filled");
    	appendLog("Status: COMPLETE_FILLED");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
    	// parameters
    	String CONTRACT_NAME = "ECL1-";
    	// A present primary contract overrides the default contract name.
    	Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    	if (primaryContract != null)
    		CONTRACT_NAME = primaryContract.getName();
        Side SIDE = Side.SELL;
        int ENTRY_QTY = 5;
        // The split quantities 3 and 2 sum to ENTRY_QTY. FILL_QTY_A (1) is the new quantity for
        // split B, and REPLACE_QTY (3) is the new stop quantity.
        int SPLIT_QTY_A = 3;
        int SPLIT_QTY_B = 2;
        int FILL_QTY_A = 1;
        int REPLACE_QTY = 3;
        int ENTRY_PRICE_DIFF_IN_TICKS = 100;
        int PROFITABLE_EXIT_PRICE_DIFF_IN_TICKS = 100;
        int PROFITABLE_EXIT_PRICE_DIFF_IN_TICKS_2 = 120;
        int STOP_PRICE_DIFF_IN_TICKS = 120;
        int REPLACE_SPLIT_PRICE_DIFF_IN_TICKS = 95;
        int REPLACE_STOP_PRICE_DIFF_IN_TICKS = 115;
        int FILL_SPLIT_QTY_A = 3;
        int FILL_SPLIT_QTY_B = 1;
        int EXPECTED_ENTRY_FILLED_QTY = 0;
        int EXPECTED_ENTRY_PLACED_QTY = ENTRY_QTY;
        int EXPECTED_EXIT_PLACED_QTY = ENTRY_QTY;
        int EXPECTED_SPLIT_PLACED_QTY = SPLIT_QTY_A + SPLIT_QTY_B;
        int EXPECTED_EXIT_FILLED_QTY = 0;
        // After the load, the exit fills expected are 3 + 1 = 4, with nothing left placed on
        // either the stop or split side.
        int FINAL_EXPECTED_ENTRY_FILLED_QTY = 0;
        int FINAL_EXPECTED_ENTRY_PLACED_QTY = 5;
        int FINAL_EXPECTED_EXIT_PLACED_QTY_A = 0;
        int FINAL_EXPECTED_EXIT_PLACED_QTY_B = 0;
        int FINAL_EXPECTED_EXIT_FILLED_QTY = FILL_SPLIT_QTY_A + FILL_SPLIT_QTY_B;
    	
    	// account, contract and prices
    	if (loadAccount(ctrl, log) == null) return;
    	Contract contract = loadContract(CONTRACT_NAME, ctrl, log);
    	if (contract == null) return;
    	PricesController prCtrl = loadPricesController(SIDE, contract, ctrl, log);
    	if (prCtrl == null) return;
		// The snapshot is taken once after pending prices are sent. Every price below, including
		// the replacement prices, is derived from it and not from the moved market.
		prCtrl.sendPending();
		PriceSnapshot prs = prCtrl.createSnapshot();
		if (prs == null) return;

		// place the order
		double entryPrice = (SIDE == Side.BUY) ? (prs.getDisplayBid() - ENTRY_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayAsk() + ENTRY_PRICE_DIFF_IN_TICKS * contract.getTickSize()); 
    	// For SELL the entry computed above is the ask plus 100 ticks: an ask of 60.00 with a tick
    	// of 0.01 gives 61.00.
    	CVSOrder originalOrder = placeOrder(SIDE, ENTRY_QTY, contract, entryPrice, ctrl, log);
    	if (originalOrder == null) return;
    	pause();
    	
        // fill the original order
        CVSOrder filledOrder = fillOrder(originalOrder, ENTRY_QTY, ctrl, log);
        if (filledOrder == null) return;
        pause();
        
        // descriptor
        double stopPrice = (SIDE == Side.BUY) ? (prs.getDisplayAsk() - STOP_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayBid() + STOP_PRICE_DIFF_IN_TICKS * contract.getTickSize());
        double splitPrice1 = (SIDE == Side.BUY) ? (prs.getDisplayAsk() + PROFITABLE_EXIT_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayBid() - PROFITABLE_EXIT_PRICE_DIFF_IN_TICKS * contract.getTickSize());
        double splitPrice2 = (SIDE == Side.BUY) ? (prs.getDisplayAsk() + PROFITABLE_EXIT_PRICE_DIFF_IN_TICKS_2 * contract.getTickSize()) : (prs.getDisplayBid() - PROFITABLE_EXIT_PRICE_DIFF_IN_TICKS_2 * contract.getTickSize());
        // Here the descriptor is built from originalOrder, while the position lookup below uses
        // filledOrder.
        OcoTrailingStopOrSplitExit algo = createStandardDescriptor(originalOrder, stopPrice, splitPrice1, splitPrice2, prs.getLast());
        if (algo == null) return;
        pause();

        // get positions
        ObjectList positions = fetchPositions(filledOrder, ctrl, log);
        if (positions == null) return;
    	
        // attach to pos
        OrderContingency attached = attachContingency(algo, (FilledOrder)positions.first(), ctrl, log);
        if (attached == null) return;
        pause();
        
        // The argument order here is entry filled, entry placed, exit placed, exit filled. The
        // exit placed total is 5 + 5 = 10.
        if (!verifyEntryAndExitPlaced(attached, EXPECTED_ENTRY_FILLED_QTY, EXPECTED_ENTRY_PLACED_QTY, EXPECTED_EXIT_PLACED_QTY + EXPECTED_SPLIT_PLACED_QTY, 
                EXPECTED_EXIT_FILLED_QTY, ctrl, log))
        	return;
        
        log.log("Market: mkt = " + prCtrl.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // Two steps of -2 and two of +2 have a net argument of zero, and each step is followed by
        // two pauses before logging.
        for (int i = 0; i < 2; ++i)
        {
        	prCtrl.adjustPrices(-2);
	        pause();
	        pause();
        	log.log("Market moved away 2 ticks. mkt = " + prCtrl.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 2; ++i) 
        {
        	prCtrl.adjustPrices(2);
	        pause();
	        pause();
        	log.log("Market moved closer 2 ticks. mkt = " + prCtrl.createSnapshot().getLast() + ". Order is waiting.");
        }
        log.indentOut();
        log.log("Market: mkt = " + prCtrl.createSnapshot().getLast() + " stop moving.");
    	pause();
        
    	// fetch trailing stop
    	OrderContingency trailingStop = fetchMember(attached, OrderType.TRAILING_STOP_EXIT, ctrl, log);
    	if (trailingStop == null) return;
    	CVSOrder trailingStopOrder = waitForFirstOrder(trailingStop, ctrl, log);
    	if (trailingStopOrder == null) return;
	
    	// fetch split
    	OrderContingency ocoSplits = fetchMember(attached, OrderType.SPLIT_PROFITABLE_EXIT, ctrl, log);
    	if (ocoSplits == null) return;
    	// The split member's placed orders are read in list order, which may not match the split
    	// sizes.
    	ObjectList orders = waitForPlacedOrders(ocoSplits, ctrl, log);
    	if (orders == null) return;
    	CVSOrder splitA = (CVSOrder)orders.get(0); // 3 
    	CVSOrder splitB = (CVSOrder)orders.get(1); // 2
    	// correct the order
    	if (splitA.getTotalQty() == SPLIT_QTY_B && splitB.getTotalQty() == SPLIT_QTY_A)
    	{
    		splitA = (CVSOrder)orders.get(1); 
    		splitB = (CVSOrder)orders.get(0);
    	}
    	// The list is released once both orders are taken from it; splitA and splitB keep their
    	// own references.
    	orders.release();
    	
    	// save
    	XmlNode node = saveContingency(attached, ctrl, log);
    	if (node == null) return;
    	pause();
    	
    	// replace split2
    	splitB = replaceOrderQty(splitB, FILL_QTY_A, ctrl, log);
    	if (splitB == null) return;
    	pause();

    	// replace trailing stop qty: 5 => 3
    	trailingStopOrder = replaceOrderQty(trailingStopOrder, REPLACE_QTY, ctrl, log);
    	if (trailingStopOrder == null) return;
    	pause();

    	// replace split1: price 100 => 95
    	double replacePrice = (SIDE == Side.BUY) ? (prs.getDisplayAsk() + REPLACE_SPLIT_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayBid() - REPLACE_SPLIT_PRICE_DIFF_IN_TICKS * contract.getTickSize());
    	splitA =  replaceOrderPrice(splitA, replacePrice, ctrl, log);
    	if (splitA == null) return;
    	pause();
	
    	// replace stop: price 120 => 115
    	replacePrice = (SIDE == Side.BUY) ? (prs.getDisplayAsk() - REPLACE_STOP_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayBid() + REPLACE_STOP_PRICE_DIFF_IN_TICKS * contract.getTickSize());
    	trailingStopOrder =  replaceOrderPrice(trailingStopOrder, replacePrice, ctrl, log);
    	if (trailingStopOrder == null) return;
    	pause();

    	// fill splitA => making it now 3
    	splitA = fillOrder(splitA, FILL_SPLIT_QTY_A, ctrl, log);
    	if (splitA == null) return;
    	pause();
    	
    	// fill the replaced split2 order with 1
    	splitB = fillOrder(splitB, FILL_SPLIT_QTY_B, ctrl, log);
    	if (splitB == null) return;
    	pause();

        // load
    	OrderContingency attached1 = loadContingencyForAccount(node, (FilledOrder)positions.first(), ctrl, log);
        if (attached1 == null) return;
        pause();
	
    	//verify
        if (!verifyEntryAndExitPlaced(attached1, FINAL_EXPECTED_ENTRY_FILLED_QTY, FINAL_EXPECTED_ENTRY_PLACED_QTY, 
        		FINAL_EXPECTED_EXIT_PLACED_QTY_A + FINAL_EXPECTED_EXIT_PLACED_QTY_B, FINAL_EXPECTED_EXIT_FILLED_QTY, ctrl, log))
        	return;
        if (!verifyStatus(attached1, OrderState2.COMPLETE_FILLED, ctrl, log))
        	return;
                
        // The pass is recorded before the pause and cancelAll, so cleanup runs only on success.
        succeed("passed");
        pause();
        prCtrl.cancelAll();
		pause();
    }
}
