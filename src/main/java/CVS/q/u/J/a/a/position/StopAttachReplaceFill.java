package CVS.q.u.J.a.a.position;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;
import CVS.xml.XmlNode;

/**
 * Scenario H: Create a SELL 3 STOP @BID + 100, attach a Buy 3 exit,
 * replace the placed order's quantity to 2 and then its price.
 * Save contingency. Replace the placed order's quantity to 1 and its price
 * again, fill the placed order, load the contingency and verify that it
 * is completely filled.
 */
public class StopAttachReplaceFill extends ProfitableExitScenario {

	/**
	 * Constructs the scenario
	 */
	public StopAttachReplaceFill() {
		super("STOP - H - attach to order, save, replace the placed order's qty and price, then fill placed, load");

		appendLog("Order: Sell 3 STOP @BID + 100 ticks");
		appendLog("Attach: Buy 3 @BID + 120 ticks");
		appendLog("Verify: Buy 3");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
		appendLog("Replace: Buy 3 @BID + 120");
		appendLog("   with: Buy 2 @BID + 120");
		appendLog("Verify: Buy 2");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Replace: Buy 2 @BID + 120");
		appendLog("   with: Buy 2 @BID + 115");
		appendLog("Verify: Buy 2");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Save");
		appendLog("Replace: Buy 2 @BID + 115");
		appendLog("   with: Buy 1 @ASK + 115");
		appendLog("Replace: Buy 1 @BID + 115");
		appendLog("   with: Buy 1 @BID + 110");
		appendLog("Fill Placed: +1");
		appendLog("Load");
		appendLog("Status: COMPLETE_FILLED");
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
		// If no primary contract is registered, the default contract name set just above is used.
		Contract contr = OrderSlotRegistry.getInstance().getPrimary();
		if (contr != null)
			contractName = contr.getName();
		// Every price below depends on the side. SELL prices sit a whole number of ticks below the
		// displayed bid, and BUY prices sit that many ticks above the displayed ask.
		final Side side = Side.SELL;
		final int quantity = 3;
		final int priceInTicks = 100;
		final int attachPriceInTicks = 120;
		final int replaceQuantity1 = 2;
		final int replacePriceInTicks1 = 115;
		final int replaceQuantity2 = 1;
		final int replacePriceInTicks2 = 110;
		final int fillQuantity1 = 1;
		
		final int verifyEntryQty1 = 3;
		final int verifyEntryFLQty1 = 0;
		final int verifyExitQty1 = 3;
		final int verifyExitFLQty1 = 0;
		final int verifyEntryQty2 = 3;
		final int verifyEntryFLQty2 = 0;
		// After the first quantity replace, the exit is expected to follow the new quantity of 2,
		// while the entry stays at the original 3.
		final int verifyExitQty2 = 2;
		final int verifyExitFLQty2 = 0;
		final int verifyEntryQty3 = 3;
		final int verifyEntryFLQty3 = 0;
		final int verifyExitQty3 = 2;
		final int verifyExitFLQty3 = 0;
		final int verifyEntryQty4 = 3;
		final int verifyEntryFLQty4 = 0;
		// After the saved state is loaded, the one-lot fill is expected to show as 0 open and 1
		// filled on the exit.
		final int verifyExitQty4 = 0;
		final int verifyExitFLQty4 = 1;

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
		// Example: a bid of 50.00 with a tick of 0.01 and 100 ticks gives a stop price of 49.00.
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

		// Step 1: Create standard descriptor
		// Calculate exitPrice
		if (side == Side.BUY)
			price = range.getDisplayAsk() + contract.getTickSize()
					* attachPriceInTicks;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* attachPriceInTicks;
		// order1 keeps the order as first placed. The contingency is attached to it and later
		// loaded for it, even after order has been reassigned by the replacements.
		final CVSOrder order1 = order;

		// Example: with an order at 49.00 and an exit at 48.80 (120 ticks below the bid) and a
		// tick of 0.01, the offset is 20.
		ProfitableExit descriptor = createStandardDescriptor(order1, price);
		if (descriptor == null)
			return;

		// Step 3: Attach descriptor to order
		pause();
		OrderContingency cont = attachContingency(descriptor, order1,
				controller, log);
		if (cont == null)
			return;

		// Step 4: Verify placed and unplaced quantity
		pause();
		boolean ok = verifyEntryAndExitPlaced(cont, verifyEntryQty1,
				verifyEntryFLQty1, verifyExitQty1, verifyExitFLQty1,
				controller, log);
		if (!ok)
			return;

		// Step 5: Replace order quantity

		// Wait for first order
		order = waitForFirstOrder(cont, controller, log);
		if (order == null)
			return;

		final CVSOrder order2 = order;
		// Each replace returns the order reference that the next step must use. A null return ends
		// the scenario without success.
		order = replaceOrderQty(order2, replaceQuantity1, controller, log);
		if (order == null)
			return;

		// Step 6: Verify placed and unplaced quantity
		pause();
		ok = verifyEntryAndExitPlaced(cont, verifyEntryQty2, verifyEntryFLQty2,
				verifyExitQty2, verifyExitFLQty2, controller, log);
		if (!ok)
			return;

		// Step 7: Replace order price
		// Calculate exitPrice2
		if (side == Side.BUY)
			price = range.getDisplayAsk() + contract.getTickSize()
					* replacePriceInTicks1;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* replacePriceInTicks1;
		final CVSOrder order3 = order;
		order = replaceOrderPrice(order3, price, controller, log);
		if (order == null)
			return;

		// Step 8: Verify placed and unplaced quantity
		pause();
		ok = verifyEntryAndExitPlaced(cont, verifyEntryQty3, verifyEntryFLQty3,
				verifyExitQty3, verifyExitFLQty3, controller, log);
		if (!ok)
			return;

		// Step 9: Save contingency
		XmlNode markup = saveContingency(cont, controller, log);
		if (markup == null)
			return;
		
		// Replace order quantity
		pause();
		final CVSOrder order4 = order;
		order = replaceOrderQty(order4, replaceQuantity2, controller, log);
		if (order == null)
			return;

		// Replace order price
		final CVSOrder order5 = order;
		pause();
		if (side == Side.BUY)
			price = range.getDisplayAsk() + contract.getTickSize()
					* replacePriceInTicks2;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* replacePriceInTicks2;
		order = replaceOrderPrice(order5, price, controller, log);
		if (order == null)
			return;

		// Fill 1
		pause();
		final CVSOrder order6 = order;
		if (fillOrder(order6, fillQuantity1, controller, log) == null)
			return;

		// Step 10: Load contingency
		pause();
		// The contingency is loaded for order1, the order it was first attached to.
		cont = loadContingencyForOrder(markup, order1, controller, log);
		if (cont == null)
			return;

		// Step 11: Verify placed and unplaced quantity
		ok = verifyEntryAndExitPlaced(cont, verifyEntryQty4, verifyEntryFLQty4,
				verifyExitQty4, verifyExitFLQty4, controller, log);
		if (!ok) {
			return;
		}

		// Step 12: Verify status
		ok = verifyStatus(cont, OrderState2.COMPLETE_FILLED, controller, log);
		if (!ok)
			return;
		succeed("passed");
	}
}
