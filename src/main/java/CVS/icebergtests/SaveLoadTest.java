/*
 * Runs an iceberg buy of 10 (first slice 2, later slices 4), saves its contingency to XML once the
 * second slice is placed, and loads it straight back into a second contingency with no fill in
 * between. The loaded contingency must show the same counts as before the save, and it then
 * carries the order to completion. Each inherited helper call ends the run on null or false
 * without calling succeed. The working order obtained before the save is the one filled after the
 * load.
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
import CVS.xml.XmlNode;

/**
 * H - trigger a save after the second placed order, then load.
 */
public class SaveLoadTest extends IcebergScenario {
    public SaveLoadTest() {
        super("H - trigger a save after the second placed order, then load");

        appendLog("Placed new Iceberg: Buy 10, initial quantity = 2, incremental quantity = 4;");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Buy 8 unplaced (4 + 4)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill order: +2");
        appendLog("Verify: Buy 4 placed");
        appendLog("Verify: Buy 4 unplaced");
        appendLog("Verify: Exit 2 filled");
        appendLog("Save");
        appendLog("Load");
        appendLog("Fill order: +4");
        appendLog("Verify: Buy 4 placed");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Exit 6 filled");
        appendLog("Fill order: +4");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Exit 10 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger aLogger) {
        String baseContractSymbol = "ECL1-";
        Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
        if (baseContract != null) { baseContractSymbol = baseContract.getName(); }
        Side side = Side.BUY;
        // 10 with an initial 2 and increments of 4 gives slices of 2, 4, 4.
        int quantity = 10, initialQty = 2, incrementalQty = 4;
        int breachTicks = 50;

        int step1BuyFilled = 0, step1ExitFilled = 0, step1BuyPlaced = 2, step1BuyTargetPlus = 8;
        int step1Total = step1BuyFilled + step1BuyPlaced + step1BuyTargetPlus;

        // Remaining is 0 + 4 + 4 = 8, which is 10 less the 2 exit filled. These step 2 values are
        // checked both before the save and after the load.
        int step2BuyFilled = 0, step2ExitFilled = 2, step2BuyPlaced = 4, step2BuyTargetPlus = 4;
        int step2Total = step2BuyFilled + step2BuyPlaced + step2BuyTargetPlus;

        // After the +4 fill, 6 are exit filled and the last 4-lot slice is placed, so 0 + 4 + 0 =
        // 4 remain. There is no step 3 set.
        int step4BuyFilled = 0, step4ExitFilled = 6, step4BuyPlaced = 4, step4BuyTargetPlus = 0;
        int step4Total = step4BuyFilled + step4BuyPlaced + step4BuyTargetPlus;

        int step5BuyFilled = 0, step5ExitFilled = 10, step5BuyPlaced = 0, step5BuyTargetPlus = 0;
        int step5Total = step5BuyFilled + step5BuyPlaced + step5BuyTargetPlus;

        AccountDescription accountDescription = loadAccount(controller, aLogger);
        if (accountDescription == null) { return; }

        Contract baseContract2 = loadContract(baseContractSymbol, controller, aLogger);
        if (baseContract2 == null) { return; }

        PriceSnapshot priceSnapshot = loadRange(side, baseContract2, controller, aLogger);
        if (priceSnapshot == null) { return; }

        // A buy is priced 50 ticks below the displayed bid (a sell 50 above the ask); with a bid
        // of 100.00 and a tick of 0.01 that is 99.50.
        double limitPrice = side == Side.BUY ? priceSnapshot.getDisplayBid() - baseContract2.getTickSize() * breachTicks : priceSnapshot.getDisplayAsk() + baseContract2.getTickSize() * breachTicks;
        IcebergOrder orderDesc = createIcebergDescriptor(accountDescription, side, baseContract2, quantity, initialQty, incrementalQty, limitPrice);
        if (orderDesc == null) { return; }

        OrderContingency contingency1 = createContingency(accountDescription, orderDesc, controller, aLogger);
        if (contingency1 == null) { return; }

        CVSOrder placedOrder = waitForNewOrder(contingency1, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency1, step1Total, step1BuyFilled, step1ExitFilled, step1BuyPlaced, step1BuyTargetPlus, controller, aLogger)) { return; }
        recordOrderIds(contingency1, controller, aLogger);

        placedOrder = fillOrder(placedOrder, step1BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        placedOrder = waitForNewOrder(contingency1, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency1, step2Total, step2BuyFilled, step2ExitFilled, step2BuyPlaced, step2BuyTargetPlus, controller, aLogger)) { return; }

        // The save runs only after the step 2 counts have been confirmed on contingency1.
        XmlNode savedContingency = saveContingency(contingency1, controller, aLogger);
        if (savedContingency == null) { return; }

        pause();
        pause();

        // From here only contingency2, built from the saved XML, is checked and waited on.
        OrderContingency contingency2 = loadContingency(savedContingency, controller, aLogger);
        if (contingency2 == null) { return; }

        pause();

        // Repeating the step 2 expectations on contingency2 checks that the load restored the
        // saved counts unchanged.
        if (!verifyEntryAndExit(contingency2, step2Total, step2BuyFilled, step2ExitFilled, step2BuyPlaced, step2BuyTargetPlus, controller, aLogger)) { return; }
        recordOrderIds(contingency2, controller, aLogger);

        // placedOrder is still the order obtained through contingency1 before the save; it is
        // filled here while contingency2 is in use.
        placedOrder = fillOrder(placedOrder, step2BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        placedOrder = waitForNewOrder(contingency2, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency2, step4Total, step4BuyFilled, step4ExitFilled, step4BuyPlaced, step4BuyTargetPlus, controller, aLogger)) { return; }

        placedOrder = fillOrder(placedOrder, step4BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        // The final check expects all 10 exit filled with nothing remaining, and then COMPLETED.
        if (!verifyEntryAndExit(contingency2, step5Total, step5BuyFilled, step5ExitFilled, step5BuyPlaced, step5BuyTargetPlus, controller, aLogger)) { return; }

        if (!verifyStatus(contingency2, OrderState2.COMPLETED, controller, aLogger)) { return; }

        succeed("passed");
    }
}
