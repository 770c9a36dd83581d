/*
 * Runs a scripted check of an OCO trailing-stop/profitable-exit contingency on a sell limit entry
 * that is partly filled and repriced before the exit pair is attached. The constructor registers
 * the readable step list, and execute walks the same sequence: load account, contract and price
 * controller; place the entry; fill 2; replace the price; build a descriptor with the inherited
 * createStandardDescriptor; attach it; then alternate fills, market moves and verifyEntryAndExit
 * checks. Every helper result is tested, and a null or false ends the run early, so succeed is
 * reached only when all checks pass.
 */
package trading.scenarios.lmt;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

/**
 * Inherits the descriptor builders and scenario helpers and declares no fields, so all run state
 * lives in execute's locals.
 */
public class LimitAttachReplaceScenario extends TrailingStopExitScenario {

    /**
     * The step texts are log labels only; the numbers execute uses are separate literals, so
     * editing one does not change the other.
     */
    public LimitAttachReplaceScenario() {
        super("LMT - A - attach to replaced partial filled order, then partial fill order, then move market");
        
        addStep ("Order: Sell 20 @ASK + 100 ticks");
        addStep ("Fill: +2");
        addStep ("Replace: @ASK + 105 ticks");
        addStep ("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
        addStep ("Verify: Buy 18 unplaced");
        addStep ("Verify: Buy 0 placed");
        addStep ("Verify: Buy 18 STOP");
        addStep ("Verify: Entry 0 filled");
        addStep ("Verify: Exit 0 filled");
        addStep ("Fill Order: +3");
        addStep ("Verify: Buy 15 unplaced");
        addStep ("Verify: Buy 3 placed");
        addStep ("Verify: Buy 18 STOP");
        addStep ("Verify: Entry 3 filled");
        addStep ("Verify: Exit 0 filled");
        addStep ("Move market away: -5 ticks");
        addStep ("Move market closer: +5 ticks");
        addStep ("Verify: Buy 15 unplaced");
        addStep ("Verify: Buy 3 placed");
        addStep ("Verify: Buy 18 STOP");
        addStep ("Verify: Entry 3 filled");
        addStep ("Verify: Exit 0 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback symbol is used only when the registry has no primary contract; otherwise
        // the primary's name replaces it.
        String contractSymbol = "ECL1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) contractSymbol = primary.getName();
        Side side = Side.SELL;
        int entryQty = 20;
        int filledQty1 = 2;
        int filledQty2 = 3;
        int entryOffsetTicks = 100;
        int shiftOrderOffsetTicks = 105;
        int exitOffsetTicks1 = 170;
        int exitOffsetTicks2 = 150;
        // The first row holds the expectations checked right after attaching, and the second row
        // those checked after the second fill and again after the market round trip; both are
        // passed positionally.
        int limitQty1 = 18, limitPlacedQty1 = 0, stopQty1 = 0, entryFilledQty1 = 0 + 18, exitFilledQty1 = 18;
        int limitQty2 = 18, limitPlacedQty2 = 3, stopQty2 = 0, entryFilledQty2 = 3 + 18, exitFilledQty2 = 15;
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        Contract contract = loadContract(contractSymbol, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController (side, contract, controller, logger);
        if (pricesController == null) return;
        // The snapshot taken right after sendPending is reused for every later price calculation,
        // so the entry, replace and exit prices all come from one set of quotes even after the
        // market moves.
        pricesController.sendPending();
        PriceSnapshot prices = pricesController.createSnapshot();
        if (prices == null) return;
        // For this SELL side the entry sits above the ask: for example, ask 50.00, tick 0.01 and
        // 100 ticks give 51.00.
        double entryPrice = side == Side.BUY ? prices.getDisplayBid() - contract.getTickSize() * entryOffsetTicks : prices.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks;
        CVSOrder order = placeOrder (side, entryQty, contract, entryPrice, controller, logger);
        if (order == null) return;
        order = fillOrder (order, filledQty1, controller, logger);
        if (order == null) return;
        // The replacement is 5 ticks further from the ask than the entry (51.05 with the numbers
        // above), and it is computed from the original snapshot rather than current quotes.
        double newPrice = side == Side.BUY ? prices.getDisplayBid() - contract.getTickSize() * shiftOrderOffsetTicks : prices.getDisplayAsk() + contract.getTickSize() * shiftOrderOffsetTicks;
        order = replaceOrderPrice(order, newPrice, controller, logger);
        if (order == null) return;
        // For a sell source the trigger is bid + 170 ticks and the target is bid - 150 ticks; for
        // example, bid 49.99 gives 51.69 and 48.49, which the descriptor turns into tick offsets
        // from the order price.
        double exitPrice1 = side == Side.BUY ? prices.getDisplayAsk() - contract.getTickSize() * exitOffsetTicks1 : prices.getDisplayBid() + contract.getTickSize() * exitOffsetTicks1;
        double exitPrice2 = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * exitOffsetTicks2 : prices.getDisplayBid() - contract.getTickSize() * exitOffsetTicks2;
        // The descriptor is built from the replaced order, so its offsets are measured from the
        // order's current price and its quantity is what remains after the first fill.
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(order, exitPrice1, exitPrice2, prices.getLast());
        if (descriptor == null) return;
        OrderContingency contingency = attachContingency(descriptor, order, controller, logger);
        if (contingency == null) return;
        if (!verifyEntryAndExit(contingency, limitQty1, limitPlacedQty1, stopQty1, entryFilledQty1, exitFilledQty1, controller, logger)) return;
        // This is the second partial fill after attachment; order is reassigned so later calls use
        // the returned instance.
        order = fillOrder (order, filledQty2, controller, logger);
        if (order == null) return;
        pause();
        pause();
        if (!verifyEntryAndExit(contingency, limitQty2, limitPlacedQty2, stopQty2, entryFilledQty2, exitFilledQty2, controller, logger)) return;
        pause();
        logger.log("Market: mkt = "+pricesController.createSnapshot().getLast()+" start moving:");
        logger.indentIn();
        // Five single-tick steps down and then five up leave the market at its start, which is why
        // the final check reuses the second row of expectations.
        for (int i = 0; i < 5; i++){
            pricesController.adjustPrices(-1);
            pause();
            pause();
            logger.log("Market moved away 1 tick. mkt = "+pricesController.createSnapshot().getLast()+". Order replaced - following the market.");
        }
        for (int i = 0; i < 5; i++){
            pricesController.adjustPrices(1);
            pause();
            pause();
            logger.log("Market moved closer 1 tick. mkt = "+pricesController.createSnapshot().getLast()+". Order is waiting.");
        }
        logger.indentOut();
        logger.log("Market: mkt = "+pricesController.createSnapshot().getLast()+" stop moving.");
        pause();
        if (!verifyEntryAndExit(contingency, limitQty2, limitPlacedQty2, stopQty2, entryFilledQty2, exitFilledQty2, controller, logger)) return;
        // succeed runs before cleanup, so the pass is recorded before cancelAll and the trailing
        // pauses.
        succeed("passed");
        pricesController.cancelAll();
        pause();
        pause();
    }

}
