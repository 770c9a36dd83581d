/*
 * Drives a buy order on the spread of 6 of the first leg against 7 of the second, with iceberg
 * slices of 2 and 3. Leg 1's total divides evenly into slices (2+2+2), but leg 2's does not
 * (3+3+1). execute resolves the leg tickers from registry slots 0 and 1, loads the account and
 * contracts, prices the order off the spread's displayed bid and creates the contingency. It then
 * fills six slices in turn, checking after each one the open total, the filled count and the
 * placed and unplaced counts. The run ends by expecting COMPLETED. Any null or false step returns
 * before succeed.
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

public class IcebergLegRatioTest extends SpreadLeggerScenario {

	/**
	 * Each block of log lines matches one checkpoint in execute, in the same order, ending with
	 * the COMPLETED status check.
	 */
	public IcebergLegRatioTest() {
		super("Iceberg - A - for one leg the total qty is divisible with the incr qty, for the other leg it is not");
		appendLog("Placed formula: 6*ECL1- - 7*ECL2-");
		appendLog("Icebergs: leg 1 - 6(2), leg 2  - 7(3)");
		appendLog("Verify: 5 placed");
		appendLog("Verify: 8 unplaced");
		appendLog("Fill 1st leg increment 1: +2");
		appendLog("Verify: 3 placed");
		appendLog("Verify: 8 unplaced");
		appendLog("Verify: Exit 2 filled");
		appendLog("Fill 2nd leg increment 1: +3");
		appendLog("Verify: 5 placed");
		appendLog("Verify: 3 unplaced");
		appendLog("Verify: Exit 5 filled");
		appendLog("Fill 1st leg increment 2: +2");
		appendLog("Verify: 3 placed");
		appendLog("Verify: 3 unplaced");
		appendLog("Verify: Exit 7 filled");
		appendLog("Fill 2nd leg increment 2: +3");
		appendLog("Verify: 3 placed");
		appendLog("Verify: 0 unplaced");
		appendLog("Verify: Exit 10 filled");
		appendLog("Fill 1st leg increment 3: +2");
		appendLog("Verify: 1 placed");
		appendLog("Verify: 0 unplaced");
		appendLog("Verify: Exit 12 filled");
		appendLog("Fill 2nd leg increment 3: +1");
		appendLog("Verify: 0 placed");
		appendLog("Verify: 0 unplaced");
		appendLog("Verify: Exit 13 filled");
		appendLog("Verify: COMPLETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		String formula = "6*ECL1- - 7*ECL2-";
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
		// The formula is rebuilt from the resolved tickers, so the spread and the leg contracts
		// name the same instruments.
		formula = "6*" + leg1ticker + " - 7*" + leg2ticker;
		Side side = Side.BUY;
		int legOffset = -20;
		int priceOffset = -30;
		boolean useIceberg = true;
		//============================================================
		int exitFilled1 = 0;
		// Setup shows one slice per leg, 2 + 3 = 5 placed, with 8 of the 6 + 7 = 13 unplaced.
		int enterPlaced1 = 5;
		int increment1 = 2;
		int enterUnplaced1 = 8;
		int enterTotal1 = enterPlaced1 + enterUnplaced1;
		//============================================================
		int exitFilled2 = 2;
		// Leg 1's 2-lot fill leaves leg 2's 3 placed and unplaced unchanged at 8; total 11, filled
		// 2.
		int enterPlaced2 = 3;
		int increment2 = 3;
		int enterUnplaced2 = 8;
		int enterTotal2 = enterPlaced2 + enterUnplaced2;
		//============================================================
		int exitFilled3 = 5;
		// After leg 2's 3 fill, a slice of each leg is placed again (5) and unplaced drops from 8
		// to 3; total 8, filled 5.
		int enterPlaced3 = 5;
		int increment3 = 2;
		int enterUnplaced3 = 3;
		int enterTotal3 = enterPlaced3 + enterUnplaced3;
		//============================================================
		int exitFilled4 = 7;
		// Leg 1's second 2-lot fill leaves 3 placed and 3 unplaced; total 6, filled 7.
		int enterPlaced4 = 3;
		int increment4 = 3;
		int enterUnplaced4 = 3;
		int enterTotal4 = enterPlaced4 + enterUnplaced4;
		//============================================================
		int exitFilled5 = 10;
		// After leg 2's second 3-lot fill, leg 1 has 2 left and leg 2 has 7 - 6 = 1, so 3 are
		// placed and none are unplaced; total 3, filled 10.
		int enterPlaced5 = 3;
		int increment5 = 2;
		int enterUnplaced5 = 0;
		int enterTotal5 = enterPlaced5 + enterUnplaced5;
		//============================================================
		int exitFilled6 = 12;
		// Leg 1's final 2 fills, leaving only leg 2's 1-lot remainder placed; increment6 is that
		// remainder, not the slice size.
		int enterPlaced6 = 1;
		int increment6 = 1;
		int enterUnplaced6 = 0;
		int enterTotal6 = enterPlaced6 + enterUnplaced6;
		//============================================================
		int exitFilled7 = 13;
		// All 13 lots are filled, so every count except exitFilled is zero before the COMPLETED
		// check.
		int enterPlaced7 = 0;
		int enterUnplaced7 = 0;
		int enterTotal7 = enterPlaced7 + enterUnplaced7;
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
		// For a buy spread, the positive leg 1 is bought and the negative leg 2 is sold;
		// increment1 and increment2 double as the leg slice sizes 2 and 3.
		LegSpec leg1Spec = new LegSpec(this, leg1Contract, Side.BUY, account, 6, increment1, legQuantity, legOffset, OrderType.LIMIT, "ak");
		LegSpec leg2Spec = new LegSpec(this, leg2Contract, Side.SELL, account, 7, increment2, legQuantity, legOffset, OrderType.LIMIT, "bd");
		LegSpec[] legs = new LegSpec[] { leg1Spec, leg2Spec };
		PriceSnapshot range = this.loadRange(side, spreadContract, controller, logger);
		if (range == null) return;
		double price;
		if (side == Side.BUY) {
			// With priceOffset at -30, the buy limit is the displayed bid plus 30 ticks: a bid of
			// 50.00 with a tick of 0.05 gives 51.50.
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
		// The first placed order is read before the list is released and is the one filled at the
		// first checkpoint.
		CVSOrder exit1 = (CVSOrder) placedOrders.first();
		if (exit1 == null) return;
		placedOrders.release();
		if (!this.verifyEntryAndExit(contingency, enterTotal1, 0, exitFilled1, enterPlaced1, enterUnplaced1, controller, logger)) return;
		// The five-pause waits follow the leg 2 fills and the three-pause waits follow the others;
		// each fill result is checked only after its pauses.
		CVSOrder placedOrder = this.fillOrder(exit1, increment1, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal2, 0, exitFilled2, enterPlaced2, enterUnplaced2, controller, logger)) return;
		// Each later fill targets the contingency's current first order, fetched again after the
		// previous fill.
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
		placedOrder = this.fillOrder(exit1, increment3, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal4, 0, exitFilled4, enterPlaced4, enterUnplaced4, controller, logger)) return;
		exit1 = this.waitForFirstOrder(contingency, controller, logger);
		if (exit1 == null) return;
		placedOrder = this.fillOrder(exit1, increment4, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal5, 0, exitFilled5, enterPlaced5, enterUnplaced5, controller, logger)) return;
		exit1 = this.waitForFirstOrder(contingency, controller, logger);
		if (exit1 == null) return;
		placedOrder = this.fillOrder(exit1, increment5, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal6, 0, exitFilled6, enterPlaced6, enterUnplaced6, controller, logger)) return;
		exit1 = this.waitForFirstOrder(contingency, controller, logger);
		if (exit1 == null) return;
		placedOrder = this.fillOrder(exit1, increment6, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal7, 0, exitFilled7, enterPlaced7, enterUnplaced7, controller, logger)) return;
		// COMPLETED is checked only after the zero-count checkpoint has passed.
		if (!this.verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) return;
		this.succeed("passed");
	}
}
