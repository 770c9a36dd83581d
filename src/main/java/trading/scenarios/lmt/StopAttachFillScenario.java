/*
 * Checks an OCO trailing-stop/profitable-exit contingency attached to a fresh buy entry, driving
 * fills on both the source order and the trailing-stop member. execute loads the account,
 * contract, price controller and a price range, then prices the entry and both exits from one
 * snapshot. It places the entry, attaches a descriptor from the inherited
 * createStandardDescriptor, and interleaves fills with verifyEntryAndExit checks against four rows
 * of expected counts. The stop member is located with fetchMember, and its first order is awaited
 * before it is filled. A null or false result ends the run, and the contingency must still report
 * NEW before succeed.
 */
package trading.scenarios.lmt;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

public class StopAttachFillScenario extends TrailingStopExitScenario {

	/**
	 * The step texts are log labels only; execute carries its own numeric expectations.
	 */
	public StopAttachFillScenario() {
        super("STOP - K - attach to order, partial fill source order, fill stop, partial fill source order");
        
        addStep ("Order: Buy 10 @ASK STOP + 10 ticks");
        addStep ("Attach: OCO Trailing Stop @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
        addStep ("Verify: Sell 10 Limit");
        addStep ("Verify: Sell 10 STOP unplaced");
        addStep ("Verify: Sell 0 STOP placed");
        addStep ("Verify: Entry 0 filled");
        addStep ("Verify: Exit 0 filled");
        addStep ("Fill source: +2");
        addStep ("Verify: Sell 8 Limit");
        addStep ("Verify: Sell 8 STOP unplaced");
        addStep ("Verify: Sell 2 STOP placed");
        addStep ("Verify: Entry 2 filled");
        addStep ("Verify: Exit 0 filled");
        addStep ("Fill placed limit: +2");
        addStep ("Verify: Sell 10 Limit");
        addStep ("Verify: Sell 8 STOP unplaced");
        addStep ("Verify: Sell 0 STOP placed");
        addStep ("Verify: Entry 2 filled");
        addStep ("Verify: Exit 2 filled");
        addStep ("Fill source: +3");
        addStep ("Verify: Sell 8 Limit placed");
        addStep ("Verify: Sell 5 STOP unplaced");
        addStep ("Verify: Sell 3 STOP placed");
        addStep ("Verify: Entry 5 filled");
        addStep ("Verify: Exit 2 filled");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // The fallback symbol is used only when the registry has no primary contract.
        String contractSymbol = "ES1-";
        Contract primary = OrderSlotRegistry.getInstance().getPrimary();
        if (primary != null) contractSymbol = primary.getName();
        Side side = Side.BUY;
        int entryQty = 10;
        int entryOffsetTicks = 10;
        int exitOffsetTicks = 100;
        int exitSetupTicks = 100;
        int filledQty1 = 2;
        int filledQty2 = 3;
        int filledQty3 = 2;
        // There are four rows of expected counts, one per verification, in the order the checks
        // run below.
        int limitQty1 = 10, limitPlacedQty1 = 0, stopQty1 = 10, entryFilledQty1 = 10 + 0, exitFilledQty1 = 0;
        int limitQty2 = 10, limitPlacedQty2 = 2, stopQty2 = 8, entryFilledQty2 = 10 + 2, exitFilledQty2 = 0;
        int limitQty3 = 10, limitPlacedQty3 = 2, stopQty3 = 8, entryFilledQty3 = 8 + 0, exitFilledQty3 = 2;
        int limitQty4 = 10, limitPlacedQty4 = 5, stopQty4 = 5, entryFilledQty4 = 8 + 3, exitFilledQty4 = 2;
        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;
        Contract contract = loadContract(contractSymbol, controller, logger);
        if (contract == null) return;
        PricesController pricesController = loadPricesController (side, contract, controller, logger);
        if (pricesController == null) return;
        // Unlike the limit scenarios, prices come from loadRange rather than from sendPending
        // followed by createSnapshot.
        PriceSnapshot prices = loadRange(side, contract, controller, logger);
        if (prices == null) return;
        // For this BUY side the entry sits below the bid: for example, bid 100.00, tick 0.25 and
        // 10 ticks give 97.50.
        double entryPrice = side == Side.BUY ? prices.getDisplayBid() - contract.getTickSize() * entryOffsetTicks : prices.getDisplayAsk() + contract.getTickSize() * entryOffsetTicks;
        // The trigger is 100 ticks below the ask and the exit order 100 ticks above it; with ask
        // 100.25 that gives 75.25 and 125.25, which the descriptor turns into offsets of 89 and
        // 111 ticks after flipping signs for the sell exit.
        double exitTriggerPrice = side == Side.BUY ? prices.getDisplayAsk() - contract.getTickSize() * exitSetupTicks : prices.getDisplayBid() + contract.getTickSize() * exitSetupTicks;
        double exitOrderPrice = side == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * exitOffsetTicks : prices.getDisplayBid() - contract.getTickSize() * exitOffsetTicks;
        CVSOrder order = placeOrder (side, entryQty, contract, entryPrice, controller, logger);
        if (order == null) return;
        // The descriptor is built before any fill, so its quantity is the entry's full remaining
        // amount.
        OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(order, exitTriggerPrice, exitOrderPrice, prices.getLast());
        if (descriptor == null) return;
        pause();
        OrderContingency contingency = attachContingency(descriptor, order, controller, logger);
        if (contingency == null) return;
        pause();
        if (!verifyEntryAndExit(contingency, limitQty1, limitPlacedQty1, exitFilledQty1, entryFilledQty1, stopQty1, controller, logger)) return;
        // The fill result is kept as sourceOrder and reused for the later source fill, while order
        // keeps the reference from before the fill.
        CVSOrder sourceOrder = fillOrder(order, filledQty1, controller, logger);
        if (sourceOrder == null) return;
        pause();
        if (!verifyEntryAndExit(contingency, limitQty2, limitPlacedQty2, exitFilledQty2, entryFilledQty2, stopQty2, controller, logger)) return;
        // The trailing-stop member must be fetched, and its first order awaited, before the exit
        // side can be filled.
        OrderContingency stop = fetchMember(contingency, OrderType.TRAILING_STOP_EXIT, controller, logger);
        if (stop == null) return;
        CVSOrder stopOrder = waitForFirstOrder(stop, controller, logger);
        if (stopOrder == null) return;
        // Filling the stop order rather than the source advances the exit side; only the return
        // value's nullness matters here.
        if (fillOrder(stopOrder, filledQty3, controller, logger) == null) return;
        pause();
        if (!verifyEntryAndExit(contingency, limitQty3, limitPlacedQty3, exitFilledQty3, entryFilledQty3, stopQty3, controller, logger)) return;
        if (fillOrder(sourceOrder, filledQty2, controller, logger) == null) return;
        pause();
        if (!verifyEntryAndExit(contingency, limitQty4, limitPlacedQty4, exitFilledQty4, entryFilledQty4, stopQty4, controller, logger)) return;
        // After a partial stop fill and further source fills, the contingency is still expected to
        // report NEW.
        if (!verifyStatus(contingency, OrderState2.NEW, controller, logger)) return;
        // succeed runs before cleanup, so the pass is recorded ahead of cancelAll.
        succeed("passed");
        pricesController.cancelAll();
        pause();
        pause();
    }

}
