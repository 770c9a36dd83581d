package CVS.q.u.J.a.a.position;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;

/**
 * Scenario J: Create a SELL 20 STOP @BID - 50, fill 2, attach the exit,
 * verify the placed and unplaced quantities and that the placed exit order
 * is manual.
 */
public class StopManualVerify extends ProfitableExitScenario {

	/**
	 * Constructs the scenario
	 */
	public StopManualVerify() {
		super("STOP - J - Manual/Automatic orders verification");

		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Attach: @BID - 100 ticks");

		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed");

		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Verify if the order is manual: isManual = true");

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
		final int priceInTicks = 50;
		final int attachPriceInTicks = 100;
		// 18 is the 20 ordered minus the 2 filled before the exit is attached.
		final int verifyBuyQty = 18;
		final int verifyUnplacedQty = 0;
		final int verifyEntryFLQty = 0;
		final int verifyPlacedQty = 18;
		final int verifyExitFLQty = 0;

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
			price = range.getDisplayAsk() + contract.getTickSize()
					* priceInTicks;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* priceInTicks;
		CVSOrder order = placeOrder(side, quantity, contract, price,
				OrderType.STOP, controller, log);
		if (order == null)
			return;

		// Fill 1
		final CVSOrder order1 = order;
		// The fill happens before the attach, so the exit covers only the remaining 18.
		order = fillOrder(order1, fillQuantity, controller, log);
		if (order == null)
			return;

		// Step 1: Create standard descriptor
		// Calculate exitPrice
		if (side == Side.BUY)
			price = range.getDisplayAsk() + contract.getTickSize()
					* attachPriceInTicks;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* attachPriceInTicks;
		// The descriptor uses the reference returned by fillOrder. Example: with a stop 50 ticks
		// below the bid and an exit 100 ticks below it, the offset is 50.
		ProfitableExit descriptor = createStandardDescriptor(order, price);
		if (descriptor == null)
			return;

		// Step 2: Attach descriptor to order
		OrderContingency cont = attachContingency(descriptor, order,
				controller, log);
		if (cont == null)
			return;

		// Step 3: Verify placed and unplaced quantity
		boolean ok = verifyEntryAndExit(cont, verifyBuyQty, verifyUnplacedQty,
				verifyEntryFLQty, verifyPlacedQty, verifyExitFLQty, controller,
				log);
		if (!ok)
			return;

		// Wait for first order
		order = waitForFirstOrder(cont, controller, log);
		if (order == null)
			return;

		// Step 4: Verify the order is manual
		ok = verifyManual(order, log);
		if (!ok)
			return;

		succeed("passed");
	}
}
