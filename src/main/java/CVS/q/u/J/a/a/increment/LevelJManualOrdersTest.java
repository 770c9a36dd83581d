/*
 * Places a Buy 10 four-level scale-in, checks that all 10 units go out as placed entry orders with
 * nothing filled, then reads the account's working paper-trading orders for the contract and
 * requires each one the contingency classes as ENTRY to pass verifyManual. Setup follows the same
 * chain as the other Level tests (account, contract, range, descriptor, contingency), ending with
 * a bare return at the first null or failed check, so succeed runs only after all of them pass.
 */
package CVS.q.u.J.a.a.increment;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.LevelsOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class LevelJManualOrdersTest extends ScaleInLevelTestBase {

    public LevelJManualOrdersTest() {
        super("Level - J - Manual/Automatic orders verification");
        appendLog("Placed new Scale-in by Level: Buy 10 with 4 levels: 2@20, 4@23, 1@25, 3@28 (qty@offset)");
        appendLog("Verify: 1. placed 2@20; 2. placed 4@23; 3. placed 1@25; 4. placed 3@28");
        appendLog("Verify if 4 orders are manual: isManual = true");
    }

    @Override
    protected void execute(ContingencyController contCtrl, TestLogger testLog) {
        String contractName = "QM1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
        Side side = Side.BUY;
        int totalQuantity = 10;
        int[] quantities = new int[]{2, 4, 1, 3};
        int tick1 = 20, tick2 = 23, tick3 = 25, tick4 = 28;
        // The expected placed count is the full 10 (2+4+1+3) because no fill is simulated in this
        // test.
        int exitFilled0 = 0, entryPlaced1 = 10;

        // Load account
        AccountDescription account = loadAccount(contCtrl, testLog);
        if (account == null) {
            return;
        }

        // Load contract
        contract = loadContract(contractName, contCtrl, testLog);
        if (contract == null) {
            return;
        }

        // Load range
        PriceSnapshot spread = loadRange(side, contract, contCtrl, testLog);
        if (spread == null) {
            return;
        }

        // Create 4 levels scale-in order
        double price1 = side == Side.BUY ? spread.getDisplayBid() - contract.getTickSize() * tick1
                : spread.getDisplayAsk() + contract.getTickSize() * tick1;
        double price2 = side == Side.BUY ? spread.getDisplayBid() - contract.getTickSize() * tick2
                : spread.getDisplayAsk() + contract.getTickSize() * tick2;
        double price3 = side == Side.BUY ? spread.getDisplayBid() - contract.getTickSize() * tick3
                : spread.getDisplayAsk() + contract.getTickSize() * tick3;
        double price4 = side == Side.BUY ? spread.getDisplayBid() - contract.getTickSize() * tick4
                : spread.getDisplayAsk() + contract.getTickSize() * tick4;
        // Offsets are in ticks below the bid for a buy, e.g. bid 100.00 and tick 0.25 give 95.00,
        // 94.25, 93.75 and 93.00.
        double[] prices = {price1, price2, price3, price4};

        LevelsOrder ol = newScaleInLevelDescriptor(account, side, contract, totalQuantity, quantities, prices);
        if (ol == null) {
            return;
        }

        // Create order contingency
        OrderContingency oc = createContingency(account, ol, contCtrl, testLog);
        if (oc == null) {
            return;
        }

        // Verify 4 orders placed and exit 0 filled
        if (!verifyEntryAndExit(oc, entryPlaced1, 0, exitFilled0, entryPlaced1, 0, contCtrl, testLog)) {
            return;
        }

        pause();

        // Verify the entry orders are manual
        ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
        if (orders == null) {
            return;
        }
        // A null element ends the test without success; an empty list runs the loop zero times and
        // still reaches succeed, as the number of entry orders is not counted here.
        for (Object obj : orders) {
            CVSOrder order = (CVSOrder) obj;
            if (order == null) {
                return;
            }
            // Only orders the contingency reports as ENTRY are checked; orders with any other role
            // pass through unchecked.
            if (oc.orderRelation(order) == ContingencyRole.ENTRY
                    && !verifyManual(order, testLog)) {
                return;
            }
        }

        succeed("passed");
    }

}
