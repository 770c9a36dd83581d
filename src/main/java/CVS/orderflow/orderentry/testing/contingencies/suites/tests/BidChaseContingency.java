package CVS.orderflow.orderentry.testing.contingencies.suites.tests;

import CVS.orderflow.tests.ScaleOutTest;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.FixedSplitQuantity;

/**
 * STOP - B
 */

public class BidChaseContingency extends ScaleOutTest
{

	/**
	 * construct a new test
	 */
	public BidChaseContingency()
	{
		super("STOP - B - attach to replaced partial filled order");

		supposeToDo("Order: Sell 12 @ASK + 40 ticks STOP");
		supposeToDo("Fill: +2");
		supposeToDo("Replace: @ASK + 45 ticks");
		supposeToDo("Attach: @BID - 50 ticks, incr qty: 4, per tick increment: 2");
		supposeToDo("Verify: Buy 10 placed (4 + 4 + 2)");
		supposeToDo("Verify: Entry 0 filled");
		supposeToDo("Verify: Exit 0 filled");
	}

	/**
	 * execute this test
	 */
	@Override
	protected void execute(ContingencyController con, TestLogger out)
	{
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
		{
			contractName = primary.getName();
		}
		Side side = Side.SELL;
		int entryQty = 12;
		int verifyEntryQty = 10;
		int entryFillQty = 2;
		int stopOffset_ticks = 40;
		int replaceOffset_ticks = 45;
		int offsetPrice1_ticks = 50;	// price offset, in ticks from Best
		// Quantity and tick step handed to the increment split; the resulting levels come from
		// createScaleInByIncrement.
		int perIncrement = 4;
		int tickIncrement = 2;
		int verifyExitPlacedQty = 10;
		// setup variables
		AccountDescription account;
		Contract contract;
		PriceSnapshot p;
		CVSOrder order;
		int offset;	// offset of the first buy in the scale out

		// load the account

		account = loadAccount(con, out);
		if (account == null)
		{
			return;
		}

		// load the contract

		contract = loadContract(contractName, con, out);
		if (contract == null)
		{
			return;
		}

		// snap the best bid/ask

		p = loadRange(side, contract, con, out);
		if (p == null)
		{
			return;
		}

		// place the order

		double entryPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * stopOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * stopOffset_ticks;
		order = placeOrder(side, entryQty, contract, entryPrice, OrderType.STOP, con, out);
		if (order == null)
		{
			return;
		}

		// fill the entry order

		order = fillOrder(order, entryFillQty, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// replace the order

		double newPrice = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * replaceOffset_ticks
					 : p.getDisplayAsk() - contract.getTickSize() * replaceOffset_ticks;
		// Later steps must use the order returned here. The stop moves to ask - 45 ticks, e.g.
		// 79.55 from 80.00 at tick 0.01.
		order = replaceOrderPrice(order, newPrice, con, out);
		pause();
		if (order == null)
		{
			return;
		}

		// create the scale out

		offset = offsetPrice1_ticks;
		// Still priced from snapshot p, taken before the fill and the replace. The first exit is
		// ask - 50 ticks, e.g. 79.50.
		double price = side == Side.BUY
				? p.getDisplayBid() + contract.getTickSize() * offset
					 : p.getDisplayAsk() - contract.getTickSize() * offset;
		// Sized on 10: the 12 ordered less the 2 filled before the replace.
		FixedSplitQuantity q = createScaleInByIncrement(order, contract, verifyEntryQty, perIncrement, tickIncrement, price);
		if (q == null)
		{
			return;
		}
		pause();

		// attach the scale out

		OrderContingency exit = attachContingency(q, order, con, out);
		if (exit == null)
		{
			return;
		}
		// Expects 10 entry and 10 exits placed, none filled.
		if (!verifyEntryAndExitPlaced(exit, verifyEntryQty, 0, verifyExitPlacedQty, 0, con, out))
		{
			return;
		}

		// success

		succeed("passed");
	}
}
