/*
 * Runs a Buy 7, four-level scale-in through the contingency controller and checks that a
 * contingency saved before a fill, then reloaded after that fill, resumes with the right counts.
 * execute walks a fixed chain: load account, contract and market range, build the LevelsOrder,
 * create the contingency, then alternate waitForFirstOrder, fillOrder and verifyEntryAndExit, with
 * saveContingency before the second fill and loadContingency after it. Any null or false result
 * ends execute with a bare return, so succeed is reached only when every step passed. The reloaded
 * contingency replaces oc, and every check after the load runs against it.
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

public class LevelHSaveLoadTest extends ScaleInLevelTestBase {

    /**
     * The appended lines are the scenario script; each Verify line matches one check in execute,
     * in the same order.
     */
    public LevelHSaveLoadTest() {
        super("Level - H - trigger a save, fill the second placed order, then load");
        appendLog("Placed new Scale-in by Level: Buy 7 with 4 levels: 1@20, 3@22, 1@25, 2@28 (qty@offset)");
        appendLog("Verify: 1. placed 1@20; 2. placed 3@22; 3. placed 1@25; 4. placed 2@28");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill 1st order: +1");
        appendLog("Verify: Buy 6 placed (3 + 1 + 2)");
        appendLog("Verify: Exit 1 filled");
        appendLog("Save");
        appendLog("Fill 2nd order: +3");
        appendLog("Load");
        appendLog("Verify: 3 placed (1 + 2)");
        appendLog("Verify: Exit 4 filled");
        appendLog("Fill 3rd order: +1");
        appendLog("Verify: Buy 2 placed");
        appendLog("Verify: Exit 5 filled");
        appendLog("Fill 4th order: +2");
        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 7 filled");
        appendLog("Verify: COMPLETED");
    }

    @Override
    protected void execute(ContingencyController contCtrl, TestLogger testLog) {
        // The literal name is used only when the registry has no primary contract; either way the
        // contract is looked up again by name in loadContract.
        String contractName = "QM1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) {
            contractName = contract.getName();
        }
        Side side = Side.BUY;
        int totalQuantity = 7;
        int[] quantities = new int[]{1, 3, 1, 2};
        int tick1 = 20, tick2 = 22, tick3 = 25, tick4 = 28;
        // At every stage placed plus filled equals the total of 7: 7+0 at start, 6+1 after the
        // first fill, 3+4 after the load, 2+5, and finally 0+7.
        int exitFilled0 = 0, slice1Fill = 1, entryPlaced1 = 7, exitFilled1 = 1;
        int slice2Fill = 3, entryPlaced2 = 6, exitFilled2 = 4;
        int slice3Fill = 1, entryPlaced3 = 3, exitFilled3 = 5;
        int slice4Fill = 2, entryPlaced4 = 2, exitFilled4 = 7, exitFilledLast = 0;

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
        // For a buy each level sits below the displayed bid by its tick offset, e.g. bid 100.00
        // and tick size 0.25 give 95.00, 94.50, 93.75 and 93.00; with side fixed to BUY the ask
        // branch is not taken.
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
        // Placed orders are matched to levels by index, so the list must come back in level order;
        // a quantity mismatch, or a price off by tolerance or more, stops the test after releasing
        // the list. Null entries are skipped.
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
        // pause runs before the null check, so it happens even when the fill returned null.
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

        // Fill 2nd order by slice2Fill
        CVSOrder slice3a = fillOrder(slice3, slice2Fill, contCtrl, testLog);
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

        // Wait 3rd order; fill 3rd order by slice3Fill
        CVSOrder slice4 = waitForFirstOrder(oc, contCtrl, testLog);
        if (slice4 == null) {
            return;
        }
        // Filling the 1-lot third level should leave 2 placed and 5 filled.
        CVSOrder slice4a = fillOrder(slice4, slice3Fill, contCtrl, testLog);
        pause();
        if (slice4a == null) {
            return;
        }

        // Verify entryPlaced4 and exitFilled3
        if (!verifyEntryAndExit(oc, entryPlaced4, 0, exitFilled3, entryPlaced4, 0, contCtrl, testLog)) {
            return;
        }

        // Wait 4th order; fill 4th order by slice4Fill
        CVSOrder slice5 = waitForFirstOrder(oc, contCtrl, testLog);
        if (slice5 == null) {
            return;
        }
        CVSOrder slice5a = fillOrder(slice5, slice4Fill, contCtrl, testLog);
        pause();
        if (slice5a == null) {
            return;
        }

        // Verify nothing placed and exitFilled4
        if (!verifyEntryAndExit(oc, exitFilledLast, 0, exitFilled4, exitFilledLast, 0, contCtrl, testLog)) {
            return;
        }

        // Verify status COMPLETE_FILLED.
        if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, contCtrl, testLog)) {
            return;
        }

        succeed("passed");
    }

}
