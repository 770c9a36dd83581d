package CVS.order.lmt.attach;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

/**
 * Scenario M: scenario L followed by one more entry fill after the reconnect. It checks that the
 * contingency keeps tracking fills on the reconnected state.
 */
public class AttachDisconnectFillPlacedReconnectFillScenario extends SplitProfitableExit {

	// CONSTRUCTORS ===============================================================================

	public AttachDisconnectFillPlacedReconnectFillScenario() {

		// The title passed to the superclass names the scenario; the appendLog lines below record
		// its steps and expected quantities.
		super("LMT - M - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, fill order");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill Order: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		// 18 is the 20-lot less the 2 filled before the attach.
		appendLog("Verify: Buy 18 unplaced (6 + 12)");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 15 unplaced (5 + 10)");
		appendLog("Verify: Buy 3 placed (1 + 2)");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Disconnect");
		appendLog("Fill Order: +1");
		// +3 is the two exit fills made while disconnected: 1 on the first placed order and 2 on
		// the last.
		appendLog("Fill Placed: +3");
		appendLog("Reconnect");
		appendLog("Verify: Buy 14 unplaced (5 + 9)");
		appendLog("Verify: Buy 1 placed (0 + 1)");
		appendLog("Verify: Entry 4 filled");
		appendLog("Verify: Exit 3 filled (1 + 2)");
		// This fill comes after the reconnect, on the order returned by the fill made during the
		// disconnect.
		appendLog("Fill Order: +2");
		appendLog("Verify: Buy 12 unplaced (4 + 8)");
		appendLog("Verify: Buy 3 placed (1 + 2)");
		appendLog("Verify: Entry 6 filled");
		appendLog("Verify: Exit 3 filled (1 + 2)");

	}

	// METHODS ====================================================================================

