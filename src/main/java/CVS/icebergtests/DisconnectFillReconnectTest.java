/*
 * Drives one scripted iceberg buy of 10 (first slice 2, later slices 3) through a disconnect: the
 * second slice is filled while the connection is down, and after reconnecting the run checks that
 * the fill was counted and the next slice went out. Each step calls an inherited IcebergScenario
 * helper and stops on a null or false result without calling succeed. The order returned by
 * waitForNewOrder or fillOrder is carried in placedOrder to the next fill, and one contingency is
 * checked throughout. Only reaching the end reports "passed".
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
 * F - trigger a disconnect, fill the placed order then reconnect.
 */
public class DisconnectFillReconnectTest extends IcebergScenario {
    /**
     * The appended lines are the readable script of execute; their quantities match the step
     * constants there, so a change to one needs the same change to the other.
     */
    public DisconnectFillReconnectTest() {
        super("F - trigger a disconnect, fill the placed order then reconnect");

        appendLog("Placed new Iceberg: Buy 10, initial quantity = 2, incremental quantity = 3;");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Buy 8 unplaced (3 + 3 + 2)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill order: +2");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 5 unplaced (3 + 2)");
        appendLog("Verify: Exit 2 filled");
        appendLog("Disconnect");
        appendLog("Fill order: +3");
        appendLog("Reconnect");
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
        // Fallback symbol, used only when OrderSlotRegistry has no primary contract.
        String baseContractSymbol = "ECL1-";
        Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
        if (baseContract != null) { baseContractSymbol = baseContract.getName(); }
        Side side = Side.BUY;
        // With 10 split as an initial 2 and increments of 3, the slices come out 2, 3, 3, 2.
        int quantity = 10, initialQty = 2, incrementalQty = 3;
        int breachTicks = 50;

        // Each step's total is the quantity not yet filled: 0 + 2 + 8 = 10 here, and 0 + 3 + 5 = 8
        // in step 2, which is 10 less the 2 counted as exit filled. BuyFilled is 0 in every step,
        // because the expected fills are counted under ExitFilled.
        int step1BuyFilled = 0, step1ExitFilled = 0, step1BuyPlaced = 2, step1BuyTargetPlus = 8;
        int step1Total = step1BuyFilled + step1BuyPlaced + step1BuyTargetPlus;

        int step2BuyFilled = 0, step2ExitFilled = 2, step2BuyPlaced = 3, step2BuyTargetPlus = 5;
        int step2Total = step2BuyFilled + step2BuyPlaced + step2BuyTargetPlus;

        int step3BuyFilled = 0, step3ExitFilled = 5, step3BuyPlaced = 3, step3BuyTargetPlus = 2;
        int step3Total = step3BuyFilled + step3BuyPlaced + step3BuyTargetPlus;

        int step4BuyFilled = 0, step4ExitFilled = 8, step4BuyPlaced = 2, step4BuyTargetPlus = 0;
        int step4Total = step4BuyFilled + step4BuyPlaced + step4BuyTargetPlus;

        // Final expectations: all 10 filled and nothing placed or unplaced, so the total is 0.
        int step6BuyFilled = 0, step6ExitFilled = 10, step6BuyPlaced = 0, step6BuyTargetPlus = 0;
        int step6Total = step6BuyFilled + step6BuyPlaced + step6BuyTargetPlus;

        AccountDescription accountDescription = loadAccount(controller, aLogger);
        if (accountDescription == null) { return; }

        Contract baseContract2 = loadContract(baseContractSymbol, controller, aLogger);
        if (baseContract2 == null) { return; }

        PriceSnapshot priceSnapshot = loadRange(side, baseContract2, controller, aLogger);
        if (priceSnapshot == null) { return; }

        // A buy is priced 50 ticks below the displayed bid and a sell 50 ticks above the ask. With
        // a bid of 100.00 and a tick of 0.01 that gives 99.50, which keeps the slice away from the
        // touch.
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

        // recordOrderIds runs after the disconnect and before the fill of the second slice, which
        // is made while the connection is down.
        if (!disconnect(controller, aLogger)) { return; }
        pause();
        recordOrderIds(contingency, controller, aLogger);

        placedOrder = fillOrder(placedOrder, step2BuyPlaced, controller, aLogger);
        // A failed fill still reconnects before returning, so the run never ends with the
        // connection left down.
        if (placedOrder == null) { reconnect(controller, aLogger); return; }

        if (!reconnect(controller, aLogger)) { return; }
        pause();

        // This check comes before waiting for a new order. Expecting 5 exit filled, 3 placed and 2
        // unplaced means the offline fill of 3 has been applied and the third slice is already
        // placed.
        if (!verifyEntryAndExit(contingency, step3Total, step3BuyFilled, step3ExitFilled, step3BuyPlaced, step3BuyTargetPlus, controller, aLogger)) { return; }

        placedOrder = waitForNewOrder(contingency, controller, aLogger);
        if (placedOrder == null) { return; }
        recordOrderIds(contingency, controller, aLogger);

        placedOrder = fillOrder(placedOrder, step3BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        placedOrder = waitForNewOrder(contingency, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency, step4Total, step4BuyFilled, step4ExitFilled, step4BuyPlaced, step4BuyTargetPlus, controller, aLogger)) { return; }

        placedOrder = fillOrder(placedOrder, step4BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency, step6Total, step6BuyFilled, step6ExitFilled, step6BuyPlaced, step6BuyTargetPlus, controller, aLogger)) { return; }

        // COMPLETED is checked only after the zero-remaining check has passed.
        if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, aLogger)) { return; }

        succeed("passed");
    }
}
