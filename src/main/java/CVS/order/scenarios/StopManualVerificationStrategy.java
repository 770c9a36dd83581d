package CVS.order.scenarios;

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
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

/**
 * STOP - K - Manual/Automatic orders verification
 * 
 * Complex scenario involving:
 * - STOP orders
 * - Partial fills
 * - Order replacement
 * - OCO exit descriptor with Trailing Stop and Split Profitable Exit
 * - Manual order detection
 * - Automated order verification
 * - Market movement
 */
public class StopManualVerificationStrategy extends OcoExitDescriptorBase {
    
    /**
     * The logged steps mirror the constants in execute, so a change to one should be matched in
     * the other.
     */
    public StopManualVerificationStrategy() {
        super("STOP - K - Manual/Automatic orders verification");
        
        appendLog("Order: Sell 20 @BID - 50 ticks STOP");
        appendLog("Fill: +2");
        appendLog("Replace: @BID - 60 ticks");
        appendLog("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
        appendLog("Verify: Buy 18 placed (6 + 12)");
        appendLog("Verify: Buy 18 STOP unplaced");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Verify if 2 orders are manual: isManual = true");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 18 placed (6 + 12)");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 3 STOP placed");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Move market away: -5 ticks");
        appendLog("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        appendLog("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
        appendLog("Move market closer: +5 ticks");
        appendLog("Verify: Buy 18 placed (6 + 12)");
        appendLog("Verify: Buy 15 STOP unplaced");
        appendLog("Verify: Buy 3 STOP placed");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
    }
    
    @Override
    protected void execute(ContingencyController cc, TestLogger logger) {
        // Configuration parameters
        String symbol = "ECL1-";
        // The symbol defaults to "ECL1-" unless the registry holds a primary contract, in which
        // case that contract's name is used.
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            symbol = primaryContract.getName();
        }
        Side side = Side.SELL;
        int initialQty = 20;
        int firstFillQty = 2;
        int secondFillQty = 3;
        int entryOffsetTicks = 50;
        int replaceOffsetTicks = 60;
        int trailingOffsetTicks = 170;
        int splitExit1OffsetTicks = 150;
        int splitExit2OffsetTicks = 170;
        int expectedBuyQtyInitial = 18;
        int expectedEntryQtyInitial = 0;
        int expectedExitQtyInitial = 0;
        int expectedPlacedBuyQtyInitial = 18;
        int expectedPlacedStopQtyInitial = 18;
        int expectedBuyQtyAfterFill = 18;
        int expectedEntryQtyAfterFill = 3;
        int expectedExitQtyAfterFill = 0;
        int expectedPlacedBuyQtyAfterFill = 18;
        int dummyExtraPlaced = 3;
        int expectedStopQtyAfterFill = 15;
        
        // 1. Load account
        AccountDescription account = loadAccount(cc, logger);
        // Each helper result is checked in turn. Any null or false ends the run before succeed and
        // before cancelAll, so the scenario is not passed and orders placed so far stay working.
        if (account == null) return;
        
        // 2. Load contract
        Contract contract = loadContract(symbol, cc, logger);
        if (contract == null) return;
        
        // 3. Load prices controller and send pending orders
        PricesController prices = loadPricesController(side, contract, cc, logger);
        if (prices == null) return;
        
        prices.sendPending();
        
        // 4. Create snapshot
        PriceSnapshot snapshot = prices.createSnapshot();
        // Every price below comes from this one snapshot, taken before any fill or market move.
        // Replace and exit prices are therefore offsets from the market at this moment, not from
        // the current one.
        if (snapshot == null) return;
        
