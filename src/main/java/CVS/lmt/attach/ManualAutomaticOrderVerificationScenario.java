/*
 * Sells 5 lots on the primary contract, fills the whole order, attaches a stop-loss plus two-price
 * split exit to the resulting position, and then checks each working exit order with verifyManual.
 * The inherited helpers run in a fixed order: the account, contract, price snapshot, filled order,
 * descriptor, position list and contingency each feed a later call. Every helper result is
 * checked, and a null or false ends execute early without reaching succeed. The account is kept in
 * a variable because it is needed again for the final working-order lookup.
 */
package CVS.lmt.attach;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;

/**
 * Scenario L — Verify manual vs automatic order flagging.
 * Attaches a Stop Loss + Split Profitable Exit contingency to a filled
 * position and checks that its exit orders are marked as manual.
 *
 * POS - L - Manual/Automatic orders verification
 */
public class ManualAutomaticOrderVerificationScenario extends SplitBracketExitScenario {

    /**
     * Registers the scenario title and its step labels in display order; the quantities and tick
     * offsets actually used come from the constants in execute, so changing a label alone changes
     * no trading behaviour.
     */
    public ManualAutomaticOrderVerificationScenario() {
        super("POS - L - Manual/Automatic orders verification");
        addStep("Order: Sell 1 @ASK + 100 ticks");
        addStep("Fill: +5");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
        addStep("Verify: Buy 5 placed (2 + 3)");
        addStep("Verify: Buy 5 STOP");
        addStep("Verify: Entry 5 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if 3 orders are manual: isManual = true");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger logger) {
        // This name is used only when OrderSlotRegistry has no primary contract; otherwise the
        // primary contract's own name replaces it.
        String contractName = "ECL1-";
        Contract active = OrderSlotRegistry.getInstance().getPrimary();
        if (active != null) contractName = active.getName();

        // Every price ternary below branches on this side, so with SELL only the second branch of
        // each one runs, and switching to BUY mirrors every offset around the snapshot.
        final Side side = Side.SELL;
        final int positionQty = 5;
        final int fillQty = 5;
        final int entryPriceTicks = 100;
        final int stopLossPriceTicks = 120;
        final int splitPriceTicks1 = 100;
        final int splitPriceTicks2 = 120;
        // These counts are passed to verifyEntryAndExit, with the two unfilled split counts summed
        // into one argument (5 + 5 = 10).
        final int invalidChecks = 0;
        final int oco = 5;
        final int splitFilledChecks = 0;
        final int splitUnfilledChecks1 = 5;
        final int entryUnfilledChecks = 0;
        final int splitUnfilledChecks2 = 5;

        AccountDescription account = loadAccount(controller, logger);
        if (account == null) return;

        Contract contract = loadContract(contractName, controller, logger);
        if (contract == null) return;

        PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
        if (snapshot == null) return;

        // For SELL the entry sits 100 ticks above the displayed ask; with an ask of 50.00 and a
        // tick size of 0.01 that gives 50.00 + 1.00 = 51.00.
        double entryTriggerPrice = side == Side.BUY
                ? snapshot.getDisplayBid() - contract.getTickSize() * entryPriceTicks
                : snapshot.getDisplayAsk() + contract.getTickSize() * entryPriceTicks;

        CVSOrder entryOrder = placeOrder(side, positionQty, contract, entryTriggerPrice, controller, logger);
        if (entryOrder == null) return;

        CVSOrder entryFilledOrder = fillOrder(entryOrder, fillQty, controller, logger);
        if (entryFilledOrder == null) return;

        // For SELL the stop is placed above the bid and both split targets below it; with a bid of
        // 49.99 and a tick size of 0.01 this gives a stop at 51.19 and split targets at 48.99 and
        // 48.79.
        double stopLossTriggerPrice = side == Side.BUY
                ? snapshot.getDisplayAsk() - contract.getTickSize() * stopLossPriceTicks
                : snapshot.getDisplayBid() + contract.getTickSize() * stopLossPriceTicks;
        double splitTriggerPrice1 = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * splitPriceTicks1
                : snapshot.getDisplayBid() - contract.getTickSize() * splitPriceTicks1;
        double splitTriggerPrice2 = side == Side.BUY
                ? snapshot.getDisplayAsk() + contract.getTickSize() * splitPriceTicks2
                : snapshot.getDisplayBid() - contract.getTickSize() * splitPriceTicks2;

        // The descriptor is built from the filled order returned by fillOrder, together with the
        // three prices computed above.
        OcoSplitBracketExit descriptor = createStandardDescriptor(entryFilledOrder, stopLossTriggerPrice, splitTriggerPrice1, splitTriggerPrice2);
        if (descriptor == null) return;

        pause();

        // Only the first element of the returned position list is used when the contingency is
        // attached.
        ObjectList<FilledOrder> filledPositions = fetchPositions(entryFilledOrder, controller, logger);
        if (filledPositions == null) return;

        OrderContingency contingency = attachContingency(descriptor, filledPositions.first(), controller, logger);
        if (contingency == null) return;

        // This checks the contingency's state straight after attaching, before any working orders
        // are inspected.
        if (!verifyEntryAndExit(contingency, invalidChecks, oco, splitFilledChecks, splitUnfilledChecks1 + splitUnfilledChecks2, entryUnfilledChecks, controller, logger)) return;

        pause();

        // Working orders are read in PAPER mode for the same account and contract that the entry
        // was placed on.
        ObjectListView<CVSOrder> workingOrders = OrderEntryAPI.getInstance()
                .getWorkingOrdersForContract(account, TradingMode.PAPER, contract);

        if (workingOrders == null) return;

        // A null element in the view ends execute with no success call, and orders whose role is
        // not EXIT, such as the entry, are skipped.
        for (CVSOrder order : workingOrders) {
            if (order == null) return;

            if (contingency.orderRelation(order) == ContingencyRole.EXIT) {
                if (!verifyManual(order, logger)) return;
            }
        }

        // This is reached only when every EXIT order in the view has passed verifyManual.
        succeed("passed");
    }
}
