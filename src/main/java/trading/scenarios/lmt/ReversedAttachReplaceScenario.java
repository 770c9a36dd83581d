package trading.scenarios.lmt;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

/** 
 * <h1>Reversed Attach on Replaced Order with Market Movements</h1>
 * 
 * <h2>Purpose:</h2> 
 * <p>
 * This test ({@code LMT - M}) verifies contingency behavior when 
 * a reversed contingency is attached to a replaced partial filled order.
 * The source, profitable and trailing stop orders are then filled in turns,
 * with a market movement in between, until all of them are depleted.
 * </p>
 * 
 * <h2>Description:</h2> 
 * <ul>
 *   <li>Place sell order for 20 units above ASK (+100 ticks)</li>
 *   <li>Partially fill with 2 units</li>
 *   <li>Replace order to +105 ticks above ASK</li>
 *   <li>Attach reversed OCO: Trailing Stop (+170 ticks), Profitable (-150 ticks)</li>
 *   <li>Fill source order in stages, verify contingency follows the filled quantity</li>
 *   <li>Fill trailing stop and profitable orders, verify contingency adapts</li>
 *   <li>Move market away 5 ticks and back 5 ticks, one tick at a time</li>
 *   <li>Fill source, trailing stop and profitable orders until depleted</li>
 * </ul>
 * 
 * <h2>Scenario Steps:</h2> 
 * <ol>
 *   <li>Place sell order for 20 units above ASK</li>
 *   <li>Partially fill order with 2 units</li>
 *   <li>Modify order price to +105 ticks above ASK</li>
 *   <li>Attach reversed OCO contingency:
 *       <ul>
 *         <li>Trailing Stop: +170 ticks</li>
 *         <li>Profitable: -150 ticks</li>
 *       </ul>
 *   </li>
 *   <li>Verify: 36 unplaced, 36 STOP</li>
 *   <li>Fill source order with 5 units, verify</li>
 *   <li>Fill profitable order with 2 units, verify</li>
 *   <li>Fill trailing stop order with 10 units, verify</li>
 *   <li>Move market away 5 ticks, then closer 5 ticks</li>
 *   <li>Fill source order with 10 units, verify</li>
 *   <li>Fill trailing stop order with 15 units, verify</li>
 *   <li>Fill profitable order with 3 units, verify</li>
 *   <li>Fill source order with 3 units, verify</li>
 *   <li>Fill trailing stop order with 6 units, verify</li>
 *   <li>Verify final status is COMPLETE_FILLED</li>
 * </ol>
 * 
 * <h2>Verification Criteria:</h2> 
 * <p>
 * The scenario is considered successful if:
 * </p>
 * <ul>
 *   <li>Entry and exit quantities (unplaced, placed, STOP, filled) match the expected values after each step</li>
 *   <li>Final status is COMPLETE_FILLED</li>
 * </ul>
 * 
 * <h2>Test Coverage:</h2> 
 * <p>
 * This test covers the following aspects of contingency orders:
 * </p>
 * <ul>
 *   <li>Reversed OCO attachment</li>
 *   <li>Partial fill handling</li>
 *   <li>Order replacement functionality</li>
 *   <li>Trailing stop functionality</li>
 *   <li>Profitable exit functionality</li>
 *   <li>Market movement defense</li>
 *   <li>Complex multi-stage execution</li>
 * </ul>
 * 
 * @see TrailingStopExitScenario for base scenario framework
 * @see AttachReplaceMoveScenario for related complex attach scenario
 */
public class ReversedAttachReplaceScenario extends TrailingStopExitScenario {

