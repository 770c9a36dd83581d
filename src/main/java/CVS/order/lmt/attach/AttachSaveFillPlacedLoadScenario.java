package CVS.order.lmt.attach;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

/**
 * Scenario J: like scenario I, except an exit order is already placed when the contingency is
 * saved. Between the save and the load, the entry and two placed exit orders are each filled by
 * one lot.
 */
public class AttachSaveFillPlacedLoadScenario extends SplitProfitableExit {

	// CONSTRUCTORS ===============================================================================

	public AttachSaveFillPlacedLoadScenario() {

		// The title passed to the superclass names the scenario; the appendLog lines below record
		// its steps and expected quantities.
		super("LMT - J - attach to replaced partial filled order, then fill order, save, fill order, fill placed, load");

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
		appendLog("Save");
		appendLog("Fill Order: +1");
		// Both exit fills happen after the save and before the load, one lot on each of two placed
		// exit orders.
		appendLog("Fill Placed: +2");
		appendLog("Load");
		appendLog("Verify: Buy 14 unplaced (5 + 9)");
		appendLog("Verify: Buy 2 placed (0 + 2)");
		appendLog("Verify: Entry 4 filled");
		// 1 + 1 is the two one-lot exit fills, made with fillQty4 twice.
		appendLog("Verify: Exit 2 filled (1 + 1)");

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
		// fillQty3 is the post-save entry fill; fillQty4 is used for each of the two exit fills.
		int fillQty4 = 1;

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
		// 15 is 18 less fillQty2.
		int expReplaceQtyB = 15;

		// Declare group C expected values
		int expUnplacedC = expectedReplaceQty;
		int expPlacedC = 4;
		int expEntryFilledC = 2;
		int expExitFilledC = 2;
		// Placed 4 is 3 + fillQty3, and 14 is 15 - 1. Entry filled 2 and exit filled 2 match the
		// two one-lot fills of fillQty4.
		int expReplaceQtyC = 14;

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

		// wait again
		pause();

		// -----------------------------------------------------------------------------------------
		// Wait for first placed exit order
		// -----------------------------------------------------------------------------------------

		// Wait for first placed order
		// to arrive on market
		CVSOrder saveFillOrder = waitForFirstOrder(attach, c, logger);
		// Waiting here before the save means the snapshot already holds a placed exit order on the
		// market.
		if (saveFillOrder == null)
			return;

		// -----------------------------------------------------------------------------------------
		// Save contingency
		// -----------------------------------------------------------------------------------------

		// Save contingency
		XmlNode save = saveContingency(attach, c, logger);
		if (save == null)
			return;

		// Wait for save to complete
		pause();

		// -----------------------------------------------------------------------------------------
		// Fill the replaced order again
		// -----------------------------------------------------------------------------------------

		// Partial fill the replaced entry order again
		CVSOrder fillOrder3 = fillOrder(fillOrder2, fillQty3, c, logger);
		// This entry fill comes after the save, so the snapshot does not include it.
		if (fillOrder3 == null)
			return;

		// Wait for outstanding activity to complete
		pause();

		// -----------------------------------------------------------------------------------------
		// Fill placed order
		// -----------------------------------------------------------------------------------------

		// Fill placed order
		CVSOrder fillPlacedOrder = fillOrder(saveFillOrder, fillQty4, c, logger);
		// This fills the exit order found before the save, so the snapshot does not include this
		// fill either.
		if (fillPlacedOrder == null)
			return;

		// -----------------------------------------------------------------------------------------
		// Wait for next placed exit order
		// -----------------------------------------------------------------------------------------

		// Wait for placed order on market
		CVSOrder callbackFillOrder = waitForFirstOrder(attach, c, logger);
		// Asked again after the first exit fill, this returns the exit order now on the market,
		// which takes the second fill.
		if (callbackFillOrder == null)
			return;

		// Fill the first placed order on market
		CVSOrder callbackFillPlacedOrder = fillOrder(callbackFillOrder, fillQty4, c, logger);
		if (callbackFillPlacedOrder == null)
			return;

		// wait again
		pause();

		// -----------------------------------------------------------------------------------------
		// Load contingency
		// -----------------------------------------------------------------------------------------

		// Reload contingency
		OrderContingency reload = loadContingencyForOrder(save, fillOrder3, c, logger);
		// The snapshot is loaded against fillOrder3, the entry order after its last fill.
		if (reload == null)
			return;

		// wait for activity to finish
		pause();

		// Verify final expectations
		if (!verifyEntryAndExit(reload, expUnplacedC, expPlacedC, expEntryFilledC, expExitFilledC, expReplaceQtyC, c, logger))
			return;

		// -----------------------------------------------------------------------------------------
		// Finish up
		// -----------------------------------------------------------------------------------------

		// Set scenario status
		super.succeed("passed");

	}
}
