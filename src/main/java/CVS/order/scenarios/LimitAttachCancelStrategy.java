/*
 * Runs a sell LIMIT scenario from start to finish. It places a 20-lot at ASK + 100 ticks, fills 2,
 * reprices to ASK + 105 ticks, and attaches the trailing-stop / split-exit OCO descriptor built by
 * OcoExitDescriptorBase. It then checks the contingency's quantities, fills 3 more and re-checks,
 * walks the market 5 ticks down and back, cancels, and expects the contingency to reach DELETED.
 * Each step uses the object the step before returned, so a null or false result ends the run
 * without calling succeed. Every price comes from one snapshot taken before entry, so later
 * adjustPrices moves do not change the computed order or exit prices.
 */
package CVS.order.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.orderentry2.AccountDescription;

/**
 * LMT - B - attach to replaced partial filled order, then fill order, then move market, then cancel order
 * 
 * Complex scenario involving:
 * - LIMIT orders
 * - Partial fills
 * - Order replacement
 * - OCO exit descriptor with Trailing Stop and Split Profitable Exit
 * - Order cancellation
 */
public class LimitAttachCancelStrategy extends OcoExitDescriptorBase {
    
    public LimitAttachCancelStrategy() {
        // The description string passed up is the scenario title; the appendLog lines that follow
        // record the intended plan.
        super("LMT - B - attach to replaced partial filled order, then fill order, then move market, then cancel order");
        
        // execute never reads these log lines, so they must be edited by hand to match the offsets
        // and quantities declared in execute.
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
        appendLog("Verify: Buy 18 unplaced (6 + 12)");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 15 unplaced (5 + 10)");
        appendLog("Verify: Buy 3 placed (1 + 2)");
        appendLog("Verify: Buy 18 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Move market away: -5 ticks");
        appendLog("Move market closer: +5 ticks");
        appendLog("Cancel");
        appendLog("Verify: DELETED");
    }
    
    @Override
    protected void execute(ContingencyController cc, TestLogger logger) {
        // Configuration parameters
        String symbol = "ECL1-";
        // Uses the registry's primary contract name when one is registered, otherwise the literal
        // default symbol above.
        Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
        if (primaryContract != null) {
            symbol = primaryContract.getName();
        }
        // The side is fixed to SELL, so every ternary below takes its second, sell branch.
        Side side = Side.SELL;
        int initialQty = 20;
        int firstFillQty = 2;
        int secondFillQty = 3;
        int entryOffsetTicks = 100;
        int replaceOffsetTicks = 105;
        int trailingOffsetTicks = 170;
        int splitExit1OffsetTicks = 150;
        int splitExit2OffsetTicks = 170;
        // After the 2-lot fill, 18 of 20 remain, so the exits start at 18. In the first check,
        // placed plus stop is 0 + 18 = 18 with 18 unplaced. After 3 more fill, the same sum is 3 +
        // 18 = 21 with 15 unplaced and 3 entry lots counted.
        int expectedBuyQtyInitial = 18;
        int expectedEntryQtyInitial = 0;
        int expectedExitQtyInitial = 0;
        int expectedPlacedBuyQtyInitial = 0;
        int expectedUnplacedBuyQtyInitial = 18;
        int expectedStopQtyInitial = 18;
        int expectedBuyQtyAfterFill = 18;
        int expectedEntryQtyAfterFill = 3;
        int expectedExitQtyAfterFill = 0;
        int expectedPlacedBuyQtyAfterFill = 3;
        int expectedUnplacedBuyQtyAfterFill = 15;
        int expectedStopQtyAfterFill = 18;
        
        // 1. Load account
        AccountDescription account = loadAccount(cc, logger);
        if (account == null) return;
        
        // 2. Load contract
        Contract contract = loadContract(symbol, cc, logger);
        if (contract == null) return;
        
        // 3. Load prices controller and send pending orders
        PricesController prices = loadPricesController(side, contract, cc, logger);
        if (prices == null) return;
        
        // sendPending runs before createSnapshot, so the snapshot is taken only after pending
        // orders have gone out.
        prices.sendPending();
        
        // 4. Create snapshot
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) return;
        
        // 5. Place LIMIT order at BID - 100 ticks (for buy order) or ASK + 100 (for sell)
        double orderPrice = (side == Side.BUY) 
            ? snapshot.getDisplayBid() - (contract.getTickSize() * entryOffsetTicks)
            : snapshot.getDisplayAsk() + (contract.getTickSize() * entryOffsetTicks);
        
        // Example with tick 0.25 and ask 100.00: the entry is 100.00 + 0.25 × 100 = 125.00, and
        // the later replace at 105 ticks gives 126.25.
        CVSOrder originalOrder = placeOrder(side, initialQty, contract, 
            orderPrice, cc, logger);
        if (originalOrder == null) return;
        
