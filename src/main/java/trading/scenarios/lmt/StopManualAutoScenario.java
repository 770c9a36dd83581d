/*
 * Verifies that exit orders of an OCO trailing-stop/profitable-exit contingency carry the expected
 * manual or automated flag as the trailing stop follows the market. A sell STOP entry is placed,
 * partly filled and repriced, and the descriptor from createStandardDescriptor is attached. The
 * EXIT orders then found among the paper working orders must be manual, and an id from that scan
 * is remembered. After a second fill the market is pushed down and stepped further, and each other
 * EXIT order must be manual when ContingencyManager is enabled and automated otherwise; the market
 * is then walked back and the counts checked again.
 */
package trading.scenarios.lmt;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contingency2.ContingencyManager;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

public class StopManualAutoScenario extends TrailingStopExitScenario {

    public StopManualAutoScenario() {
        super("STOP - L - Manual/Automatic orders verification");
        
        addStep ("Order: Sell 20 @BID - 50 ticks STOP");
        addStep ("Fill: +2");
        addStep ("Replace: @BID - 60 ticks");
        addStep ("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep ("Verify: Buy 18 placed");
        addStep ("Verify: Buy 18 STOP unplaced");
        addStep ("Verify: Entry 0 filled");
        addStep ("Verify: Exit 0 filled");
        addStep ("Verify if the order is manual: isManual = true");
        addStep ("Fill Order: +3");
        addStep ("Verify: Buy 18 placed");
        addStep ("Verify: Buy 15 STOP unplaced");
        addStep ("Verify: Buy 3 STOP placed");
        addStep ("Verify: Entry 3 filled");
        addStep ("Verify: Exit 0 filled");
        addStep ("Move market away: -5 ticks");
        addStep ("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
        addStep ("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
        addStep ("Move market closer: +5 ticks");
        addStep ("Verify: Buy 18 placed");
        addStep ("Verify: Buy 15 STOP unplaced");
        addStep ("Verify: Buy 3 STOP placed");
        addStep ("Verify: Entry 3 filled");
        addStep ("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback symbol is used only when the registry has no primary contract.
        String contractSymbol = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) contractSymbol = primary.getName();
        Side side = Side.SELL;
        int entryQty = 20;
        int filledQty1 = 2;
        int filledQty2 = 3;
        // Entry and replace offsets are tick counts below the bid for this sell STOP; 60 is also
        // reused as the size of the first market move.
        int entryOffsetTicks = 50;
        int shiftOrderOffsetTicks = 60;
        int exitOffsetTicks1 = 170;
        int exitOffsetTicks2 = 150;
        // The first row is checked after attaching; the second after the second fill and again
        // after the market returns.
        int limitQty1 = 18, limitPlacedQty1 = 0, stopQty1 = 0, entryFilledQty1 = 18, exitFilledQty1 = 18;
        int limitQty2 = 18, limitPlacedQty2 = 3, stopQty2 = 0, entryFilledQty2 = 18 + 3, exitFilledQty2 = 15;
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        Contract contract = loadContract(contractSymbol, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController (side, contract, controller, logger);
        if (pricesController == null) return;
        pricesController.sendPending();
        PriceSnapshot prices = pricesController.createSnapshot();
        if (prices == null) return;
        // The sell STOP entry sits below the bid: for example, bid 70.00, tick 0.01 and 50 ticks
        // give 69.50, and the replace moves it to 69.40 using the same snapshot.
        double entryPrice = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks : prices.getDisplayBid() - contract.getTickSize() * entryOffsetTicks;
        // Passes OrderType.STOP explicitly, unlike the limit scenarios, which call the shorter
        // overload.
        CVSOrder order = placeOrder (side, entryQty, contract, entryPrice, OrderType.STOP,  controller, logger);
        if (order == null) return;
        order = fillOrder (order, filledQty1, controller, logger);
        if (order == null) return;
        double newPrice = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * shiftOrderOffsetTicks : prices.getDisplayBid() - contract.getTickSize() * shiftOrderOffsetTicks;
        order = replaceOrderPrice(order, newPrice, controller, logger);
        if (order == null) return;
        // The trigger is ask + 170 ticks and the target bid - 150 ticks, both taken from the
        // snapshot made before the fill and replace.
        double exitPrice1 = side == Side.BUY ? prices.getDisplayBid() - contract.getTickSize() * exitOffsetTicks1 : prices.getDisplayAsk() + contract.getTickSize() * exitOffsetTicks1;
        double exitPrice2 = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * exitOffsetTicks2 : prices.getDisplayBid() - contract.getTickSize() * exitOffsetTicks2;
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(order, exitPrice1, exitPrice2, prices.getLast());
        if (descriptor == null) return;
        OrderContingency contingency = attachContingency(descriptor, order, controller, logger);
        if (contingency == null) return;
        if (!verifyEntryAndExit(contingency, limitQty1, limitPlacedQty1, stopQty1, entryFilledQty1, exitFilledQty1, controller, logger)) return;
        pause();
        // Holds the id of an EXIT order seen in the first scan; later scans skip that id, so only
        // other EXIT orders are checked against the contingency setting.
        String exitOrderId = null; 
        // Only PAPER-mode working orders for this account and contract are scanned, and a null
        // list ends the run.
        ObjectListView<CVSOrder> workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
        if (workingOrders == null) return;
        // A null element ends the whole run, not just the loop; every EXIT order found must be
        // manual, and if several match, exitOrderId keeps the last one's id.
        for (CVSOrder wo : workingOrders) {
            if (wo == null) return;
            if (contingency.orderRelation(wo) == ContingencyRole.EXIT) {
                exitOrderId = wo.getThisOrderId();
                if (!verifyManual(wo, logger)) return;
            }
        }
        pause();
        pause();
        order = fillOrder (order, filledQty2, controller, logger);
        if (order == null) return;
        pause();
        // The result is kept in verified because the market loop below reuses that variable as its
        // running result.
        boolean verified = verifyEntryAndExit(contingency, limitQty2, limitPlacedQty2, stopQty2, entryFilledQty2, exitFilledQty2, controller, logger);
        if (!verified) return;
        pause();
        logger.log("Market: mkt = "+pricesController.createSnapshot().getLast()+" start moving:");
        // Moves the market by minus the replace offset, toward the repriced entry, before the
        // single-tick steps begin.
        pricesController.adjustPrices(0-shiftOrderOffsetTicks);
        pause();
        pause();
        logger.indentIn();
        logger.log("Market moved near entry order level, "+shiftOrderOffsetTicks+" ticks. mkt = "+pricesController.createSnapshot().getLast()+". Trailing Order is waiting.");
        // Each pass steps the market down once, rescans the working orders and checks every EXIT
        // order except the remembered one; if none qualify, verified keeps its earlier true value.
        for (int i = 0; i < 5; i++){
            pricesController.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = "+pricesController.createSnapshot().getLast()+". Trailing Order replaced - following the market.");
            pause();
            pause();
            pause();
            workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
            if (workingOrders == null) return;
            for (CVSOrder wo : workingOrders) {
                if (wo == null) return;
                // exit orders created after the first one are manual or automated depending on the contingency setting
                if (!wo.getThisOrderId().equals(exitOrderId)
                    && contingency.orderRelation(wo) == ContingencyRole.EXIT) {
                    if (ContingencyManager.getInstance().isEnabled()) {
                        verified = verifyManual(wo, logger);
                    } else {
                        verified = verifyAutomated(wo, logger);
                    }
                    if (!verified) return;
                }
            }
            if (!verified) return;
        }
        // The five up steps plus the later +60 move undo the five down steps and the -60 move, so
        // the market ends where it started and the final check reuses the second row.
        for (int i = 0; i < 5; i++){
            pricesController.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = "+pricesController.createSnapshot().getLast()+". Trailing Order is waiting.");
        }
        pause();
        pause();        
        pricesController.adjustPrices(0+shiftOrderOffsetTicks);
        pause();
        pause();
        logger.log("Market moved closer "+shiftOrderOffsetTicks+" ticks. mkt = "+pricesController.createSnapshot().getLast()+". Trailing Order is waiting.");
        logger.indentOut();
        logger.log("Market: mkt = "+pricesController.createSnapshot().getLast()+" stop moving.");
        pause();
        pause();
        if (!verifyEntryAndExit(contingency, limitQty2, limitPlacedQty2, stopQty2, entryFilledQty2, exitFilledQty2, controller, logger)) return;
        // succeed runs before cleanup, so the pass is recorded ahead of cancelAll.
        succeed("passed");
        pricesController.cancelAll();
        pause();
        pause();
    }

}
