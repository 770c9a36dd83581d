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
import CVS.xml.XmlNode;

/** 
 * <h1>Save State - Replace Attached Orders - Load State</h1>
 * 
 * <h2>Purpose:</h2> 
 * <p>
 * This test ({@code LMT - O}) verifies contingency state handling across 
 * order replacement and restoration operations. It saves a contingency state,
 * replaces the placed contingency orders with new quantities and prices,
 * fills the placed profitable order and then loads the saved state.
 * </p>
 * 
 * <h2>Description:</h2> 
 * <ul>
 *   <li>Place sell order for 3 units above ASK (+100 ticks)</li>
 *   <li>Attach OCO: Trailing Stop (+120 ticks), Profitable (-100 ticks)</li>
 *   <li>Fill source order completely</li>
 *   <li>Move market away and back</li>
 *   <li>Save contingency state before modifications</li>
 *   <li>Replace Trailing Stop order with 1 unit at +115 ticks</li>
 *   <li>Replace Profitable order with 4 units at -95 ticks</li>
 *   <li>Fill placed profitable order with 4 units</li>
 *   <li>Load saved state for the filled source order</li>
 *   <li>Verify loaded state and completion</li>
 * </ul>
 * 
 * <h2>Scenario Steps:</h2> 
 * <ol>
 *   <li>Place sell order for 3 units above ASK</li>
 *   <li>Attach OCO contingency:
 *       <ul>
 *         <li>Trailing Stop: +120 ticks</li>
 *         <li>Profitable: -100 ticks</li>
 *       </ul>
 *   </li>
 *   <li>Verify initial state (3 unplaced, 3 STOP)</li>
 *   <li>Fill source order completely, verify</li>
 *   <li>Move market away 4 ticks and back 4 ticks</li>
 *   <li>Save contingency state</li>
 *   <li>Replace Trailing Stop qty 3→1, then price to +115</li>
 *   <li>Replace Profitable qty 3→4, then price to -95</li>
 *   <li>Fill placed profitable order with 4 units</li>
 *   <li>Load saved state</li>
 *   <li>Verify loaded state, then completion</li>
 * </ol>
 * 
 * <h2>Verification Criteria:</h2> 
 * <p>
 * The scenario is considered successful if:
 * </p>
 * <ul>
 *   <li>Entry and exit quantities (unplaced, placed, STOP, filled) match the expected values after each step</li>
 *   <li>Saved state can be loaded for the filled source order</li>
 *   <li>Loaded contingency shows 3 entry filled and 4 exit filled</li>
 *   <li>Final status is COMPLETE_FILLED</li>
 * </ul>
 * 
 * <h2>Test Coverage:</h2> 
 * <p>
 * This test covers the following aspects of contingency orders:
 * </p>
 * <ul>
 *   <li>OCO contingency attachment</li>
 *   <li>Order replacement functionality</li>
 *   <li>Trailing stop functionality</li>
 *   <li>Profitable exit functionality</li>
 *   <li>Defensive order placement</li>
 *   <li>Market movement defense</li>
 *   <li>Complex multi-stage execution</li>
 * </ul>
 * 
 * @see TrailingStopExitScenario for base scenario framework
 */
public class SaveReplaceLoadScenario extends TrailingStopExitScenario {

    /**
     * The log lines list the expected steps and quantities that execute checks.
     */
    public SaveReplaceLoadScenario() {
        super("LMT - O - attach to order, save, replace the placed order's qty and price, then fill placed, load");
        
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
        appendLog("Fill Order: +3");
        appendLog("Move market away: -4 ticks");
        appendLog("Move market closer: +4 ticks");
        appendLog("Save");
        appendLog ("Replace: Buy 3 STOP @ASK + 120");
        appendLog ("   with: Buy 1 STOP @ASK + 120");
        appendLog ("Replace: Buy 3 @BID - 100");
        appendLog ("   with: Buy 4 @BID - 100");
        appendLog ("Replace: Buy 1 STOP @ASK + 120");
        appendLog ("   with: Buy 1 STOP @ASK + 115");
        appendLog ("Replace: Buy 4 @BID - 100");
        appendLog ("   with: Buy 4 @BID - 95");
        appendLog ("Fill Placed: +4");
        appendLog ("Load");
        appendLog ("Verify: Entry 3 filled");
        appendLog ("Verify: Exit 4 filled");
        appendLog ("Status: COMPLETE_FILLED");
        
    }
    