        // 6. Fill order (+2)
        CVSOrder orderAfterFirstFill = fillOrder(originalOrder, firstFillQty, cc, logger);
        if (orderAfterFirstFill == null) return;
        
        // 7. Replace order (BID - 105 ticks for buy order)
        double replacePrice = (side == Side.BUY)
            ? snapshot.getDisplayBid() - (contract.getTickSize() * replaceOffsetTicks)
            : snapshot.getDisplayAsk() + (contract.getTickSize() * replaceOffsetTicks);
        
        // The replace acts on the order returned by the first fill, and every later step targets
        // replacedOrder rather than originalOrder.
        CVSOrder replacedOrder = replaceOrderPrice(orderAfterFirstFill, replacePrice, cc, logger);
        if (replacedOrder == null) return;
        
        // 8. Setup OCO exit descriptor
        // Trailing stop price (for buy entry: @Ask - 170 ticks)
        double trailingStopPrice = (side == Side.BUY)
            ? snapshot.getDisplayAsk() - (contract.getTickSize() * trailingOffsetTicks)
            : snapshot.getDisplayBid() + (contract.getTickSize() * trailingOffsetTicks);
        
        // Split Profitable Exit offsets: @BID - 150 ticks, @BID - 170 ticks (for sell entry)
        double splitExit1Price = (side == Side.BUY)
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * splitExit1OffsetTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * splitExit1OffsetTicks);
        
        double splitExit2Price = (side == Side.BUY)
            ? snapshot.getDisplayAsk() + (contract.getTickSize() * splitExit2OffsetTicks)
            : snapshot.getDisplayBid() - (contract.getTickSize() * splitExit2OffsetTicks);
        
        // On the sell branch, the trailing price is BID + 170 ticks and the split prices are BID −
        // 150 and BID − 170 ticks. createStandardDescriptor turns these back into tick offsets
        // from the replaced order's price, and the snapshot's last price becomes the
        // chase-activation price.
        OcoTrailingStopOrSplitExit exitDescriptor = createStandardDescriptor(
            replacedOrder, trailingStopPrice, splitExit1Price, splitExit2Price, snapshot.getLast());
        if (exitDescriptor == null) return;
        
        // 9. Attach exit descriptor to the order
        OrderContingency contingency = attachContingency(exitDescriptor, replacedOrder, cc, logger);
        if (contingency == null) return;
        
        // 10. Verify at OCO level (parent + entry + exit)
        if (!verifyEntryAndExit(contingency, expectedBuyQtyInitial, expectedEntryQtyInitial, expectedExitQtyInitial, expectedPlacedBuyQtyInitial + expectedStopQtyInitial, expectedUnplacedBuyQtyInitial, cc, logger)) return;
        
        // 11. Fill order by 3 (total 5)
        CVSOrder orderAfterSecondFill = fillOrder(replacedOrder, secondFillQty, cc, logger);
        // The pause after the second fill lets the contingency react to it before the quantities
        // are checked again.
        if (orderAfterSecondFill == null) return;
        
        pause();
        
        // 12. Re-verify at OCO level
        if (!verifyEntryAndExit(contingency, 
                                 expectedBuyQtyAfterFill, 
                                 expectedEntryQtyAfterFill, 
                                 expectedExitQtyAfterFill, 
                                 expectedPlacedBuyQtyAfterFill + expectedStopQtyAfterFill, 
                                 expectedUnplacedBuyQtyAfterFill, 
                                 cc, logger)) return;
        
        // This pause separates the quantity check from the first price move.
        pause();
        
        // 13. Move market away (-5 ticks)
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        logger.indentIn();
        // Five one-tick steps down, then five up, return the market to where it started. Each step
        // waits two pauses and logs the last price. The "replaced" and "waiting" texts are only
        // messages; no check runs inside these loops.
        for (int i = 0; i < 5; i++) {
            // 13. Move market away (-1 tick)
            prices.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");        
        } // endfor
        for (int i = 0; i < 5; i++) {
            // 14. Move market closer to that price (+5 ticks)
            prices.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order is waiting.");        
        } // endfor
        logger.indentOut();
        logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        
        // The two pauses let the final price move settle before the cancel of replacedOrder, after
        // which the contingency is expected to show DELETED.
        pause();
        pause();
        
        // 15. Cancel order
        if (!cancelOrder(replacedOrder, cc, logger)) return;
        
        // 16. Verify status = DELETED
        if (!verifyStatus(contingency, OrderState2.DELETED, cc, logger)) return;
        
        // succeed is reached only if every check passed. cancelAll runs after it, so an early
        // return skips this cleanup.
        succeed("passed");
        prices.cancelAll();
        
        // These trailing pauses give the cancel-all time to take effect before execute returns.
        pause();
        pause();
    }
}
