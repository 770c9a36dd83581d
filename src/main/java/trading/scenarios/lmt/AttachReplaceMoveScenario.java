package trading.scenarios.lmt;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

/** 
 * <h1>Complex Attach with Order Replacement and Market Movements</h1>
 * 
 * <h2>Purpose:</h2> 
 * <p>
 * This test ({@code LMT - N}) verifies contingency behavior when 
 * attaching a complex order (OCO of Trailing Stop and Profitable Exit) 
 * to a partially filled order that is subsequently replaced and then
 * the market moves up and down, followed by order replacement and a further fill.
 * </p>
 * 
 * <h2>Description:</h2> 
 * <ul>
 *   <li>Place sell order for 20 units above ASK (+100 ticks)</li>
 *   <li>Partially fill with 2 units</li>
 *   <li>Replace order price to +105 ticks above ASK</li>
 *   <li>Partially fill again with 3 units</li>
 *   <li>Replace order price to +103 ticks above ASK</li>
 *   <li>Attach OCO: Trailing Stop (+170 ticks), Profitable (-150 ticks)</li>
 *   <li>Verify first placement is STOP order (15 units)</li>
 *   <li>Replace order price again to +102 ticks</li>
 *   <li>Verify contingency is unchanged by the replacement</li>
 *   <li>Fill 3 more units</li>
 *   <li>Move market down 5 ticks</li>
 *   <li>Move market up 5 ticks</li>
 *   <li>Replace order price to +105 ticks</li>
 *   <li>Fill 2 more units</li>
 * </ul>
 * 
 * <h2>Scenario Steps:</h2> 
 * <ol>
 *   <li>Place sell order for 20 units above ASK</li>
 *   <li>Partially fill order with 2 units</li>
 *   <li>Modify order price to +105 ticks above ASK</li>
 *   <li>Partially fill order with 3 units</li>
 *   <li>Modify order price to +103 ticks above ASK</li>
 *   <li>Attach OCO contingency:
 *       <ul>
 *         <li>Trailing Stop: +170 ticks</li>
 *         <li>Profitable: -150 ticks</li>
 *       </ul>
 *   </li>
 *   <li>Verify: 15 unplaced, 15 STOP</li>
 *   <li>Replace order price again to +102 ticks above ASK</li>
 *   <li>Verify: 15 unplaced, 15 STOP</li>
 *   <li>Fill 3 more units, verify 12 unplaced</li>
 *   <li>Move market down 5 ticks</li>
 *   <li>Move market up 5 ticks</li>
 *   <li>Replace order price to +105 ticks above ASK</li>
 *   <li>Fill 2 more units, verify 10 unplaced</li>
 * </ol>
 * 
 * <h2>Verification Criteria:</h2> 
 * <p>
 * The scenario is considered successful if:
 * </p>
 * <ul>
 *   <li>Entry and exit quantities (unplaced, placed, STOP, filled) match the expected values after each step</li>
 *   <li>Source order replacements and market movements leave the contingency quantities unchanged</li>
 *   <li>Contingency correctly reflects source order fill progress</li>
 * </ul>
 * 
 * <h2>Test Coverage:</h2> 
 * <p>
 * This test covers the following aspects of contingency orders:
 * </p>
 * <ul>
 *   <li>OCO contingency attachment</li>
 *   <li>Partial fill handling</li>
 *   <li>Order replacement functionality</li>
 *   <li>Defensive order placement</li>
 *   <li>Trailing stop functionality</li>
 *   <li>Profitable exit functionality</li>
 *   <li>Market movement defense</li>
 * </ul>
 * 
 * @see TrailingStopExitScenario for base scenario framework
 */
public class AttachReplaceMoveScenario extends TrailingStopExitScenario {