    /**
     * The log lines spell out the expected sequence and quantities. Keep them in step with the
     * values computed in execute, because the checks use those values and not the log.
     */
    public ReversedAttachReplaceScenario() {
        super("LMT - M - attach reversed to a replaced partial filled order, then fill order, fill placed, fill trailing stop, then move market, then fill source, placed and stop orders until depleted");
        
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Attach: Trailing Stop @Ask + 170 ticks REVERSED, Profitable @BID - 150 ticks REVERSED");
        appendLog("Verify: Buy 36 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 36 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Order: +5");
        appendLog("Verify: Buy 26 unplaced");
        appendLog("Verify: Buy 10 placed");
        appendLog("Verify: Buy 36 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill Profitable: +2");
        appendLog("Verify: Buy 26 unplaced");
        appendLog("Verify: Buy 8 placed");
        appendLog("Verify: Buy 34 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 2 filled");
        appendLog("Fill Trailing Stop: +10");
        appendLog("Verify: Buy 24 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 24 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 12 filled");
        appendLog("Move market away: -5 ticks");
        appendLog("Move market closer: +5 ticks");
        appendLog("Fill Order: +10");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 18 placed");
        appendLog("Verify: Buy 24 STOP");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 12 filled");
        appendLog("Fill Trailing Stop: +15");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 9 STOP");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 27 filled");
        appendLog("Fill Profitable: +3");
        appendLog("Verify: Buy 6 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 15 filled");
        appendLog("Verify: Exit 30 filled");
        appendLog("Fill Order: +3");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 6 placed");
        appendLog("Verify: Buy 6 STOP");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 30 filled");
        appendLog("Fill Trailing Stop: +6");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 STOP");
        appendLog("Verify: Entry 18 filled");
        appendLog("Verify: Exit 36 filled");
        appendLog("Verify: COMPLETED");
    }
    
    /**
     * Runs the reversed-attach sequence. Each helper returns null or false on failure, and the
     * scenario then returns without calling succeed, so the run does not pass.
     */
    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        // Fallback contract name, used only when the registry has no primary contract.
        String contractName = "ECL1-";
        Contract c = OrderSlotRegistry.getInstance().getPrimary();
        if (c != null) contractName = c.getName();
        
        Side side = Side.SELL;
        int qty = 20;
        int tickDistance = 100;
        int tickDistance2 = 105;
        int tickDistanceTrail = 170;
        int tickDistanceProfit = 150;
        int fillSrc1 = 2; // Partial fill first 
        // 20 - 2 = 18 units are still open when the contingency is attached. Every later quantity
        // derives from this.
        int remainingQty1 = qty - fillSrc1; // 18
        int entryFillAmount1 = 0;
        int exitFillAmount1 = 0;
        int entryPlacedAmount1 = 0;
        // A reversed attach covers twice the open quantity: 18 + 18 = 36 unplaced, and the STOP
        // side matches it at 36.
        int entryUnplacedAmount1 = remainingQty1 + remainingQty1; // 36
        int exitStopPlacedAmount1 = entryUnplacedAmount1;
        int fillSrc2 = 5;
        // remainingQty stays 18 at every step. Fills made after the attach show up only in the
        // fill, placed and unplaced amounts.
        int remainingQty2 = remainingQty1; // 18
        int entryFillAmount2 = 5;
        int exitFillAmount2 = 0;
        // A source fill of 5 places 10 exit units, twice the fill. That leaves 36 - 10 = 26
        // unplaced.
        int entryPlacedAmount2 = 10;
        int entryUnplacedAmount2 = entryUnplacedAmount1 - entryPlacedAmount2; // 26 
        // STOP covers placed plus unplaced: 26 + 10 = 36.
        int exitStopPlacedAmount2 = entryUnplacedAmount2 + entryPlacedAmount2;
        int profitFill1 = 2;
        int remainingQty3 = remainingQty2; // 18
        int entryFillAmount3 = entryFillAmount2; // 5
        int exitFillAmount3 = 2;
        // The profitable fill of 2 comes out of the placed units, 10 - 2 = 8. STOP drops to 26 + 8
        // = 34.
        int entryPlacedAmount3 = entryPlacedAmount2 - profitFill1; // 8
        int entryUnplacedAmount3 = entryUnplacedAmount2; // 26
        int exitStopPlacedAmount3 = entryUnplacedAmount3 + entryPlacedAmount3; // 34
        int trailFill1 = 10;
        int remainingQty4 = remainingQty3; // 18
        int entryFillAmount4 = entryFillAmount3; // 5
        // Exit filled is the profitable 2 plus the trailing 10, so 12.
        int exitFillAmount4 = 12;
        int entryPlacedAmount4 = 0;
        // The trailing fill of 10 takes all 8 placed units plus 2 unplaced ones. Unplaced becomes
        // 26 - 2 = 24 and placed becomes 0.
        int entryUnplacedAmount4 = entryUnplacedAmount3 - profitFill1; // 24
        int exitStopPlacedAmount4 = entryUnplacedAmount4 + entryPlacedAmount4; // 24
        int fillSrc3 = 10;
        int remainingQty5 = remainingQty4; // 18
        int entryFillAmount5 = entryFillAmount4 + fillSrc3; // 15
        int exitFillAmount5 = 12;
        // Placed is taken from remainingQty5, 18, not from twice the source fill of 10. Unplaced
        // becomes 24 - 18 = 6, and STOP stays 6 + 18 = 24.
        int entryPlacedAmount5 = remainingQty5; // 18
        int entryUnplacedAmount5 = entryUnplacedAmount4 - entryPlacedAmount5; // 6
        int exitStopPlacedAmount5 = entryUnplacedAmount5 + entryPlacedAmount5; // 24

        int trailFill2 = 15;
        int remainingQty6 = remainingQty5; // 18
        int entryFillAmount6 = entryFillAmount5; // 15
        // 12 + 15 = 27 exit filled after the second trailing fill.
        int exitFillAmount6 = exitFillAmount5 + trailFill2; // 27
        // The trailing fill of 15 leaves 18 - 15 = 3 placed. STOP becomes 6 + 3 = 9.
        int entryPlacedAmount6 = entryPlacedAmount5 - trailFill2; // 3
        int entryUnplacedAmount6 = entryUnplacedAmount5; // 6
        int exitStopPlacedAmount6 = entryUnplacedAmount6 + entryPlacedAmount6; // 9

        int profitFill2 = 3;
        int remainingQty7 = remainingQty6; // 18
        int entryFillAmount7 = entryFillAmount6; // 15
        int exitFillAmount7 = exitFillAmount6 + profitFill2; // 30
        // The profitable fill of 3 uses up the 3 placed units. Exit filled becomes 27 + 3 = 30.
        int entryPlacedAmount7 = 0;
        int entryUnplacedAmount7 = entryUnplacedAmount6; // 6
        int exitStopPlacedAmount7 = entryUnplacedAmount7 + entryPlacedAmount7; // 6

        int fillSrc4 = 3;
        int remainingQty8 = remainingQty7; // 18
        int entryFillAmount8 = entryFillAmount7 + fillSrc4; // 18
        int exitFillAmount8 = exitFillAmount7; // 30
        // The last source fill of 3 brings the entry to 18, the full open quantity. All 6 unplaced
        // units become placed.
        int entryPlacedAmount8 = entryUnplacedAmount7; // 6
        int entryUnplacedAmount8 = 0;
        int exitStopPlacedAmount8 = entryUnplacedAmount8 + entryPlacedAmount8; // 6

        // 6 - 3 + 3 = 6, which equals the placed quantity left. Exit filled reaches 30 + 6 = 36,
        // twice the 18 entry units.
        int trailFill3 = entryUnplacedAmount7 - fillSrc4 + 3; // 6
        int remainingQty9 = remainingQty8; // 18
        int entryFillAmount9 = entryFillAmount8; // 18
        int exitFillAmount9 = exitFillAmount7 + trailFill3; // 36
        int entryPlacedAmount9 = 0;
        int entryUnplacedAmount9 = 0; 
        // Every open amount is 0 here, which is why COMPLETE_FILLED is expected afterwards.
        int exitStopPlacedAmount9 = 0;
        
        // 1. Load account
        if (loadAccount(ctrl, log) == null) return;
        
        // 2. Load contract
        Contract contract = loadContract(contractName, ctrl, log);
        if (contract == null) return;
        
        // 3. Load and start price controller
        PricesController prices = loadPricesController(side, contract, ctrl, log);
        if (prices == null) return;
        
        prices.sendPending();
        // Every price in this scenario comes from this single snapshot, including the replace and
        // exit prices set after the market has moved.
        PriceSnapshot snapshot = prices.createSnapshot();
        if (snapshot == null) return;
        
        // 4. Place order
        double orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance * contract.getTickSize());
            
        // For SELL the price is ASK + 100 ticks. BUY mirrors it at BID - 100 ticks.
        CVSOrder order = placeOrder(side, qty, contract, orderPrice, ctrl, log);
        if (order == null) return;

        // 5. Fill source order in stages
        CVSOrder updated = fillOrder(order, fillSrc1, ctrl, log);
        if (updated == null) return;  

        // 6. Replace source order
        orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance2 * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance2 * contract.getTickSize());

        // Reprices the partly filled order to ASK + 105 ticks. The contingency attaches to the
        // returned order, not to the original.
        CVSOrder replaced = replaceOrderPrice(updated, orderPrice, ctrl, log);
        if (replaced == null) return;

        // 7. Create and attach reversed contingency          
        double trailPx = (side == Side.BUY) ?
            snapshot.getDisplayAsk() - (tickDistanceTrail * contract.getTickSize()) :
            snapshot.getDisplayBid() + (tickDistanceTrail * contract.getTickSize());
        
        // For SELL both exit prices are based on BID: the trailing stop at BID + 170 ticks, the
        // profitable exit at BID - 150 ticks.
        double probitPx = (side == Side.BUY) ?
            snapshot.getDisplayAsk() + (tickDistanceProfit * contract.getTickSize()) :
            snapshot.getDisplayBid() - (tickDistanceProfit * contract.getTickSize());    
            
        // The reversed descriptor is what makes the exit side cover twice the open quantity (36
        // rather than 18).
        OcoTrailingStopOrProfitableExit descriptor = createReversedDescriptor(
            replaced, trailPx, probitPx, snapshot.getLast());
        if (descriptor == null) return;
        
        OrderContingency contingency = attachContingency(descriptor, replaced, ctrl, log);
        if (contingency == null) return;

        // The fifth argument is placed plus STOP as a single sum, here 0 + 36. The sixth is
        // unplaced.
        if (!verifyEntryAndExit(contingency, remainingQty1, entryFillAmount1, exitFillAmount1, 
            entryPlacedAmount1 + exitStopPlacedAmount1, 
            entryUnplacedAmount1, ctrl, log)) {
            return;
        }

        // Fill source again
        CVSOrder updated2 = fillOrder(replaced, fillSrc2, ctrl, log);
        if (updated2 == null) return;  
        
        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty2, entryFillAmount2, exitFillAmount2, 
            entryPlacedAmount2 + exitStopPlacedAmount2, 
            entryUnplacedAmount2, ctrl, log)) {
            return;
        }

        // Trigger profitable fill 1
        OrderContingency profitableContext = fetchMember(contingency, OrderType.PROFITABLE_EXIT, ctrl, log);
        if (profitableContext == null) return;
        
        // The member's first order must exist before it can be filled. A null here ends the
        // scenario.
        CVSOrder priceOrder = waitForFirstOrder(profitableContext, ctrl, log);
        if (priceOrder == null) return;

        CVSOrder priceFilled = fillOrder(priceOrder, profitFill1, ctrl, log);
        if (priceFilled == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty3, entryFillAmount3, exitFillAmount3, 
            entryPlacedAmount3 + exitStopPlacedAmount3, 
            entryUnplacedAmount3, ctrl, log)) {
            return;
        }
  
        // Trigger trail order 1
        OrderContingency trailContext = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, ctrl, log);
        if (trailContext == null) return;
        
        CVSOrder trailOrder = waitForFirstOrder(trailContext, ctrl, log);
        if (trailOrder == null) return;

        CVSOrder trailFilled = fillOrder(trailOrder, trailFill1, ctrl, log);
        if (trailFilled == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty4, entryFillAmount4, exitFillAmount4, 
            entryPlacedAmount4 + exitStopPlacedAmount4, 
            entryUnplacedAmount4, ctrl, log)) {
            return;
        }
        
        pause();
        
        // Move the market down 1 tick at a time to push SELL source order down
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // Five single-tick steps down and then five up return the market to its starting level.
        // There are two pauses per step, so each move is followed by a wait before the next.
        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(-1);
            pause();
            pause();
            log.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        // Move the market up 1 tick at a time to push SELL source order up 
        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(1);       
            pause();
            pause(); 
            log.log("Market moved closer 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order is waiting.");
        }
        
        log.indentOut();
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        
        pause();
        pause();

        // Fill source again
        CVSOrder updated3 = fillOrder(updated2, fillSrc3, ctrl, log);
        if (updated3 == null) return;  

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty5, entryFillAmount5, exitFillAmount5, 
            entryPlacedAmount5 + exitStopPlacedAmount5, 
            entryUnplacedAmount5, ctrl, log)) {
            return;
        }

        // Trigger trail order 2
        trailOrder = waitForFirstOrder(trailContext, ctrl, log);
        if (trailOrder == null) return;

        trailFilled = fillOrder(trailOrder, trailFill2, ctrl, log);
        if (trailFilled == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty6, entryFillAmount6, exitFillAmount6, 
            entryPlacedAmount6 + exitStopPlacedAmount6, 
            entryUnplacedAmount6, ctrl, log)) {
            return;
        }

        // Trigger profit order 2
        priceOrder = waitForFirstOrder(profitableContext, ctrl, log);
        if (priceOrder == null) return;

        priceFilled = fillOrder(priceOrder, profitFill2, ctrl, log);
        if (priceFilled == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty7, entryFillAmount7, exitFillAmount7, 
            entryPlacedAmount7 + exitStopPlacedAmount7, 
            entryUnplacedAmount7, ctrl, log)) {
            return;
        }
 
        // Fill the rest of the source order
        updated3 = fillOrder(updated3, fillSrc4, ctrl, log);
        if (updated3 == null) return;  

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty8, entryFillAmount8, exitFillAmount8, 
            entryPlacedAmount8 + exitStopPlacedAmount8, 
            entryUnplacedAmount8, ctrl, log)) {
            return;
        }

        // Trigger trail order 3
        trailOrder = waitForFirstOrder(trailContext, ctrl, log);
        if (trailOrder == null) return;

        trailFilled = fillOrder(trailOrder, trailFill3, ctrl, log);
        if (trailFilled == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty9, entryFillAmount9, exitFillAmount9, 
            entryPlacedAmount9 + exitStopPlacedAmount9, 
            entryUnplacedAmount9, ctrl, log)) {
            return;
        }

        // 12. Verify all orders filled
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, ctrl, log)) return;
        
        succeed("passed");
        
        // 13. Cancel source order
        prices.cancelAll();
        pause();
        pause();
    }
}