        // 5. Place STOP order at BID - 50 ticks (for sell stop)
        double orderPrice = (side == Side.BUY) 
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * entryOffsetTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * entryOffsetTicks);
        
        // For SELL the stop sits below the bid. Example: bid 100.00 and tick 0.25 give 100.00 − 50
        // × 0.25 = 87.50.
        CVSOrder originalOrder = placeOrder(side, initialQty, contract, 
            orderPrice, OrderType.STOP, cc, logger);
        if (originalOrder == null) return;
        
        // 6. Fill order (+2)
        CVSOrder orderAfterFirstFill = fillOrder(originalOrder, firstFillQty, cc, logger);
        if (orderAfterFirstFill == null) return;
        
        // 7. Replace order at BID - 60 ticks
        double replacePrice = (side == Side.BUY)
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * replaceOffsetTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * replaceOffsetTicks);
        
        // With the same numbers, the replace price is 100.00 − 60 × 0.25 = 85.00.
        CVSOrder replacedOrder = replaceOrderPrice(orderAfterFirstFill, replacePrice, cc, logger);
        if (replacedOrder == null) return;
        
        // 8. Setup OCO exit descriptor with STOP orders
        double trailingStopPrice = (side == Side.BUY)
            ? snapshot.getDisplayBid() - (contract.getTickSize() * trailingOffsetTicks)
            : snapshot.getDisplayAsk() + (contract.getTickSize() * trailingOffsetTicks);
        
        double splitExit1Price = (side == Side.BUY)
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * splitExit1OffsetTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * splitExit1OffsetTicks);
        
        double splitExit2Price = (side == Side.BUY)
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * splitExit2OffsetTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * splitExit2OffsetTicks);
        
        // Built from the replaced order, so the quantity is 18 (20 − 2) and offsets count from the
        // replaced price. With a 1-tick spread that gives (ask + 170) − (bid − 60) = 231 ticks for
        // the trailing stop, and 90 and 110 ticks for the two split exits. The last price is used
        // as the activation price.
        OcoTrailingStopOrSplitExit exitDescriptor = createStandardDescriptor(
            replacedOrder, trailingStopPrice, splitExit1Price, splitExit2Price, snapshot.getLast());
        if (exitDescriptor == null) return;
        
        // 9. Attach exit descriptor to the order
        OrderContingency contingency = attachContingency(exitDescriptor, replacedOrder, cc, logger);
        if (contingency == null) return;
        
        // 10. Verify at OCO level (parent + entry + exit)
        if (!verifyEntryAndExit(contingency, expectedBuyQtyInitial, expectedEntryQtyInitial, expectedExitQtyInitial, expectedPlacedBuyQtyInitial, expectedPlacedStopQtyInitial, cc, logger)) return;
        
        pause();
        
        // 11. Retrieve and verify the manually entered orders
        String firstManualOrderId = null;
        String secondManualOrderId = null;
        // Reads all working PAPER-mode orders for this account and contract. Only those whose
        // relation to the contingency is EXIT are inspected.
        ObjectListView allOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
        if (allOrders == null) return;
        for (CVSOrder order : (Iterable<CVSOrder>) allOrders) {
            // A null entry ends the whole scenario, not just this iteration.
            if (order == null) return;
            ContingencyRole relation = contingency.orderRelation(order);
            if (relation == ContingencyRole.EXIT) {
                // The first two EXIT orders are recorded. A third would overwrite the second id.
                // verifyManual runs on every EXIT order, however many there are.
                if (firstManualOrderId != null) {
                    secondManualOrderId = order.getThisOrderId();
                } else {
                    firstManualOrderId = order.getThisOrderId();
                }

                // 12. Verify both orders are manual and labeled as such
                if (!verifyManual(order, logger)) return;
            }
        }

        pause();
        pause();
        
        // 13. Fill order by 3 (total 5)
        CVSOrder orderAfterSecondFill = fillOrder(replacedOrder, secondFillQty, cc, logger);
        if (orderAfterSecondFill == null) return;
        
        pause();
        
        // 14. Re-verify at OCO level
        boolean verified = verifyEntryAndExit(contingency, 
                                 expectedBuyQtyAfterFill, 
                                 expectedEntryQtyAfterFill, 
                                 expectedExitQtyAfterFill, 
                                 expectedPlacedBuyQtyAfterFill + dummyExtraPlaced, 
                                 expectedStopQtyAfterFill, 
                                 cc, logger);
        if (!verified) return;
        
        pause();
        
        // 15. Log market price before moving
        PriceSnapshot initialPrices = prices.createSnapshot();
        logger.log("Market: mkt = " + initialPrices.getLast() + " start moving:");
        
        // 16. Move market away from stop order
	    	prices.adjustPrices((0-replaceOffsetTicks));
	    	pause();
	    	pause();
        
	    	logger.indentIn();

	    	// 17. Market moved near entry order level - Trailing Stop must be waiting
	    	logger.log("Market moved near entry order level, " + replaceOffsetTicks + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order is waiting.");


	    	// 18 -> 22. Loop: move market away 1 tick, 5 times, verifying the new exit orders each time
	    	// (Scenario STOP-K: Manual/Automatic orders verification)
	    	for (int i = 0; i < 5; i++) {
	            // Move market away by 1 tick
	            prices.adjustPrices(-1);
	            pause();
	        pause();
	        
	        // Trailing Stop replaced, following the market
	        logger.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");

	            pause();
	            pause();
	                    pause();
	        
	        // Verify: new exit orders are manual if enabled, otherwise automated
	        allOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
	        if (allOrders == null) return;
	            for (CVSOrder order : (Iterable<CVSOrder>) allOrders) {
            	if (order == null) return;
            	// If no EXIT orders were recorded earlier, both ids are null and equals returns
            	// false. In that case every working order passes this filter.
            	if (!order.getThisOrderId().equals(firstManualOrderId) &&
            		!order.getThisOrderId().equals(secondManualOrderId)) {
            		ContingencyRole relation = contingency.orderRelation(order);
            		if (relation == ContingencyRole.EXIT) {
            			// The expectation is chosen on each pass, matching the constructor's log:
            			// manual when enabled, automated otherwise.
            			if (ContingencyManager.getInstance().isEnabled()) {
            				verified = verifyManual(order, logger);
            			} else {
            				verified = verifyAutomated(order, logger);
            			}
            			if (!verified) return;
            		}
                    }
	            }
	            // If a pass finds no new EXIT order, verified keeps its earlier value, which is
	            // true after step 14.
	            if (!verified) return;
	    } // endfor i (steps 18-21)
	    
	        // 23 -> 27. Loop: move market closer 1 tick, 5 times
	    	for (int i = 0; i < 5; i++) {
	            // Move market closer to the order by 1 tick
	       prices.adjustPrices(1);
	       pause();
	       pause();
	           
	       // Trailing Stop remains waiting
	       logger.log("Market moved closer 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order is waiting.");

	   } // endfor i (steps 23-26)
	   
	   pause();
	   pause();
	   
	   // 28. Move market replaceOffsetTicks closer to stop order - Trailing Stop must be waiting
	   prices.adjustPrices((0+replaceOffsetTicks));
      pause();
      pause();
      
      // Market moved closer to entry order level - Trailing Stop is waiting
      logger.log("Market moved closer " + replaceOffsetTicks + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Trailing Order is waiting.");
	    	logger.indentOut();
	    	logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
	    	
      pause();
      pause();
      
      // 29. Final verification at OCO level
      if (!verifyEntryAndExit(contingency, 
	                           expectedBuyQtyAfterFill, 
	                           expectedEntryQtyAfterFill, 
	                           expectedExitQtyAfterFill, 
	                           expectedPlacedBuyQtyAfterFill + dummyExtraPlaced, 
	                           expectedStopQtyAfterFill, 
	                           cc, logger)) return;

	    	// Cleanup runs only after succeed. Every early return above skips it.
	    	succeed("passed");
      
      // Cleanup: Cancel all pending orders
      prices.cancelAll();
      
      pause();
      pause();
    }
}
