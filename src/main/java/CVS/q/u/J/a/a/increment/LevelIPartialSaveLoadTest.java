/*
 * Runs a Buy 10, four-level scale-in and checks that a contingency saved before a partial fill of
 * its second level, then reloaded, resumes from the partly filled state. execute follows one
 * chain: load account, contract and range, build the LevelsOrder, create the contingency, then
 * alternate waitForFirstOrder, fillOrder and verifyEntryAndExit, with saveContingency before the
 * 3-of-4 partial fill and loadContingency right after it. Any null or false result ends execute
 * with a bare return, so succeed is reached only after every check passed. After the load oc holds
 * the reloaded contingency, and the remaining lot of the second level is filled through it.
 */
package CVS.q.u.J.a.a.increment;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.LevelsOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class LevelIPartialSaveLoadTest extends ScaleInLevelTestBase {

    /**
     * The appended lines are the scenario script; each Verify line matches one check in execute,
     * in the same order.
     */
    public LevelIPartialSaveLoadTest() {
        super("Level - I - trigger a save, partially fill the second placed order, then load");
        appendLog("Placed new Scale-in by Level: Buy 10 with 4 levels: 1@20, 4@23, 2@27, 3@30 (qty@offset)");
        appendLog("Verify: 1. placed 1@20; 2. placed 4@23; 3. placed 2@27; 4. placed 3@30");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill 1st order: +1");
        appendLog("Verify: Buy 9 placed (4 + 2 + 3)");
        appendLog("Verify: Exit 1 filled");
        appendLog("Save");
        appendLog("Partial fill 2nd order: +3");
        appendLog("Load");
        appendLog("Verify: 6 placed (1 + 2 + 3)");
        appendLog("Verify: Exit 4 filled");
        appendLog("Partial fill 2nd order: +1");
        appendLog("Verify: 5 placed (2 + 3)");
        appendLog("Verify: Exit 5 filled");
        appendLog("Fill 3rd order: +2");
        appendLog("Verify: Buy 3 placed");
        appendLog("Verify: Exit 7 filled");
        appendLog("Fill 4th order: +3");
        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 10 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController contCtrl, TestLogger testLog) {
        // The literal name is used only when the registry has no primary contract; the contract is
        // then looked up by name in loadContract.
        String contractName = "QM1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
        Side side = Side.BUY;
        int totalQuantity = 10;
        int[] quantities = new int[]{1, 4, 2, 3};
        int slice2Fill1 = 3, slice2Fill2 = 1;
        int tick1 = 20, tick2 = 23, tick3 = 27, tick4 = 30;
        // At every stage placed plus filled equals 10: 10+0, 9+1, 6+4 after the load, 5+5 once the
        // second level completes, 3+7, and 0+10.
        int exitFilled0 = 0, slice1Fill = 1, entryPlaced1 = 10, exitFilled1 = 1;
        int entryPlaced2 = 9, exitFilled2 = 4, entryPlaced3 = 6, exitFilled3 = 5;
        int slice3Fill = 2, entryPlaced4 = 5, exitFilled4 = 7, slice4Fill = 3, entryPlaced5 = 3;
        int exitFilled5 = 10, exitFilledLast = 0;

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
        // For a buy each price is the displayed bid minus offset times tick size, e.g. bid 100.00
        // and tick 0.25 give 95.00, 94.25, 93.25 and 92.50; the ask branch is not taken with side
        // fixed to BUY.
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

        // Wait 1st order
        CVSOrder order = waitForFirstOrder(oc, contCtrl, testLog);
        if (order == null) {
            return;
        }

        // Verify placed orders
        ObjectList orders = fetchPlacedOrders(oc, contCtrl, testLog);
        if (orders == null) {
            return;
        }
        // Placed orders are matched to levels by index, so they must come back in level order; a
        // quantity mismatch or a price off by tolerance or more stops the test after releasing the
        // list, and null entries are skipped.
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder orderObj = (CVSOrder) orders.get(i);
            if (orderObj != null && (orderObj.getTotalQty() != quantities[i]
                    || Math.abs(orderObj.getPrice() - prices[i]) >= tolerance)) {
                orders.release();
                return;
            }
        }
        orders.release();

        // Fill 1st order by slice1Fill
        CVSOrder slice2 = fillOrder(order, slice1Fill, contCtrl, testLog);
        pause();
        if (slice2 == null) {
            return;
        }

        // Verify entryPlaced2 and exitFilled1
        if (!verifyEntryAndExit(oc, entryPlaced2, 0, exitFilled1, entryPlaced2, 0, contCtrl, testLog)) {
            return;
        }

        // Wait 2nd order
        CVSOrder slice3 = waitForFirstOrder(oc, contCtrl, testLog);
        if (slice3 == null) {
            return;
        }

        // Save
        XmlNode xmlNode = saveContingency(oc, contCtrl, testLog);
        if (xmlNode == null) {
            return;
        }
        pause();

        // Partially fill 2nd order by slice2Fill1
        CVSOrder slice3a = fillOrder(slice3, slice2Fill1, contCtrl, testLog);
        pause();
        if (slice3a == null) {
            return;
        }

        // Load
        oc = loadContingency(xmlNode, contCtrl, testLog);
        if (oc == null) {
            return;
        }
        pause();

        // Verify entryPlaced3 and exitFilled2
        if (!verifyEntryAndExit(oc, entryPlaced3, 0, exitFilled2, entryPlaced3, 0, contCtrl, testLog)) {
            return;
        }

        // Wait 2nd order; fill the rest of it by slice2Fill2
        CVSOrder slice4 = waitForFirstOrder(oc, contCtrl, testLog);
        if (slice4 == null) {
            return;
        }
        CVSOrder slice4a = fillOrder(slice4, slice2Fill2, contCtrl, testLog);
        pause();
        if (slice4a == null) {
            return;
        }

        // Verify entryPlaced4 and exitFilled3; wait 3rd order
        if (!verifyEntryAndExit(oc, entryPlaced4, 0, exitFilled3, entryPlaced4, 0, contCtrl, testLog)) {
            return;
        }
        CVSOrder slice5 = waitForFirstOrder(oc, contCtrl, testLog);
        if (slice5 == null) {
            return;
        }

        // Fill 3rd order by slice3Fill
        CVSOrder slice5a = fillOrder(slice5, slice3Fill, contCtrl, testLog);
        pause();
        if (slice5a == null) {
            return;
        }

        // Verify entryPlaced5 and exitFilled4
        if (!verifyEntryAndExit(oc, entryPlaced5, 0, exitFilled4, entryPlaced5, 0, contCtrl, testLog)) {
            return;
        }

        // Wait 4th order
        CVSOrder slice6 = waitForFirstOrder(oc, contCtrl, testLog);
        if (slice6 == null) {
            return;
        }

        // Fill 4th order by slice4Fill
        CVSOrder slice6a = fillOrder(slice6, slice4Fill, contCtrl, testLog);
        pause();
        if (slice6a == null) {
            return;
        }

        // Verify nothing placed and exitFilled5
        if (!verifyEntryAndExit(oc, exitFilledLast, 0, exitFilled5, exitFilledLast, 0, contCtrl, testLog)) {
            return;
        }

        // Verify status COMPLETE_FILLED.
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, contCtrl, testLog)) {
            return;
        }

        succeed("passed");
    }

}
