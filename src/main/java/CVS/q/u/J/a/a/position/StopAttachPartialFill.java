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
 * Scenario I: Create a SELL 3 STOP @BID + 100, attach a Buy 3 exit,
 * replace the placed order's quantity to 2 and then its price.
 * Save contingency. Increase the placed order's quantity to 5,
 * fill it partially and replace its quantity to 1.
 * Load the contingency, fill the placed order and verify that the
 * contingency is completely filled.
 */
public class StopAttachPartialFill extends ProfitableExitScenario {

	/**
	 * Constructs the scenario
	 */
	public StopAttachPartialFill() {
		super("STOP - I - attach to order, save, replace the placed order's qty and price, then fill placed, load");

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
		appendLog("   with: Buy 5 @BID + 115");
		appendLog("Partial Fill Placed: +1");
		appendLog("Replace: Buy 5 @BID + 115");
		appendLog("   with: Buy 1 @BID + 115");
		appendLog("Load");
		appendLog("Verify: Buy 1");
		appendLog("Verify: Entry 3 / 3 filled");
		appendLog("Verify: Exit 1 / 2 filled");
		appendLog("Fill Placed: +1");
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
		Contract contr = OrderSlotRegistry.getInstance().getPrimary();
		if (contr != null)
			contractName = contr.getName();
		final Side side = Side.SELL;
		final int quantity = 3;
		final int priceInTicks = 100;
		final int attachPriceInTicks = 120;

		final int replaceQuantity1 = 2;
		final int replacePriceInTicks1 = 115;
		// The quantity is raised above the saved quantity of 2 before the partial fill.
		final int replaceQuantity2 = 5;
		final int fillPartialQuantity1 = 1;
		final int replaceQuantity3 = 1;
		final int verifyEntryQty1 = 3;
		final int verifyEntryFLQty1 = 0;
		final int verifyExitQty1 = 3;
		final int verifyExitFLQty1 = 0;
		final int verifyEntryQty2 = 3;
		final int verifyEntryFLQty2 = 0;
		final int verifyExitQty2 = 2;
		final int verifyExitFLQty2 = 0;
		final int verifyEntryQty3 = 3;
		final int verifyEntryFLQty3 = 0;
		final int verifyExitQty3 = 2;
		final int verifyExitFLQty3 = 0;
		final int verifyEntryQty4 = 3;
		final int verifyEntryFLQty4 = 0;
		// After the load, the exit is expected to show the partial fill of 1 as filled, with 1
		// still open.
		final int verifyExitQty4 = 1;
		final int verifyExitFLQty4 = 1;
		final int verifyEntryQty5 = 3;
		final int verifyEntryFLQty5 = 0;
		// After the second fill, the exit is expected to show 0 open and 2 filled: 1 from the
		// partial fill plus fillPlacedQty.
		final int verifyExitQty5 = 0;
		final int verifyExitFLQty5 = 2;
		final int fillPlacedQty = 1;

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

		// order1 keeps the order as first placed. Later replacements reassign order, but the
		// attach and the load both use order1.
		final CVSOrder order1 = order;

		// Step 1: Create standard descriptor
		// Calculate exitPrice
		if (side == Side.BUY)
			price = range.getDisplayAsk() + contract.getTickSize()
					* attachPriceInTicks;
		else
			price = range.getDisplayBid() - contract.getTickSize()
					* attachPriceInTicks;

		// Example: with an order at 49.00 and an exit at 48.80 and a tick of 0.01, the offset is
		// 20.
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

		// Fill Placed partially
		pause();
		final CVSOrder order5 = order;
		// Only 1 of the 5 is filled, so the next replace lowers the quantity of a partly filled
		// order.
		order = fillOrder(order5, fillPartialQuantity1, controller, log);
		if (order == null)
			return;

		// Replace order quantity
		pause();
		final CVSOrder order6 = order;
		order = replaceOrderQty(order6, replaceQuantity3, controller, log);
		if (order == null)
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

		// Wait for first order
		order = waitForFirstOrder(cont, controller, log);
		if (order == null)
			return;

		// Step 12: Fill order
		final CVSOrder order7 = order;
		order = fillOrder(order7, fillPlacedQty, controller, log);
		if (order == null)
			return;

		pause();
		// Step 13: Verify placed and unplaced quantity
		ok = verifyEntryAndExitPlaced(cont, verifyEntryQty5, verifyEntryFLQty5,
				verifyExitQty5, verifyExitFLQty5, controller, log);
		if (!ok) {
			return;
		}
		
		// Step 14: Verify status
		ok = verifyStatus(cont, OrderState2.COMPLETE_FILLED, controller, log);
		if (!ok)
			return;

		succeed("passed");
	}
}
