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
 * Scenario I: a sell limit entry is partly filled and its price replaced, and a split profitable
 * exit contingency is attached to the replaced order. The contingency is then saved, the entry is
 * filled again, and the contingency is loaded back and checked.
 */
public class AttachSaveLoadScenario extends SplitProfitableExit {

	// CONSTRUCTORS ===============================================================================

	public AttachSaveLoadScenario() {

		// The title passed to the superclass names the scenario; the appendLog lines below record
		// its steps and expected quantities.
		super("LMT - I - attach to replaced partial filled order, then fill order, save, fill order, load");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill Order: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @BID - 100 ticks, @BID - 120 ticks");
		// 18 is the 20-lot less the 2 filled before the attach; the log shows it split 6 + 12
		// across the two exit prices.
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
		// This fill comes after the save, so the saved snapshot has not seen it.
		appendLog("Fill Order: +1");
		appendLog("Load");
		appendLog("Verify: Buy 14 unplaced (5 + 9)");
		appendLog("Verify: Buy 4 placed (1 + 3)");
		appendLog("Verify: Entry 4 filled");
		appendLog("Verify: Exit 0 filled");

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
		// Cumulative entry fills are 2, then 5, then 6 of the 20-lot.
		int fillQty2 = 3;
		int fillQty = 1;

		// Define attach order price adjustments from Bid/Ask
		int ticksFromMarket = 100;
		// The replace moves the sell further above the ask. With a 0.01 tick it sits 1.00 above at
		// placement and 1.05 above after the replace.
		int ticksFromMarketB = 105;

		// Define profitable exit order price adjustments from Bid/Ask
		int ticksProfitable = 100;
		// Exit prices are on the other side of the market from the entry: for a sell entry, the
		// bid less 100 and less 120 ticks.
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
		int expEntryFilledC = 0;
		int expExitFilledC = 4;
		// 14 is 15 less the post-save fill of 1, and placed 4 is 3 + 1. Every group passes 18 as
		// the unplaced value.
		int expReplaceQtyC = 14;

		// -----------------------------------------------------------------------------------------
		// Set up test
		// -----------------------------------------------------------------------------------------

		if (loadAccount(c, logger) == null)
			return;

		// Load contract
		contract = loadContract(symbol, c, logger);
		// Each helper returns null or false when its step fails. The scenario then returns without
		// calling succeed, so it passes only if every step runs.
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
		// Each step acts on the order returned by the step before it, not on the first order
		// placed.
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
		// Save contingency
		// -----------------------------------------------------------------------------------------

		// Save contingency
		XmlNode save = saveContingency(attach, c, logger);
		// The snapshot is taken with 5 of the 20 lots filled.
		if (save == null)
			return;

		// Wait for save to complete
		pause();

		// -----------------------------------------------------------------------------------------
		// Fill the replaced order again
		// -----------------------------------------------------------------------------------------

		// Partial fill the replaced entry order again
		CVSOrder fillOrder3 = fillOrder(fillOrder2, fillQty, c, logger);
		// fillOrder2 is the order returned by the previous fill.
		if (fillOrder3 == null)
			return;

		// Wait for outstanding activity to complete
		pause();

		// -----------------------------------------------------------------------------------------
		// Load contingency
		// -----------------------------------------------------------------------------------------

		// Reload contingency
		OrderContingency reload = loadContingencyForOrder(save, fillOrder3, c, logger);
		// The load takes the saved snapshot and the current order. Group C expects the result to
		// include the +1 fill made after the save.
		if (reload == null)
			return;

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
