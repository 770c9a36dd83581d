/*
 * Runs an iceberg buy of 10 (first slice 2, later slices 3) through a disconnect during which the
 * working slice is only partly filled, then checks after reconnecting that the partial fill was
 * counted and the same slice stays working. The remaining part of that slice is then filled, and
 * the run continues slice by slice to completion. Each inherited helper call ends the run on null
 * or false without calling succeed. placedOrder carries the order from the latest fill or wait
 * into the next fill.
 */
package CVS.icebergtests;

import CVS.dom.connection.CVSOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.IcebergOrder;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * G - trigger a disconnect, partial fill the placed order then reconnect.
 */
public class DisconnectPartialFillTest extends IcebergScenario {
    /**
     * The appended script lines mirror the step constants in execute and need to change together
     * with them.
     */
    public DisconnectPartialFillTest() {
        super("G - trigger a disconnect, partial fill the placed order then reconnect");

        appendLog("Placed new Iceberg: Buy 10, initial quantity = 2, incremental quantity = 3;");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Buy 8 unplaced (3 + 3 + 2)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill order: +2");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 5 unplaced (3 + 2)");
        appendLog("Verify: Exit 2 filled");
        appendLog("Disconnect");
        appendLog("Partial fill order: +1");
        appendLog("Reconnect");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Buy 5 unplaced (3 + 2)");
        appendLog("Verify: Exit 3 filled");
        appendLog("Partial fill order: +2");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 2 unplaced");
        appendLog("Verify: Exit 5 filled");
        appendLog("Fill order: +3");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Exit 8 filled");
        appendLog("Fill order: +2");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Exit 10 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger aLogger) {
        // Used only when OrderSlotRegistry has no primary contract to take the symbol from.
        String baseContractSymbol = "ECL1-";
        Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
        if (baseContract != null) { baseContractSymbol = baseContract.getName(); }
        Side side = Side.BUY;
        // 10 with an initial 2 and increments of 3 gives slices of 2, 3, 3, 2.
        int quantity = 10, initialQty = 2, incrementalQty = 3;
        int breachTicks = 50;

        int step1BuyFilled = 0, step1ExitFilled = 0, step1BuyPlaced = 2, step1BuyTargetPlus = 8;
        int step1Total = step1BuyFilled + step1BuyPlaced + step1BuyTargetPlus;

        int step2BuyFilled = 0, step2ExitFilled = 2, step2BuyPlaced = 3, step2BuyTargetPlus = 5;
        int step2Total = step2BuyFilled + step2BuyPlaced + step2BuyTargetPlus;

        // step3BuyPlaced is derived: the 3-lot slice less the offline fill of 1 leaves 2 working.
        // The total is 0 + 2 + 5 = 7, which is 10 less the 3 exit filled, and the unplaced 5 is
        // unchanged from step 2.
        int step3BuyFilled = 0, partialFill1 = 1, step3ExitFilled = 3, step3BuyPlaced = step2BuyPlaced - partialFill1, step3BuyTargetPlus = 5;
        int step3Total = step3BuyFilled + step3BuyPlaced + step3BuyTargetPlus;

        // partialFill2 = 2 completes the working slice (1 + 2 = 3). That brings exit filled to 5
        // and releases the next 3-lot slice, giving 0 + 3 + 2 = 5 remaining.
        int step4BuyFilled = 0, step4ExitFilled = 5, partialFill2 = 2, step4BuyPlaced = 3, step4BuyTargetPlus = 2;
        int step4Total = step4BuyFilled + step4BuyPlaced + step4BuyTargetPlus;

        int step5BuyFilled = 0, step5ExitFilled = 8, step5BuyPlaced = 2, step5BuyTargetPlus = 0;
        int step5Total = step5BuyFilled + step5BuyPlaced + step5BuyTargetPlus;

        int step6BuyFilled = 0, step6ExitFilled = 10, step6BuyPlaced = 0, step6BuyTargetPlus = 0;
        int step6Total = step6BuyFilled + step6BuyPlaced + step6BuyTargetPlus;

        AccountDescription accountDescription = loadAccount(controller, aLogger);
        if (accountDescription == null) { return; }

        Contract baseContract2 = loadContract(baseContractSymbol, controller, aLogger);
        if (baseContract2 == null) { return; }

        PriceSnapshot priceSnapshot = loadRange(side, baseContract2, controller, aLogger);
        if (priceSnapshot == null) { return; }

        // A buy sits 50 ticks below the displayed bid (a sell 50 above the ask). With a bid of
        // 100.00 and a tick of 0.01, that gives 99.50.
        double limitPrice = side == Side.BUY ? priceSnapshot.getDisplayBid() - baseContract2.getTickSize() * breachTicks : priceSnapshot.getDisplayAsk() + baseContract2.getTickSize() * breachTicks;
        IcebergOrder orderDesc = createIcebergDescriptor(accountDescription, side, baseContract2, quantity, initialQty, incrementalQty, limitPrice);
        if (orderDesc == null) { return; }

        OrderContingency contingency = createContingency(accountDescription, orderDesc, controller, aLogger);
        if (contingency == null) { return; }

        CVSOrder placedOrder = waitForNewOrder(contingency, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency, step1Total, step1BuyFilled, step1ExitFilled, step1BuyPlaced, step1BuyTargetPlus, controller, aLogger)) { return; }
        recordOrderIds(contingency, controller, aLogger);

        placedOrder = fillOrder(placedOrder, step1BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        placedOrder = waitForNewOrder(contingency, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency, step2Total, step2BuyFilled, step2ExitFilled, step2BuyPlaced, step2BuyTargetPlus, controller, aLogger)) { return; }

        // The disconnect is followed by a fill of only 1 of the 3 working lots, made while the
        // connection is down.
        if (!disconnect(controller, aLogger)) { return; }
        pause();

        placedOrder = fillOrder(placedOrder, partialFill1, controller, aLogger);
        // If the offline fill fails, the connection is reconnected before returning.
        if (placedOrder == null) { reconnect(controller, aLogger); return; }

        if (!reconnect(controller, aLogger)) { return; }
        pause();

        // There is no waitForNewOrder before this check, because the partly filled slice is still
        // the working order. Expecting 2 placed confirms the offline fill of 1 was applied.
        if (!verifyEntryAndExit(contingency, step3Total, step3BuyFilled, step3ExitFilled, step3BuyPlaced, step3BuyTargetPlus, controller, aLogger)) { return; }
        recordOrderIds(contingency, controller, aLogger);

        // The order returned from the offline partial fill is filled again with the remaining 2,
        // not a newly waited-for order.
        placedOrder = fillOrder(placedOrder, partialFill2, controller, aLogger);
        if (placedOrder == null) { return; }

        // Only once the 3-lot slice is fully filled is a new order expected.
        placedOrder = waitForNewOrder(contingency, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency, step4Total, step4BuyFilled, step4ExitFilled, step4BuyPlaced, step4BuyTargetPlus, controller, aLogger)) { return; }
        recordOrderIds(contingency, controller, aLogger);

        placedOrder = fillOrder(placedOrder, step4BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        placedOrder = waitForNewOrder(contingency, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency, step5Total, step5BuyFilled, step5ExitFilled, step5BuyPlaced, step5BuyTargetPlus, controller, aLogger)) { return; }

        placedOrder = fillOrder(placedOrder, step5BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        // All 10 filled and nothing left placed or unplaced must hold before COMPLETED is checked.
        if (!verifyEntryAndExit(contingency, step6Total, step6BuyFilled, step6ExitFilled, step6BuyPlaced, step6BuyTargetPlus, controller, aLogger)) { return; }

        if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, aLogger)) { return; }

        succeed("passed");
    }
}
