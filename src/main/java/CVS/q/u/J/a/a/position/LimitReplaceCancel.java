package CVS.q.u.J.a.a.position;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;

/**
 * Scenario C: Create a SELL 20 @ASK + 100, fill 2, then replace to
 * @ASK + 105, then attach the exit and verify the placed and unplaced
 * quantities; then cancel the order and verify that the contingency is
 * deleted.
 */
public class LimitReplaceCancel extends ProfitableExitScenario {

	/**
	 * Constructs the scenario
	 */
	public LimitReplaceCancel() {
		super("LMT - C - attach to replaced partial filled order, then cancel order");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @BID - 100 ticks");
		appendLog("Verify: Buy 18 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Cancel");
		appendLog("Verify: DELETED");
	}

	/**
	 * Set the local parameters and execute the scenario
	 * 
	 * @param controller
	 *            the scenario controller
	 * @param log
	 *            the logger
	 */
	@Override
	protected void execute(final ContingencyController controller,
			final TestLogger log) {
		// Set local parameters
		String contractName = "ECL1-";
		Contract contr = OrderSlotRegistry.getInstance().getPrimary();
		if (contr != null)
			contractName = contr.getName();
		final Side side = Side.SELL;
		final int quantity = 20;
		final int fillQuantity = 2;
		final int priceInTicks = 100;
		final int priceInTicks2 = 105;
		// 18 is the 20 ordered minus the 2 filled before the exit is attached.
		final int verifyUnplacedQty = 18;
		final int verifyEntryFLQty = 0;
		final int verifyPlacedQty = 0;
		final int verifyExitFLQty = 0;
		final int verifyBuyQty = 18;

		// Step 1: Load account
		if (loadAccount(controller, log) == null)
			return;

		// Step 2: Load contract
		Contract contract = loadContract(contractName, controller, log);
		if (contract == null)
			return;

		// Step 3: Load range
		PriceSnapshot range = loadRange(side, contract, controller, log);
		if (range == null)
			return;

		// Step 3: Place order
		double price = 0;
		if (side == Side.BUY)
			price = range.getDisplayBid() - contract.getTickSize()
					* priceInTicks;
		else
			price = range.getDisplayAsk() + contract.getTickSize()
					* priceInTicks;
		CVSOrder order = placeOrder(side, quantity, contract, price, controller,
				log);
		if (order == null)
			return;

		// Fill 1
		final CVSOrder order1 = order;
		order = fillOrder(order1, fillQuantity, controller, log);
		if (order == null)
			return;

		// Step 3: Replace price
		if (side == Side.BUY)
			price = range.getDisplayBid() - contract.getTickSize()
					* priceInTicks2;
		else
			price = range.getDisplayAsk() + contract.getTickSize()
					* priceInTicks2;
		// order is reassigned here, so the descriptor, the attach and the cancel all use the
		// replaced order.
		order = replaceOrderPrice(order, price, controller, log);
		if (order == null)
			return;

		// Step 1: Create standard descriptor
		// Calculate exitPrice
		if (side == Side.BUY)
			price = range.getDisplayAsk() + contract.getTickSize()
					* priceInTicks;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* priceInTicks;
		ProfitableExit descriptor = createStandardDescriptor(order, price);
		if (descriptor == null)
			return;

		// Step 2: Attach descriptor to order
		OrderContingency cont = attachContingency(descriptor, order,
				controller, log);
		if (cont == null)
			return;

		// Step 3: Verify placed and unplaced quantity
		boolean ok = verifyEntryAndExit(cont, verifyBuyQty, verifyEntryFLQty,
				verifyExitFLQty, verifyPlacedQty, verifyUnplacedQty, controller,
				log);
		if (!ok)
			return;

		// Step 4: Cancel order
		ok = cancelOrder(order, controller, log);
		if (!ok)
			return;

		// Step 5: Verify status
		ok = verifyStatus(cont, OrderState2.DELETED, controller, log);
		if (!ok)
			return;

		succeed("passed");
	}
}