    /**
     * The log lines list the expected quantities. They must match the values that execute computes
     * and checks.
     */
    public AttachReplaceMoveScenario() {
        super("LMT - N - attach to replaced partial filled order, then replace order, fill order, then move market, replace order, fill order");
        
        appendLog("Order: Sell 20 @ASK + 100 ticks");
        appendLog("Fill: +2");
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Fill: +3");
        appendLog("Replace: @ASK + 103 ticks");
        appendLog("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        appendLog("Verify: Buy 15 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 15 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Replace: @ASK + 102 ticks");
        appendLog("Verify: Buy 15 unplaced");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 15 STOP");
        appendLog("Verify: Entry 0 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill: +3");
        appendLog("Verify: Buy 12 unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 15 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Move market away: -5 ticks");
        appendLog("Move market closer: +5 ticks");        
        appendLog("Replace: @ASK + 105 ticks");
        appendLog("Verify: Buy 12 unplaced");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 15 STOP");
        appendLog("Verify: Entry 3 filled");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill: +2");
        appendLog("Verify: Buy 10 unplaced");
        appendLog("Verify: Buy 5 placed");
        appendLog("Verify: Buy 15 STOP");
        appendLog("Verify: Entry 5 filled");
        appendLog("Verify: Exit 0 filled");
        

    }
    
    /**
     * Standard (non-reversed) attach after two partial fills and two replaces. The scenario then
     * replaces, fills, moves the market and replaces again. It has no final status check.
     */
    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        // Fallback contract name, used only when the registry has no primary contract.
        String contractName = "ECL1-";
        Contract c = OrderSlotRegistry.getInstance().getPrimary();
        if (c != null) contractName = c.getName();
        
        Side side = Side.SELL;
        int qty = 20;
        int fillSrc1 = 2;
        int fillSrc2 = 3;
        int fillSrc3 = 3;
        int fillSrc4 = 2;
        int tickDistance = 100;
        int tickDistance2 = 105;
        int tickDistance3 = 103;
        int tickDistance4 = 102;
        int tickDistance5 = 105;
        int tickDistanceTrail = 170;
        int tickDistanceProfit = 150;
        // 20 - 2 - 3 = 15 units are open at attach time.
        int remainingQty1 = qty - fillSrc1 - fillSrc2; // 15 
        // The open quantity stays 15 at every step. Later fills change only the fill, placed and
        // unplaced amounts.
        int remainingQty2 = remainingQty1;
        int remainingQty3 = remainingQty2;
        int remainingQty4 = remainingQty3;
        int remainingQty5 = remainingQty4;
        int entryFillAmount1 = 0;
        int exitFillAmount1 = 0;
        int entryFillAmount2 = entryFillAmount1;
        int exitFillAmount2 = exitFillAmount1;
        int entryFillAmount3 = entryFillAmount2 + fillSrc3; // 3
        int exitFillAmount3 = exitFillAmount2;
        int entryFillAmount4 = entryFillAmount3;
        int exitFillAmount4 = exitFillAmount3;
        int entryFillAmount5 = entryFillAmount4 + fillSrc4; // 5
        int exitFillAmount5 = exitFillAmount4;
        int entryPlacedAmount1 = 0;
        // A standard attach covers exactly the open quantity, 15 unplaced, with no doubling.
        int entryUnplacedAmount1 = remainingQty1;
        int exitStopPlacedAmount1 = entryUnplacedAmount1;
        int entryPlacedAmount2 = entryPlacedAmount1;
        int entryUnplacedAmount2 = entryUnplacedAmount1;
        int exitStopPlacedAmount2 = exitStopPlacedAmount1;
        // A source fill of 3 places 3 exit units. Unplaced becomes 15 - 3 = 12.
        int entryPlacedAmount3 = fillSrc3;
        int entryUnplacedAmount3 = entryUnplacedAmount2 - entryPlacedAmount3;
        // STOP is always placed plus unplaced, so it stays at 15 throughout.
        int exitStopPlacedAmount3 = entryPlacedAmount3 + entryUnplacedAmount3;
        int entryPlacedAmount4 = entryPlacedAmount3;
        int entryUnplacedAmount4 = entryUnplacedAmount3;
        int exitStopPlacedAmount4 = exitStopPlacedAmount3;
        // A further fill of 2 gives 3 + 2 = 5 placed and 12 - 2 = 10 unplaced.
        int entryPlacedAmount5 = entryPlacedAmount4 + fillSrc4; // 5
        int entryUnplacedAmount5 = entryUnplacedAmount4 - fillSrc4; // 10
        int exitStopPlacedAmount5 = entryPlacedAmount5 + entryUnplacedAmount5;

        // 1. Load account
        if (loadAccount(ctrl, log) == null) return;
        
        // 2. Load contract
        Contract contract = loadContract(contractName, ctrl, log);
        if (contract == null) return;
        
        // 3. Load and start price controller
        PricesController prices = loadPricesController(side, contract, ctrl, log);
        if (prices == null) return;
        
        prices.sendPending();
        PriceSnapshot snapshot = prices.createSnapshot();
        // Every later price is computed from this one snapshot, including those set after the
        // market moves.
        if (snapshot == null) return;
        
        // 4. Place order
        double orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance * contract.getTickSize());
            
