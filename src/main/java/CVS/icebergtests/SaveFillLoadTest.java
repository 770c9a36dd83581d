/*
 * Runs an iceberg buy of 12 (first slice 1, later slices 4), saves its contingency to XML after
 * the second slice is placed, fills that slice, and then loads the saved XML into a second
 * contingency. From the load onward, every check and wait targets the loaded contingency, and its
 * expectations include the fill made after the snapshot. Each inherited helper call ends the run
 * on null or false without calling succeed. placedOrder carries the working order across the save
 * and load into later fills.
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
 * I - trigger a save after the second placed order, fill the placed order, then load.
 */
public class SaveFillLoadTest extends IcebergScenario {
    public SaveFillLoadTest() {
        super("I - trigger a save after the second placed order, fill the placed order, then load");

        // The script lines describe the steps execute checks; their quantities must stay in step
        // with its constants.
        appendLog("Placed new Iceberg: Buy 12, initial quantity = 1, incremental quantity = 4;");
        appendLog("Verify: Buy 1 placed");
        appendLog("Verify: Buy 11 unplaced (4 + 4 + 3)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill order: +1");
        appendLog("Verify: Buy 4 placed");
        appendLog("Verify: Buy 7 unplaced (4 + 3)");
        appendLog("Verify: Exit 1 filled");
        appendLog("Save");
        appendLog("Fill order: +4");
        appendLog("Verify: Buy 4 placed");
        appendLog("Verify: Buy 3 unplaced");
        appendLog("Verify: Exit 5 filled");
        appendLog("Load");
        appendLog("Fill order: +4");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Exit 9 filled");
        appendLog("Fill order: +3");
        appendLog("Verify: Buy 0 placed");
        appendLog("Verify: Buy 0 unplaced");
        appendLog("Verify: Exit 12 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController controller, TestLogger aLogger) {
        String baseContractSymbol = "ECL1-";
        Contract baseContract = OrderSlotRegistry.getInstance().getPrimary();
        if (baseContract != null) { baseContractSymbol = baseContract.getName(); }
        Side side = Side.BUY;
        // 12 with an initial 1 and increments of 4 gives slices of 1, 4, 4, 3.
        int quantity = 12, initialQty = 1, incrementalQty = 4;
        int breachTicks = 50;

        // Totals are the quantity still to fill: 0 + 1 + 11 = 12 here, and 0 + 4 + 7 = 11 in step
        // 2, after 1 is exit filled.
        int step1BuyFilled = 0, step1ExitFilled = 0, step1BuyPlaced = 1, step1BuyTargetPlus = 11;
        int step1Total = step1BuyFilled + step1BuyPlaced + step1BuyTargetPlus;

        int step2BuyFilled = 0, step2ExitFilled = 1, step2BuyPlaced = 4, step2BuyTargetPlus = 7;
        int step2Total = step2BuyFilled + step2BuyPlaced + step2BuyTargetPlus;

        // There is no step 3 set. Step 4 is the state after the +4 fill: 5 exit filled, 4 placed
        // and 3 unplaced, so 7 remain.
        int step4BuyFilled = 0, step4ExitFilled = 5, step4BuyPlaced = 4, step4BuyTargetPlus = 3;
        int step4Total = step4BuyFilled + step4BuyPlaced + step4BuyTargetPlus;

        int step5BuyFilled = 0, step5ExitFilled = 9, step5BuyPlaced = 3, step5BuyTargetPlus = 0;
        int step5Total = step5BuyFilled + step5BuyPlaced + step5BuyTargetPlus;

        int step6BuyFilled = 0, step6ExitFilled = 12, step6BuyPlaced = 0, step6BuyTargetPlus = 0;
        int step6Total = step6BuyFilled + step6BuyPlaced + step6BuyTargetPlus;

        AccountDescription accountDescription = loadAccount(controller, aLogger);
        if (accountDescription == null) { return; }

        Contract baseContract2 = loadContract(baseContractSymbol, controller, aLogger);
        if (baseContract2 == null) { return; }

        PriceSnapshot priceSnapshot = loadRange(side, baseContract2, controller, aLogger);
        if (priceSnapshot == null) { return; }

        // A buy limit sits 50 ticks below the displayed bid (a sell 50 above the ask); for
        // example, a bid of 100.00 with a tick of 0.01 gives 99.50.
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

        // The snapshot is taken only after step 2 has verified, so it holds 1 filled, 4 placed and
        // 7 unplaced.
        XmlNode savedContingency = saveContingency(contingency1, controller, aLogger);
        if (savedContingency == null) { return; }

        pause();
        recordOrderIds(contingency1, controller, aLogger);

        // This fill of the second slice happens after the save and still uses the order obtained
        // through contingency1.
        placedOrder = fillOrder(placedOrder, step2BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        // From here contingency2, built from the saved XML, replaces contingency1 in every call.
        OrderContingency contingency2 = loadContingency(savedContingency, controller, aLogger);
        if (contingency2 == null) { return; }

        pause();

        // This check is made on the loaded contingency before waiting for a new order. Expecting 5
        // exit filled means the loaded contingency must count the +4 fill that happened after its
        // snapshot was taken.
        if (!verifyEntryAndExit(contingency2, step4Total, step4BuyFilled, step4ExitFilled, step4BuyPlaced, step4BuyTargetPlus, controller, aLogger)) { return; }

        // The next working order, the third slice of 4, is obtained through contingency2.
        placedOrder = waitForNewOrder(contingency2, controller, aLogger);
        if (placedOrder == null) { return; }
        recordOrderIds(contingency2, controller, aLogger);

        placedOrder = fillOrder(placedOrder, step4BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        placedOrder = waitForNewOrder(contingency2, controller, aLogger);
        if (placedOrder == null) { return; }

        if (!verifyEntryAndExit(contingency2, step5Total, step5BuyFilled, step5ExitFilled, step5BuyPlaced, step5BuyTargetPlus, controller, aLogger)) { return; }

        placedOrder = fillOrder(placedOrder, step5BuyPlaced, controller, aLogger);
        if (placedOrder == null) { return; }

        // Once all 12 are exit filled with nothing placed or unplaced, the loaded contingency is
        // expected to report COMPLETED.
        if (!verifyEntryAndExit(contingency2, step6Total, step6BuyFilled, step6ExitFilled, step6BuyPlaced, step6BuyTargetPlus, controller, aLogger)) { return; }

        if (!verifyStatus(contingency2, OrderState2.COMPLETED, controller, aLogger)) { return; }

        succeed("passed");
    }
}
