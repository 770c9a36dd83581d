/*
 * Runs the same attach-and-move scenario as the position attach test, then disconnects and
 * reconnects before the final check. The goal is to show that the attached OCO
 * trailing-stop-or-split-exit contingency still reports the same quantities after a connection
 * cycle. execute is one linear sequence of steps: load, place and fill a sell entry, build the
 * descriptor, attach it to the first position, verify, move prices, disconnect, reconnect and
 * verify. Any null or false step result returns before succeed is called.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

public class PosAttachMoveDisconnect extends OcoExitDescriptorBase {
    public PosAttachMoveDisconnect() {
    	super("POS - B - attach to a position, then move market, disconnect, reconnect");
    	appendLog("Order: Sell 1 @ASK + 100 ticks");
    	appendLog("Fill: +1");
    	appendLog("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
    	appendLog("Verify: Buy 5 STOP");
    	appendLog("Verify: Buy 5 placed (2 + 3)");
    	appendLog("Verify: Entry 5 filled");
    	appendLog("Verify: Exit 0 filled");
    	appendLog("Move market away: -10 ticks");
    	appendLog("Move market closer: +10 ticks");
    	appendLog("Disconnect");
    	appendLog("Reconnect");
    	appendLog("Verify: Buy 5 STOP");
    	appendLog("Verify: Buy 5 placed (2 + 3)");
    	appendLog("Verify: Entry 5 filled");
    	appendLog("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
    	// parameters
    	String CONTRACT_NAME = "ECL1-";
    	// The primary contract from the registry, when present, replaces the default contract
    	// name.
    	Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    	if (primaryContract != null)
    		CONTRACT_NAME = primaryContract.getName();
    	Side SIDE = Side.SELL;
    	int ENTRY_QTY = 5;
    	int SPLIT_QTY = 5;
    	int ENTRY_PRICE_DIFF_IN_TICKS = 100;
    	int STOP_PRICE_DIFF_IN_TICKS = 170;
    	int SPLIT_PRICE_DIFF_IN_TICKS_1 = 150;
    	int SPLIT_PRICE_DIFF_IN_TICKS_2 = 170;
    	int EXPECTED_ENTRY_FILLED_QTY = 0;
    	int EXPECTED_ENTRY_PLACED_QTY = ENTRY_QTY;
    	int EXPECTED_EXIT_FILLED_QTY = 0;
    	// The exit figure checked later is the stop quantity plus the split quantity, 5 + 5 = 10.
    	int EXPECTED_EXIT_PLACED_QTY = ENTRY_QTY; // STOP 5
    	int EXPECTED_SPLITS_NUM = 0;
    	int EXPECTED_SPLIT_PLACED_QTY = SPLIT_QTY; // splits 2 + 3
    	
    	// account, contract and prices
    	if (loadAccount(ctrl, log) == null) return;
    	Contract contract = loadContract(CONTRACT_NAME, ctrl, log);
    	if (contract == null) return;
    	PricesController prCtrl = loadPricesController(SIDE, contract, ctrl, log);
    	if (prCtrl == null) return;
		// The snapshot taken after sendPending is the only price base used for the entry, stop and
		// split prices.
		prCtrl.sendPending();
		PriceSnapshot prs = prCtrl.createSnapshot();
		if (prs == null) return;

		// place the order
		double entryPrice = (SIDE == Side.BUY) ? (prs.getDisplayBid() - ENTRY_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayAsk() + ENTRY_PRICE_DIFF_IN_TICKS * contract.getTickSize()); 
    	// For SELL the entry is ENTRY_PRICE_DIFF_IN_TICKS above the ask: an ask of 80.00 with a
    	// tick of 0.01 gives 81.00.
    	CVSOrder originalOrder = placeOrder(SIDE, ENTRY_QTY, contract, entryPrice, ctrl, log);
    	if (originalOrder == null) return;
    	
        // fill the original order
        CVSOrder filledOrder = fillOrder(originalOrder, SPLIT_QTY, ctrl, log);
        // The fill quantity SPLIT_QTY equals ENTRY_QTY, so the entry is fully filled. filledOrder
        // is what the descriptor and the position lookup use.
        if (filledOrder == null) return;
        
        // descriptor
        double stopPrice = (SIDE == Side.BUY) ? (prs.getDisplayAsk() - STOP_PRICE_DIFF_IN_TICKS * contract.getTickSize()) : (prs.getDisplayBid() + STOP_PRICE_DIFF_IN_TICKS * contract.getTickSize());
        double splitPrice1 = (SIDE == Side.BUY) ? (prs.getDisplayAsk() + SPLIT_PRICE_DIFF_IN_TICKS_1 * contract.getTickSize()) : (prs.getDisplayBid() - SPLIT_PRICE_DIFF_IN_TICKS_1 * contract.getTickSize());
        double splitPrice2 = (SIDE == Side.BUY) ? (prs.getDisplayAsk() + SPLIT_PRICE_DIFF_IN_TICKS_2 * contract.getTickSize()) : (prs.getDisplayBid() - SPLIT_PRICE_DIFF_IN_TICKS_2 * contract.getTickSize());
        OcoTrailingStopOrSplitExit algo = createStandardDescriptor(filledOrder, stopPrice, splitPrice1, splitPrice2, prs.getLast());
        if (algo == null) return;
        pause();

        // get positions
        ObjectList positions = fetchPositions(filledOrder, ctrl, log);
        if (positions == null) return;
    	// The first position in the list is assumed to be a FilledOrder and becomes the attach
    	// target.
    	FilledOrder fo = (FilledOrder)positions.first();
        
        // attach to pos
        OrderContingency attached = attachContingency(algo, fo, ctrl, log);
        if (attached == null) return;

        // This first check confirms the baseline quantities before any market movement or
        // connection change.
        if (!verifyEntryAndExit(attached, EXPECTED_ENTRY_FILLED_QTY, EXPECTED_ENTRY_PLACED_QTY, 
        		EXPECTED_EXIT_FILLED_QTY, EXPECTED_EXIT_PLACED_QTY + EXPECTED_SPLIT_PLACED_QTY, 
        		EXPECTED_SPLITS_NUM, ctrl, log))
        	return;
        pause();
        
        log.log("Market: mkt = " + prCtrl.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // The price adjustments go down in five steps of 2 and back up in five steps of 2, for a
        // net of zero. Two pauses follow each step before the last price is logged.
        for (int i = 0; i < 5; ++i) {
        	prCtrl.adjustPrices(-2);
	        pause();
	        pause();
        	log.log("Market moved away 2 ticks. mkt = " + prCtrl.createSnapshot().getLast() + ". Order replaced - following the market.");
        }
        for (int i = 0; i < 5; ++i) {
        	prCtrl.adjustPrices(2);
	        pause();
	        pause();
        	log.log("Market moved closer 2 ticks. mkt = " + prCtrl.createSnapshot().getLast() + ". Order is waiting.");
        }
        log.indentOut();
        log.log("Market: mkt = " + prCtrl.createSnapshot().getLast() + " stop moving.");
    	pause();
    	pause();
        // Disconnect and reconnect each return a boolean, and false ends the scenario. The single
        // pause between them is the only wait during the outage.
        if (!disconnect(ctrl, log)) return;
        pause();
        if (!reconnect(ctrl, log)) return;
    	pause();
    	// The same expectations as before the moves and the reconnect must still hold on the
    	// original attached contingency.
    	if (!verifyEntryAndExit(attached, EXPECTED_ENTRY_FILLED_QTY, EXPECTED_ENTRY_PLACED_QTY, 
        		EXPECTED_EXIT_FILLED_QTY, EXPECTED_EXIT_PLACED_QTY + EXPECTED_SPLIT_PLACED_QTY, 
        		EXPECTED_SPLITS_NUM, ctrl, log))
        	return;
        
        // cancelAll runs only after a pass has been recorded; every early return skips it.
        succeed("passed");
        prCtrl.cancelAll();
    	pause();
    	pause();
    }
}