    /**
     * Attaches to a 3-unit order and fills it. It then saves the contingency, changes and fills
     * the exit orders, and loads the saved state back. The loaded contingency is expected to show
     * the fills made after the save.
     */
    @Override
    protected void execute(ContingencyController ctrl, TestLogger log) {
        // Fallback contract name, used only when the registry has no primary contract.
        String contractName = "ECL1-";
        Contract c = OrderSlotRegistry.getInstance().getPrimary();
        if (c != null) contractName = c.getName();
        
        Side side = Side.SELL;
        // The status expected once the saved state has been loaded.
        OrderState2 status = OrderState2.COMPLETE_FILLED;
        int qty = 3;
        int tickDistance = 100;
        int tickDistanceTrail = 120;
        int tickDistanceProfit = 100;

        // Second step
        int replaceQtySrc1 = 1;
        // The profitable order is resized to 4, more than the 3 entry units that were filled.
        int replaceQtySrc2 = 4;
        // Tick distances for repricing: 115 for the trailing order, 95 for the profitable one.
        int replacePxSrc1 = 115;
        int replacePxSrc2 = 95;

        // Third step
        int fillSrc1 = 4;

        int remainingQty1 = qty;
        int entryFillAmount1 = 0;
        int entryUnplacedAmount1 = remainingQty1;
        int exitStopPlacedAmount1 = entryUnplacedAmount1;
        int entryPlacedAmount1 = 0;
        int exitFilledAmount1 = 0;

        // After the full fill of 3: 3 placed, 3 STOP, none unplaced. The fifth check argument is
        // therefore 3 + 3 = 6.
        int remainingQty2 = qty;
        int entryFillAmount2 = 3;
        int exitStopPlacedAmount2 = remainingQty2;
        int entryUnplacedAmount2 = 0;
        int entryPlacedAmount2 = remainingQty2;
        int exitFilledAmount2 = 0;

        // After the load: 3 entry filled, 4 exit filled, and nothing placed, unplaced or STOP.
        int remainingQty3 = qty;
        int entryFillAmount3 = 3;
        int exitStopPlacedAmount3 = 0;
        int entryUnplacedAmount3 = 0;
        int entryPlacedAmount3 = 0;
        int exitFilledAmount3 = fillSrc1;
        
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
        // Every price in the scenario, including the later replacements, comes from this snapshot.
        if (snapshot == null) return;
        
        // 4. Place order
        double orderPrice = (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (tickDistance * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (tickDistance * contract.getTickSize());
            
        CVSOrder order = placeOrder(side, qty, contract, orderPrice, ctrl, log);
        if (order == null) return;
        
        // 5. Create and attach contingency
        double trailPx = (side == Side.BUY) ?
            snapshot.getDisplayAsk() - (tickDistanceTrail * contract.getTickSize()) :
            snapshot.getDisplayBid() + (tickDistanceTrail * contract.getTickSize());
        
        // For SELL: trailing at BID + 120 ticks, profitable at BID - 100 ticks.
        double probitPx = (side == Side.BUY) ?
            snapshot.getDisplayAsk() + (tickDistanceProfit * contract.getTickSize()) :
            snapshot.getDisplayBid() - (tickDistanceProfit * contract.getTickSize());    
            
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(
            order, trailPx, probitPx, snapshot.getLast());
        if (descriptor == null) return;
        
        pause();

        OrderContingency contingency = attachContingency(descriptor, order, ctrl, log);
        if (contingency == null) return;
        
        if (!verifyEntryAndExit(contingency, 
            remainingQty1, entryFillAmount1, exitFilledAmount1, 
            entryPlacedAmount1 + exitStopPlacedAmount1, 
            entryUnplacedAmount1, ctrl, log)) {
            return;
        }

        // 6. Fill source order
        CVSOrder orders = fillOrder(order, qty, ctrl, log);
        if (orders == null) return;

        pause();

        if (!verifyEntryAndExit(contingency, 
            remainingQty2, entryFillAmount2, exitFilledAmount2, 
            entryPlacedAmount2 + exitStopPlacedAmount2, 
            entryUnplacedAmount2, ctrl, log)) {
            return;
        }
  
        // Move the market down 2 ticks at a time to push SELL source order  
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
        log.indentIn();            
        // Two steps of 2 ticks down, then two of 2 ticks up, so the market moves 4 ticks away and
        // back.
        for (int i = 0; i < 2; i++) {
            prices.adjustPrices(-2);
            pause();
            pause();
            log.log("Market moved away " + 2 + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Order replaced - following the market.");
        }

        // Move the market up 2 ticks at a time to restore SELL source order  
        for (int i = 0; i < 2; i++) {
            prices.adjustPrices(2);       
            pause();
            pause(); 
            log.log("Market moved closer " + 2 + " ticks. mkt = " + prices.createSnapshot().getLast() + ". Order is waiting.");
        }
        
        log.indentOut();
        log.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
        
        pause();   

        // 7. Save contingency
        OrderContingency trailingContext = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, ctrl, log);
        if (trailingContext == null) return;

        // Both members must have a first order before the save, since those orders are resized
        // right after it.
        CVSOrder trailOrder = waitForFirstOrder(trailingContext, ctrl, log);
        if (trailOrder == null) return;

        OrderContingency profitableContext = fetchMember(contingency, OrderType.PROFITABLE_EXIT, ctrl, log);
        if (profitableContext == null) return;

        CVSOrder profitOrder = waitForFirstOrder(profitableContext, ctrl, log);
        if (profitOrder == null) return;
    
        // State is captured here. The replaces and the fill that follow happen after this point.
        XmlNode xmlState = saveContingency(contingency, ctrl, log);
        if (xmlState == null) return;

        pause();

        // Replace trailing order quantity
        CVSOrder trailOrders = replaceOrderQty(trailOrder, replaceQtySrc1, ctrl, log);
        if (trailOrders == null) return;

        pause();

        // Replace profitable order quantity
        CVSOrder profitOrders = replaceOrderQty(profitOrder, replaceQtySrc2, ctrl, log);
        if (profitOrders == null) return;

        pause();

        // For SELL the trailing order is repriced to ASK + 115 ticks.
        CVSOrder updated = replaceOrderPrice(trailOrders, (side == Side.BUY) ? 
            snapshot.getDisplayBid() - (replacePxSrc1 * contract.getTickSize()) :
            snapshot.getDisplayAsk() + (replacePxSrc1 * contract.getTickSize()), ctrl, log);
        if (updated == null) return;

        pause();

        // For SELL the profitable order is repriced to ASK - 95 ticks. updated now refers to the
        // profitable order.
        updated = replaceOrderPrice(profitOrders, (side == Side.BUY) ? 
            snapshot.getDisplayBid() + (replacePxSrc2 * contract.getTickSize()) :
            snapshot.getDisplayAsk() - (replacePxSrc2 * contract.getTickSize()), ctrl, log);
        if (updated == null) return;

        pause();

        // Fill the new order
        CVSOrder updated3 = fillOrder(updated, fillSrc1, ctrl, log);
        if (updated3 == null) return;  

        pause();

        // Now revert back to old state
        contingency = loadContingencyForOrder(xmlState, orders, ctrl, log);
        if (contingency == null) return;             

        pause();
 
        pause();

        // All the placed, unplaced and STOP amounts are 0 here, and exit filled is the 4 filled
        // after the save.
        if (!verifyEntryAndExit(contingency, 
            remainingQty3, entryFillAmount3, exitFilledAmount3, 
            entryPlacedAmount3 + entryUnplacedAmount3, 
            exitStopPlacedAmount3, ctrl, log)) {
            return;
        }

        // 10. Confirm final status
        if (!verifyStatus(contingency, status, ctrl, log)) return;
        
        succeed("passed");
        
        // 11. Cancel source order
        pause();

        prices.cancelAll();
        pause();
        pause();
    }
}
