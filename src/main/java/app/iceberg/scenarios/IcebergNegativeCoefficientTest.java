/*
 * Drives a sell order on the spread -4 of the first leg + 5 of the second, where the first leg's
 * coefficient is negative. The iceberg slices are 3 and 2, and the remainders are 1 on each leg.
 * execute resolves the leg tickers from registry slots 0 and 1, loads the contracts and prices the
 * order off the spread's displayed ask. It then creates the contingency and fills five slices in
 * turn, checking the open total, the filled count and the placed and unplaced counts after each
 * fill. The run ends by expecting COMPLETED. Any null or false step returns before succeed.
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

public class IcebergNegativeCoefficientTest extends SpreadLeggerScenario {

	/**
	 * The log blocks follow the checkpoints in execute in order, including the final leg 2 fill of
	 * 1 and the COMPLETED check.
	 */
	public IcebergNegativeCoefficientTest() {
		super("Iceberg - B - negative coefficient at first leg");
		appendLog("Placed formula: -4*ECL1- + 5*ECL2-");
		appendLog("Icebergs: leg 1 - 4(3), leg 2  - 5(2)");
		appendLog("Verify: 5 placed");
		appendLog("Verify: 4 unplaced");
		appendLog("Fill 1st leg increment 1: +3");
		appendLog("Verify: 2 placed");
		appendLog("Verify: 4 unplaced");
		appendLog("Verify: Exit 3 filled");
		appendLog("Fill 2nd leg increment 1: +2");
		appendLog("Verify: 3 placed");
		appendLog("Verify: 1 unplaced");
		appendLog("Verify: Exit 5 filled");
		appendLog("Fill 1st leg increment 2: +1");
		appendLog("Verify: 2 placed");
		appendLog("Verify: 1 unplaced");
		appendLog("Verify: Exit 6 filled");
		appendLog("Fill 2nd leg increment 2: +2");
		appendLog("Verify: 1 placed");
		appendLog("Verify: 0 unplaced");
		appendLog("Verify: Exit 8 filled");
		appendLog("Fill 2nd leg increment 3: +1");
		appendLog("Verify: 0 placed");
		appendLog("Verify: 0 unplaced");
		appendLog("Verify: Exit 9 filled");
		appendLog("Verify: COMPLETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		String formula = "-4*ECL1- + 5*ECL2-";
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
		// The rebuilt formula keeps the leading minus on leg 1, so the spread contract is loaded
		// with the negative coefficient this scenario exercises.
		formula = "-4*" + leg1ticker + " + 5*" + leg2ticker;
		// A sell side here sends the price calculation down the ask branch below.
		Side side = Side.SELL;
		int legOffset = -20;
		int priceOffset = -30;
		boolean useIceberg = true;
		//============================================================
		int exitFilled1 = 0;
		// Setup shows 3 + 2 = 5 placed and 4 unplaced out of 4 + 5 = 9.
		int enterPlaced1 = 5;
		int increment1 = 3;
		int enterUnplaced1 = 4;
		int enterTotal1 = enterPlaced1 + enterUnplaced1;
		//============================================================
		int exitFilled2 = 3;
		// Leg 1's 3-lot fill leaves leg 2's 2 placed and unplaced unchanged at 4; total 6, filled
		// 3.
		int enterPlaced2 = 2;
		int increment2 = 2;
		int enterUnplaced2 = 4;
		int enterTotal2 = enterPlaced2 + enterUnplaced2;
		//============================================================
		int exitFilled3 = 5;
		// After leg 2's 2 fill, leg 1's remaining 1 and a new 2-lot slice of leg 2 are placed (3),
		// leaving 5 - 4 = 1 unplaced; total 4, filled 5.
		int enterPlaced3 = 3;
		int increment3 = 1;
		int enterUnplaced3 = 1;
		int enterTotal3 = enterPlaced3 + enterUnplaced3;
		//============================================================
		int exitFilled4 = 6;
		// Leg 1's last lot fills, leaving 2 placed and 1 unplaced; total 3, filled 6, so leg 1 is
		// done.
		int enterPlaced4 = 2;
		int increment4 = 2;
		int enterUnplaced4 = 1;
		int enterTotal4 = enterPlaced4 + enterUnplaced4;
		//============================================================
		int exitFilled5 = 8;
		// Leg 2's second 2-lot fill leaves only its 1-lot remainder placed; total 1, filled 8.
		int enterPlaced5 = 1;
		int increment5 = 1;
		int enterUnplaced5 = 0;
		int enterTotal5 = enterPlaced5 + enterUnplaced5;
		//============================================================
		int exitFilled6 = 9;
		// All 9 lots are filled, so the placed, unplaced and total counts are zero before the
		// COMPLETED check.
		int enterPlaced6 = 0;
		int enterUnplaced6 = 0;
		int enterTotal6 = enterPlaced6 + enterUnplaced6;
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
		// With a sell spread, the negative leg 1 is sold and the positive leg 2 is bought, and the
		// tags are swapped from the buy scenarios to follow the side.
		LegSpec leg1Spec = new LegSpec(this, leg1Contract, Side.SELL, account, 4, increment1, legQuantity, legOffset, OrderType.LIMIT, "bd");
		LegSpec leg2Spec = new LegSpec(this, leg2Contract, Side.BUY, account, 5, increment2, legQuantity, legOffset, OrderType.LIMIT, "ak");
		LegSpec[] legs = new LegSpec[] { leg1Spec, leg2Spec };
		PriceSnapshot range = this.loadRange(side, spreadContract, controller, logger);
		if (range == null) return;
		double price;
		if (side == Side.BUY) {
			price = range.getDisplayBid() - (spreadContract.getTickSize() * priceOffset);
		} else {
			// For a sell, the offset is added to the ask; with -30 the limit is 30 ticks below it,
			// e.g. an ask of 20.00 with a tick of 0.01 gives 19.70.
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
		CVSOrder placedOrder = this.fillOrder(exit1, increment1, controller, logger);
		this.pause();
		this.pause();
		this.pause();
		if (placedOrder == null) return;
		if (!this.verifyEntryAndExit(contingency, enterTotal2, 0, exitFilled2, enterPlaced2, enterUnplaced2, controller, logger)) return;
		// Each later fill uses the contingency's current first order, fetched again after the
		// previous fill's pauses.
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
		// COMPLETED is checked only after the all-zero checkpoint has passed.
		if (!this.verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) return;
		this.succeed("passed");
	}
}
