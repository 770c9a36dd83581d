/*
 * Builds a partially filled SELL entry, moves its price, and attaches a stop-loss/profit bracket
 * to the still-working order. After attaching, it scans the paper working orders on the contract
 * and requires every order in the EXIT role of the contingency to pass verifyManual. It then fills
 * the remaining 18, checks the counts again, and requires the other exit orders to pass
 * verifyAutomated. The first failed helper or null list entry ends execute without calling
 * succeed.
 */
package CVS.attachscenarios;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * LMT - X: checks that exit orders are reported as manual after attaching
 * and as automated after the entry order fills.
 */
public class ManualAutomaticOrderVerifyTest extends OcoBracketScenario {
    public ManualAutomaticOrderVerifyTest() {
        super("LMT - X - Manual/Automatic orders verification");

        addStep("Order: Sell 20 @ASK + 100 ticks");
        addStep("Fill: +2");
        addStep("Replace: @ASK + 105 ticks");
        addStep("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
        addStep("Verify: Buy 18 unplaced");
        addStep("Verify: Buy 0 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 0 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if the order is manual: isManual = true");
        addStep("Fill Order: +18");
        addStep("Verify: Buy 0 unplaced");
        addStep("Verify: Buy 18 placed");
        addStep("Verify: Buy 18 STOP");
        addStep("Verify: Entry 18 filled");
        addStep("Verify: Exit 0 filled");
        addStep("Verify if the order is automated: isAutomated = true");
    }

    @Override
    protected void execute(ContingencyController cc, TestLogger log) {
        String ric = "ECL1-";
        Contract contract = OrderSlotRegistry.getInstance().getPrimary();
        if (contract != null) ric = contract.getName();
        Side side = Side.SELL;
        // order quantity
        int orderQty = 20;
        // quantity of the first fill
        int orderQtyAfterFill = 2;
        // quantity of the second fill
        int orderQtyAfterSecondFill = 18;
        // ticks
        int ticksDistance = 100;
        // new ticks value after order replace
        int newTicksDistance = 105;
        // ticks
        int stopLossTicks = 120;
        // ticks
        int profitableTicks = 100;

        // expected state after attach
        int entryQtyA = 18;
        int entryFilledA = 0;
        int exitFilledA = 0;
        int exitPlacedA = 0;
        int exitUnplacedA = 18;
        int exitStopOrdersA = 18;

        // expected state after second fill
        int entryQtyB = 18;
        int entryFilledB = 18;
        int exitFilledB = 0;
        int exitPlacedB = 18;
        int exitUnplacedB = 0;
        int exitStopOrdersB = 18;

        // Holds the id of the last EXIT order seen in the first scan. If no exit is found it stays
        // null, String.equals(null) is false, and the second scan then checks every exit.
        String childId = null;
        AccountDescription account = loadAccount(cc, log);
        if (account == null) return;
        Contract c = loadContract(ric, cc, log);
        if (c == null) return;
        PriceSnapshot ps = loadRange(side, c, cc, log);
        if (ps == null) return;
        CVSOrder o = placeOrder(side, orderQty, c, (side == Side.BUY) ? ps.getDisplayBid() - c.getTickSize() * ticksDistance : ps.getDisplayAsk() + c.getTickSize() * ticksDistance, cc, log);
        if (o == null) return;
        // Later steps use ofill, the order returned after the 2-lot fill; o is not used again.
        CVSOrder ofill = fillOrder(o, orderQtyAfterFill, cc, log);
        if (ofill == null) return;
        // For SELL the new price is displayAsk + 105 ticks, still taken from the original
        // snapshot; with an ask of 50.00 and a tick of 0.01 that is 51.05.
        ofill = replaceOrderPrice(ofill, (side == Side.BUY) ? ps.getDisplayBid() - c.getTickSize() * newTicksDistance : ps.getDisplayAsk() + c.getTickSize() * newTicksDistance, cc, log);
        if (ofill == null) return;
        // Same bracket rule as the other scenarios: for SELL, stop = bid + 120 ticks and profit =
        // bid - 100 ticks.
        OcoStopLossOrProfitableExit p = createStopDescriptor(ofill, (side == Side.BUY) ? ps.getDisplayAsk() - c.getTickSize() * stopLossTicks : ps.getDisplayBid() + c.getTickSize() * stopLossTicks, (side == Side.BUY) ? ps.getDisplayAsk() + c.getTickSize() * profitableTicks : ps.getDisplayBid() - c.getTickSize() * profitableTicks);
        if (p == null) return;
        OrderContingency ix = attachContingency(p, ofill, cc, log);
        if (ix == null) return;
        // 20 - 2 = 18 entry lots remain and none are filled after attach. All 18 exits are
        // unplaced, and the placed argument is 0 + 18 = 18.
        if (!verifyEntryAndExit(ix, entryQtyA, entryFilledA, exitFilledA, exitPlacedA + exitStopOrdersA, exitUnplacedA, cc, log)) return;
        pause();
        // The scan covers only PAPER working orders for this account and contract. A null list
        // ends the run without calling succeed.
        ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, c);
        if (orders == null) return;
        for (CVSOrder buyOrder : (Iterable<CVSOrder>) orders) {
            if (buyOrder == null) return;
            // Only orders the contingency reports as EXIT are checked. Each one overwrites
            // childId, so after the loop childId holds the last one.
            if (ix.orderRelation(buyOrder) == ContingencyRole.EXIT) {
                childId = buyOrder.getThisOrderId();
                if (!verifyManual(buyOrder, log)) return;
            }
        }
        pause();
        pause();
        // Fills the remaining 18 lots. Only the null check matters here; the returned order is
        // discarded.
        if (fillOrder(ofill, orderQtyAfterSecondFill, cc, log) == null) return;
        pause();
        // After the fill, all 18 entry lots are filled, the placed argument is 18 + 18 = 36, and 0
        // are unplaced.
        if (!verifyEntryAndExit(ix, entryQtyB, entryFilledB, exitFilledB, exitPlacedB + exitStopOrdersB, exitUnplacedB, cc, log)) return;
        pause();
        ObjectListView exitOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, c);
        if (exitOrders == null) return;
        for (CVSOrder buyOrder : (Iterable<CVSOrder>) exitOrders) {
            if (buyOrder == null) return;
            // skip the exit order already verified as manual
            if (!buyOrder.getThisOrderId().equals(childId) && ix.orderRelation(buyOrder) == ContingencyRole.EXIT && !verifyAutomated(buyOrder, log)) return;
        }
        succeed("passed");
    }
}
