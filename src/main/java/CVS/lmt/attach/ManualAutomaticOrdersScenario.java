/*
 * Places a 20-lot sell, fills 2 lots and moves the remainder's price before attaching a stop and
 * two profit splits. It checks that the contingency's exit orders among the account's paper-mode
 * working orders are manual while the entry is open and automated after it fills. The run returns
 * at the first failed helper, null list, null order or failed check, so succeed is reached only
 * after both passes over the working orders.
 */
package CVS.lmt.attach;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * <p>
 * Attach exits to a partially filled, replaced entry order and check
 * that the exit orders are manual before the entry fills and automated
 * afterwards.
 * </p>
 */
public class ManualAutomaticOrdersScenario extends SplitBracketExitScenario {

	public ManualAutomaticOrdersScenario() {
		super("LMT - W - Manual/Automatic orders verification");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		addStep("Verify: Buy 18 unplaced (6 + 12)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Verify if the order is manual: isManual = true");
		addStep("Fill Order: +18");
		addStep("Verify: Buy 0 unplaced");
		addStep("Verify: Buy 18 placed (6 + 12)");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 18 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Verify if 2 orders are automated: isAutomated = true");
	}

	@Override
	protected void execute(ContingencyController cc, TestLogger log) {
		String symbol = "ECL1-";
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if (defaultContract != null) {
			symbol = defaultContract.getName();
		}
		Side side = Side.SELL;
		int orderQty = 20;
		int firstFillQty = 2;
		int secondFillQty = 18;
		int entryTicks = 100;
		int replaceTicks = 105;
		int stopTicks = 120;
		int splitTicksA = 100;
		int splitTicksB = 120;
		// The 2 lots filled before attaching are outside the contingency's expectations, which
		// cover only the remaining 18: 18 unplaced and an 18-lot stop before the fill, then 18
		// filled and 18 placed after it.
		int entryQtyInitial = 18;
		int entryFilledInitial = 0;
		int exitFilledInitial = 0;
		int placedQtyInitial = 0;
		int unplacedQtyInitial = 18;
		int stopQtyInitial = 18;
		int entryQtyAfterFill = 18;
		int entryFilledAfterFill = 18;
		int exitFilledAfterFill = 0;
		int placedQtyAfterFill = 18;
		int unplacedQtyAfterFill = 0;
		int stopQtyAfterFill = 18;
		AccountDescription account = loadAccount(cc, log);
		if (account == null) {
			return;
		}
		Contract contract = loadContract(symbol, cc, log);
		if (contract == null) {
			return;
		}
		PriceSnapshot prices = loadRange(side, contract, cc, log);
		if (prices == null) {
			return;
		}
		CVSOrder entryOrder = placeOrder(side, orderQty, contract, side == Side.BUY ? prices.getBid() - contract.getTickSize() * entryTicks : prices.getAsk() + contract.getTickSize() * entryTicks, cc, log);
		if (entryOrder == null) {
			return;
		}
		CVSOrder partiallyFilledOrder = fillOrder(entryOrder, firstFillQty, cc, log);
		if (partiallyFilledOrder == null) {
			return;
		}
		// The replace moves the rest of the order to ask + 105 ticks, for example 50.00 + 0.01 ×
		// 105 = 51.05 for a sell.
		CVSOrder replacedOrder = replaceOrderPrice(partiallyFilledOrder, side == Side.BUY ? prices.getBid() - contract.getTickSize() * replaceTicks : prices.getAsk() + contract.getTickSize() * replaceTicks, cc, log);
		if (replacedOrder == null) {
			return;
		}
		OcoSplitBracketExit exit = createStandardDescriptor(replacedOrder, side == Side.BUY ? prices.getAsk() - contract.getTickSize() * stopTicks : prices.getBid() + contract.getTickSize() * stopTicks,
				side == Side.BUY ? prices.getAsk() + contract.getTickSize() * splitTicksA : prices.getBid() - contract.getTickSize() * splitTicksA,
				side == Side.BUY ? prices.getAsk() + contract.getTickSize() * splitTicksB : prices.getBid() - contract.getTickSize() * splitTicksB);
		if (exit == null) {
			return;
		}
		OrderContingency contingency = attachContingency(exit, replacedOrder, cc, log);
		if (contingency == null) {
			return;
		}
		// The combined placed-plus-stop argument is 0 + 18 = 18 here, and 18 + 18 = 36 after the
		// fill.
		if (!verifyEntryAndExit(contingency, entryQtyInitial, entryFilledInitial, exitFilledInitial, placedQtyInitial + stopQtyInitial, unplacedQtyInitial, cc, log)) {
			return;
		}
		pause();
		String manualOrderId = null;
		// The account from loadAccount is kept because both passes over the working orders are
		// queried by account, paper mode and contract.
		ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
		if (orders == null) {
			return;
		}
		for (CVSOrder order : (Iterable<CVSOrder>) orders) {
			if (order == null) {
				return;
			}
			// Every exit order found must pass verifyManual, and manualOrderId keeps the id of the
			// last exit seen.
			if (contingency.orderRelation(order) == ContingencyRole.EXIT) {
				manualOrderId = order.getId();
				if (!verifyManual(order, log)) {
					return;
				}
			}
		}
		pause();
		pause();
		// Filling the 18 remaining lots completes the entry, after which the exits are expected to
		// be placed.
		if (fillOrder(replacedOrder, secondFillQty, cc, log) == null) {
			return;
		}
		pause();
		if (!verifyEntryAndExit(contingency, entryQtyAfterFill, entryFilledAfterFill, exitFilledAfterFill, placedQtyAfterFill + stopQtyAfterFill, unplacedQtyAfterFill, cc, log)) {
			return;
		}
		pause();
		ObjectListView ordersAfterFill = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, contract);
		if (ordersAfterFill == null) {
			return;
		}
		// the exits placed after the fill, other than the manual one, must be automated
		for (CVSOrder order : (Iterable<CVSOrder>) ordersAfterFill) {
			if (order == null) {
				return;
			}
			// If the first pass found no exit, manualOrderId is null, so equals is always false
			// and every exit order must pass verifyAutomated.
			if (!order.getId().equals(manualOrderId) && contingency.orderRelation(order) == ContingencyRole.EXIT && !verifyAutomated(order, log)) {
				return;
			}
		}
		succeed("passed");
	}
}