        CVSOrder order = placeOrder(side, qty, contract, orderPrice, ctrl, log);
        if (order == null) return;

        // 5. Fill source order in stages
        CVSOrder updated = fillOrder(order, fillSrc1, ctrl, log);
        if (updated == null) return;  

        // 6. Replace source order in stages
        orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance2 * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance2 * contract.getTickSize());

        // Reprices to ASK + 105 ticks. The next fill goes to the returned order.
        CVSOrder replaced = replaceOrderPrice(updated, orderPrice, ctrl, log);
        if (replaced == null) return;
        
        CVSOrder updated2 = fillOrder(replaced, fillSrc2, ctrl, log);
        if (updated2 == null) return;  
        
        orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance3 * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance3 * contract.getTickSize());

        // A second reprice, to ASK + 103 ticks, before the contingency is attached.
        CVSOrder replaced2 = replaceOrderPrice(updated2, orderPrice, ctrl, log);
        if (replaced2 == null) return;

        // 7. Create and attach standard exit contingency          
        double trailPx = (side == Side.BUY) ?
            snapshot.getDisplayAsk() - (tickDistanceTrail * contract.getTickSize()) :
            snapshot.getDisplayBid() + (tickDistanceTrail * contract.getTickSize());
        
        // For SELL both exit prices are based on BID: trailing at BID + 170 ticks, profitable at
        // BID - 150 ticks.
        double probitPx = (side == Side.BUY) ?
            snapshot.getDisplayAsk() + (tickDistanceProfit * contract.getTickSize()) :
            snapshot.getDisplayBid() - (tickDistanceProfit * contract.getTickSize());    
            
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(
            replaced2, trailPx, probitPx, snapshot.getLast());
        if (descriptor == null) return;
        
        OrderContingency contingency = attachContingency(descriptor, replaced2, ctrl, log);
        if (contingency == null) return;

        if (!verifyEntryAndExit(contingency, remainingQty1, entryFillAmount1, exitFillAmount1, 
            entryPlacedAmount1 + exitStopPlacedAmount1, 
            entryUnplacedAmount1, ctrl, log)) {
            return;
        }

        // Replace source order for third time (update price)
        orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance4 * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance4 * contract.getTickSize());

        // A replace after the attach, to ASK + 102 ticks. The check that follows expects
        // quantities identical to the first check.
        CVSOrder replaced3 = replaceOrderPrice(replaced2, orderPrice, ctrl, log);
        if (replaced3 == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty2, entryFillAmount2, exitFillAmount2, 
            entryPlacedAmount2 + exitStopPlacedAmount2, 
            entryUnplacedAmount2, ctrl, log)) {
            return;
        }
      
        // Fill source again
        CVSOrder updated3 = fillOrder(replaced3, fillSrc3, ctrl, log);
        if (updated3 == null) return;  

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty3, entryFillAmount3, exitFillAmount3, 
            entryPlacedAmount3 + exitStopPlacedAmount3, 
            entryUnplacedAmount3, ctrl, log)) {
            return;
        }

        pause();

        // Move the market down 1 tick at a time to push SELL source order 
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();
        // Five single-tick steps down and then five up return the market to its starting level,
        // with two pauses per step.
        for (int i = 0; i < 5; i++) {
            prices.adjustPrices(-1);
            pause();
            pause();
            log.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        // Move the market up 1 tick at a time to push SELL source order 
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

        // Replace source order for fourth time (update price)
        orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance5 * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance5 * contract.getTickSize());

        // Reprices updated3 to ASK + 105 ticks from the original snapshot. The next check expects
        // no change in quantities.
        CVSOrder replaced4 = replaceOrderPrice(updated3, orderPrice, ctrl, log);
        if (replaced4 == null) return;

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty4, entryFillAmount4, exitFillAmount4, 
            entryPlacedAmount4 + exitStopPlacedAmount4, 
            entryUnplacedAmount4, ctrl, log)) {
            return;
        }

        CVSOrder updated4 = fillOrder(replaced4, fillSrc4, ctrl, log);
        if (updated4 == null) return;  

        pause();
        pause();

        if (!verifyEntryAndExit(contingency, remainingQty5, entryFillAmount5, exitFillAmount5, 
            entryPlacedAmount5 + exitStopPlacedAmount5, 
            entryUnplacedAmount5, ctrl, log)) {
            return;
        }

        // The scenario passes with 10 units still unplaced. Nothing here waits for completion.
        succeed("passed");
        
        // 13. Cancel source order
        prices.cancelAll();
        pause();
        pause();
    }
}