	@Override
	protected void execute(ContingencyController c, TestLogger logger) {

		// Define contract
		String symbol = "ECL1-";
		// The registry's primary contract name is used when one is set; otherwise the fixed symbol
		// above is loaded.
		Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if (contract != null)
			symbol = contract.getName();

		// Define attach direction and quantity
		Side side = Side.SELL;
		// Entry size; expectedReplaceQty below is this less fillQty1 (20 - 2 = 18).
		int qty = 20;

		// Define entry order fill quantities
		int fillQty1 = 2;
		int fillQty2 = 3;
		int fillQty3 = 1;
		int fillQty4 = 1;
		int fillQty5 = 2;
		// fillQty3 and fillQty6 fill the entry, during the disconnect and after the reconnect.
		// fillQty4 and fillQty5 fill the first and last placed exit orders.
		int fillQty6 = 2;

		// Define attach order price adjustments from Bid/Ask
		int ticksFromMarket = 100;
		// The replace moves the sell further above the ask. With a 0.01 tick that is 1.00 above,
		// then 1.05 above.
		int ticksFromMarketB = 105;

		// Define profitable exit order price adjustments from Bid/Ask
		int ticksProfitable = 100;
		// Exit prices are the bid less 100 and less 120 ticks, on the other side of the market
		// from the sell entry.
		int ticksProfitableB = 120;

		// Define expected exit quantity
		int expectedReplaceQty = 18;

		// Declare group A expected values
		int expUnplacedA = expectedReplaceQty;
		int expPlacedA = 0;
		int expEntryFilledA = 0;
		int expExitFilledA = 0;
		int expReplaceQtyA = expectedReplaceQty;

		// Declare group B expected values
		int expUnplacedB = expectedReplaceQty;
		int expPlacedB = 3;
		int expEntryFilledB = 0;
		int expExitFilledB = 3;
		// 15 is 18 less fillQty2, and placed 3 matches fillQty2.
		int expReplaceQtyB = 15;

		// Declare group C expected values
		int expUnplacedC = expectedReplaceQty;
		int expPlacedC = 4;
		int expEntryFilledC = 3;
		int expExitFilledC = 1;
		// Placed 4 is 3 + fillQty3, and 14 is 15 - 1. expEntryFilledC is fillQty4 + fillQty5 = 3.
		int expReplaceQtyC = 14;

		// Declare group D expected values
		int expUnplacedD = expectedReplaceQty;
		int expPlacedD = 6;
		int expEntryFilledD = 3;
		int expExitFilledD = 3;
		// Placed 6 is 4 + fillQty6, and 12 is 14 - 2. expEntryFilledD stays 3 because no exit
		// order is filled after the reconnect.
		int expReplaceQtyD = 12;

		// -----------------------------------------------------------------------------------------
		// Set up test
		// -----------------------------------------------------------------------------------------

		if (loadAccount(c, logger) == null)
			return;

		// Load contract
		contract = loadContract(symbol, c, logger);
		// Each helper returns null or false on failure, and the scenario then returns without
		// calling succeed.
		if (contract == null)
			return;

		// Get price range for primary contract
		PriceSnapshot range = loadRange(side, contract, c, logger);
		if (range == null)
			return;

		// Place entry order below (buy) or above (sell) market and away from fills
		CVSOrder buyLmt = placeOrder(side, qty, contract, side == Side.BUY
				? range.getDisplayBid() - (contract.getTickSize() * ticksFromMarket)
				: range.getDisplayAsk() + (contract.getTickSize() * ticksFromMarket), c, logger);
		if (buyLmt == null)
			return;

		// Partial fill the entry order
		CVSOrder fillOrder1 = fillOrder(buyLmt, fillQty1, c, logger);
		// Each step acts on the order returned by the step before it.
		if (fillOrder1 == null)
			return;

		// Replace order price further from market
		CVSOrder replaceOrder1 = replaceOrderPrice(fillOrder1, side == Side.BUY
				? range.getDisplayBid() - (contract.getTickSize() * ticksFromMarketB)
				: range.getDisplayAsk() + (contract.getTickSize() * ticksFromMarketB), c, logger);
		// The replace comes before the attach, so the contingency is attached to the replaced
		// order.
		if (replaceOrder1 == null)
			return;

		// Create split profitable exit descriptor
		SplitProfitableExitDescriptor spd = createStandardDescriptor(replaceOrder1,
				side == Side.BUY
						? range.getDisplayAsk() + (contract.getTickSize() * ticksProfitable)
						: range.getDisplayBid() - (contract.getTickSize() * ticksProfitable),
				side == Side.BUY
						? range.getDisplayAsk() + (contract.getTickSize() * ticksProfitableB)
						: range.getDisplayBid() - (contract.getTickSize() * ticksProfitableB));
		if (spd == null)
			return;

		// Attach and activate split profitable exit contingency
		OrderContingency attach = attachContingency(spd, replaceOrder1, c, logger);
		if (attach == null)
			return;

		// -----------------------------------------------------------------------------------------
		// Verify replaced order is substituted for original order
		// -----------------------------------------------------------------------------------------

		// Verify expectations
		if (!verifyEntryAndExit(attach, expUnplacedA, expPlacedA, expEntryFilledA, expExitFilledA, expReplaceQtyA, c, logger))
			return;

		// -----------------------------------------------------------------------------------------
		// Partial fill the replaced order
		// -----------------------------------------------------------------------------------------

		// Partial fill the replaced entry order
		CVSOrder fillOrder2 = fillOrder(replaceOrder1, fillQty2, c, logger);
		if (fillOrder2 == null)
			return;

		// Wait for outstanding activity to complete
		pause();

		// -----------------------------------------------------------------------------------------
		// Verify outstanding order
		// -----------------------------------------------------------------------------------------

		// Verify expectations
		if (!verifyEntryAndExit(attach, expUnplacedB, expPlacedB, expEntryFilledB, expExitFilledB, expReplaceQtyB, c, logger))
			return;

		// -----------------------------------------------------------------------------------------
		// Collect the placed orders
		// -----------------------------------------------------------------------------------------

		// Wait for outstanding orders
		ObjectList orders = waitForPlacedOrders(attach, c, logger);
		// The placed exit orders are collected while still connected, before the disconnect.
		if (orders == null)
			return;

		// Get first and last orders
		CVSOrder firstOrder = (CVSOrder) orders.first();
		// Both orders are read before the list is released; only these two references are used
		// afterwards.
		CVSOrder lastOrder = (CVSOrder) orders.last();

		// Release list
		orders.release();

		// -----------------------------------------------------------------------------------------
		// Perform disconnect
		// -----------------------------------------------------------------------------------------

		if (!disconnect(c, logger))
			return;

		// Wait for normal handling
		pause();

		// -----------------------------------------------------------------------------------------
		// Fill the replaced order and the placed orders during disconnect
		// -----------------------------------------------------------------------------------------

		// Partial fill the replaced order again
		CVSOrder fillOrder3 = fillOrder(fillOrder2, fillQty3, c, logger);
		// This fill is made while disconnected, on the order returned by the last connected fill.
		if (fillOrder3 == null) {
			reconnect(c, logger);
			return;
		}

		// Wait for outstanding activity to complete
		pause();

		// Fill the first active exit order
		CVSOrder fillRepOrder1 = fillOrder(replaceTopOrder(firstOrder, c, logger), fillQty4, c, logger);
		// The fill goes to the order that replaceTopOrder returns for firstOrder, not to
		// firstOrder itself.
		if (fillRepOrder1 == null) {
			reconnect(c, logger);
			return;
		}

		// Wait for normal handling
		pause();

		// Wait for normal handling
		pause();

		// Fill the second active exit order
		CVSOrder fillRepOrder2 = fillOrder(replaceTopOrder(lastOrder, c, logger), fillQty5, c, logger);
		// The last placed order takes the 2-lot fill, fillQty5.
		if (fillRepOrder2 == null) {
			reconnect(c, logger);
			return;
		}

		// Wait for normal handling
		pause();

		// Wait for normal handling
		pause();

		// Wait for normal handling
		pause();

		// -----------------------------------------------------------------------------------------
		// Reconnect external connections
		// -----------------------------------------------------------------------------------------

		if (!reconnect(c, logger))
			return;

		// wait for all handling
		pause();

		// -----------------------------------------------------------------------------------------
		// Verify expectations
		// -----------------------------------------------------------------------------------------

		// Verify expectations
		if (!verifyEntryAndExit(attach, expUnplacedC, expPlacedC, expEntryFilledC, expExitFilledC, expReplaceQtyC, c, logger))
			return;

		// -----------------------------------------------------------------------------------------
		// Fill the replaced order once more
		// -----------------------------------------------------------------------------------------

		// Partial fill the replaced order again
		CVSOrder fillRepOrder3 = fillOrder(fillOrder3, fillQty6, c, logger);
		// fillOrder3 is the order returned by the entry fill made during the disconnect, so this
		// fill continues that chain after the reconnect.
		if (fillRepOrder3 == null)
			return;

		// Wait for normal handling
		pause();

		// -----------------------------------------------------------------------------------------
		// Verify entry and exit state
		// -----------------------------------------------------------------------------------------

		// Verify expectations
		if (!verifyEntryAndExit(attach, expUnplacedD, expPlacedD, expEntryFilledD, expExitFilledD, expReplaceQtyD, c, logger))
			return;

		// -----------------------------------------------------------------------------------------
		// Finish up
		// -----------------------------------------------------------------------------------------

		// Set scenario status
		super.succeed("passed");

	}
}
