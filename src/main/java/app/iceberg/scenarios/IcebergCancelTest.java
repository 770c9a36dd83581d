/*
 * Drives a buy order on the spread of 8 of the first leg against 6 of the second, with iceberg
 * slices of 3 and 2. It fills one slice on each leg and then cancels the order that is still
 * working, expecting the contingency to end DELETED. The constructor records the expected script
 * as log lines. execute resolves the leg tickers from registry slots 0 and 1, loads the account
 * and contracts, builds the leg specs and a limit price, and creates the contingency. It then
 * alternates fill, wait and verify steps. Every step returns early on a null or false result, so
 * succeed is reached only if all checks pass.
 */
package app.iceberg.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

public class IcebergCancelTest extends SpreadLeggerScenario {

	/**
	 * The log lines mirror the checkpoints in execute: counts after setup, after the 3-lot fill
	 * and after the 2-lot fill, then the cancel.
	 */
	public IcebergCancelTest() {
		super("Iceberg - C - fill the first increments, then cancel the next placed order");
		appendLog("Placed formula: 8*ECL1- - 6*ECL2-");
		appendLog("Icebergs: leg 1 - 8(3), leg 2  - 6(2)");
		appendLog("Verify: 5 placed");
		appendLog("Verify: 9 unplaced");
		appendLog("Fill 1st leg increment 1: +3");
		appendLog("Verify: 2 placed");
		appendLog("Verify: 9 unplaced");
		appendLog("Verify: Exit 3 filled");
		appendLog("Fill 2nd leg increment 1: +2");
		appendLog("Verify: 5 placed");
		appendLog("Verify: 4 unplaced");
		appendLog("Verify: Exit 5 filled");
		appendLog("Cancel placed order");
		appendLog("Verify: DELETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		String formula = "8*ECL1- - 6*ECL2-";
		String leg1ticker = "ECL1-";
		Contract contract0 = OrderSlotRegistry.getInstance().getSlot(0);
		if (contract0 != null) {
			leg1ticker = contract0.getName();
		}
		String leg2ticker = "ECL2-";
		Contract contract1 = OrderSlotRegistry.getInstance().getSlot(1);
		if (contract1 != null) {
			leg2ticker = contract1.getName();
		}
		// The formula is rebuilt from the resolved tickers, so the spread contract uses the same
		// legs that the leg specs load.
		formula = "8*" + leg1ticker + " - 6*" + leg2ticker;
		Side side = Side.BUY;
		int legOffset = -20;
		int priceOffset = -30;
		boolean useIceberg = true;
		//============================================================
		int exitFilled1 = 0;
		// The initial placed count is one slice per leg, 3 + 2 = 5, and the rest of the 8 + 6 = 14
		// is unplaced (9); increment1 is both leg 1's slice size and the quantity filled first.
		int enterPlaced1 = 5;
		int increment1 = 3;
		int enterUnplaced1 = 9;
		int enterTotal1 = enterPlaced1 + enterUnplaced1;
		//============================================================
		int exitFilled2 = 3;
		// Filling leg 1's 3 leaves only leg 2's 2-lot slice placed; unplaced stays 9, so 11 remain
		// open, and 3 have been filled.
		int enterPlaced2 = 2;
		int increment2 = 2;
		int enterUnplaced2 = 9;
		int enterTotal2 = enterPlaced2 + enterUnplaced2;
		//============================================================
		int exitFilled3 = 5;
		// After leg 2's 2 lots fill, 5 are placed again and unplaced falls from 9 to 4, leaving 9
		// open and 5 filled.
		int enterPlaced3 = 5;
		int enterUnplaced3 = 4;
		int enterTotal3 = enterPlaced3 + enterUnplaced3;
		//============================================================
		AccountDescription account = this.loadAccount(controller, logger);
		if (account == null) return;
		Contract spreadContract = this.loadContract(formula, controller, logger);
		if (spreadContract == null) return;
		Contract leg1Contract = this.loadContract(leg1ticker, controller, logger);
		if (leg1Contract == null) return;
		Contract leg2Contract = this.loadContract(leg2ticker, controller, logger);
		if (leg2Contract == null) return;
		int legQuantity = 1;
		// Leg sides follow the coefficient signs for a buy spread: +8 of leg 1 is bought and -6 of
		// leg 2 is sold, with 8 and 6 repeating the formula coefficients.
		LegSpec leg1Spec = new LegSpec(this, leg1Contract, Side.BUY, account, 8, increment1, legQuantity, legOffset, OrderType.LIMIT, "ak");
		LegSpec leg2Spec = new LegSpec(this, leg2Contract, Side.SELL, account, 6, increment2, legQuantity, legOffset, OrderType.LIMIT, "bd");
		LegSpec[] legs = new LegSpec[] { leg1Spec, leg2Spec };
		PriceSnapshot range = this.loadRange(side, spreadContract, controller, logger);
		if (range == null) return;
		double price;
		// priceOffset is negative, so a buy limit sits 30 ticks above the displayed bid: a bid of
		// 100.00 with a tick of 0.01 gives 100.00 - 0.01 * -30 = 100.30.
		if (side == Side.BUY) {
			price = range.getDisplayBid() - (spreadContract.getTickSize() * priceOffset);
		} else {
			price = range.getDisplayAsk() + (spreadContract.getTickSize() * priceOffset);
		}
		SpreadLeggerDescriptor descriptor = this.buildOrderParams(side, spreadContract, price, useIceberg, legs);
		if (descriptor == null) return;
		OrderContingency contingency = this.createContingency(account, descriptor, controller, logger);
		if (contingency == null) return;
		ObjectList placedOrders = this.waitForPlacedOrders(contingency, controller, logger);
		if (placedOrders == null) return;
		// Only the first placed order is kept, and it is read before the list is released; this is
		// the order filled at the first checkpoint.
		CVSOrder exit1 = (CVSOrder) placedOrders.first();
		if (exit1 == null) return;
		placedOrders.release();
		if (!this.verifyEntryAndExit(contingency, enterTotal1, 0, exitFilled1, enterPlaced1, enterUnplaced1, controller, logger)) return;
		// The pauses run before the fill result is checked, so the wait happens even when the fill
		// fails.
		CVSOrder placedOrder = this.fillOrder(exit1, increment1, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal2, 0, exitFilled2, enterPlaced2, enterUnplaced2, controller, logger)) return;
		// The current first order is fetched again from the contingency instead of reusing the one
		// just filled.
		exit1 = this.waitForFirstOrder(contingency, controller, logger);
		if (exit1 == null) return;
		placedOrder = this.fillOrder(exit1, increment2, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal3, 0, exitFilled3, enterPlaced3, enterUnplaced3, controller, logger)) return;
		exit1 = this.waitForFirstOrder(contingency, controller, logger);
		if (exit1 == null) return;
		// The cancel happens while 4 lots are still unplaced, and the status check is made on the
		// whole contingency, not on the cancelled order.
		if (!this.cancelOrder(exit1, controller, logger)) return;
		if (!this.verifyStatus(contingency, OrderState2.DELETED, controller, logger)) return;
		this.succeed("passed");
	}
}
