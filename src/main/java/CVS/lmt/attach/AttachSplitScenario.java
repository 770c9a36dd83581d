/*
 * Places an 8-lot sell entry, attaches a standard OCO bracket with one stop and two profit splits
 * of 3 and 5, and fills the entry completely. It then saves the contingency to XML, partially
 * fills and requantifies each split, and loads the XML back onto the filled entry. The flow
 * matches the reversed variant except for the descriptor helper and the quantities. Helpers from
 * SplitBracketExitScenario run in a fixed order, and the first null or false result ends the run
 * before succeed.
 */
package CVS.lmt.attach;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contingency.OrderType;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.xml.XmlNode;

// ============================================================
// AttachSplitScenario  (LMT.U)
// ============================================================

/**
 * <p>
 * Attach an OCO stop loss and two profitable exit splits to a live
 * entry order, fill the entry completely, save, partial-fill each
 * split by 1, replace each split's quantity, then load the saved
 * contingency and verify the quantities.
 * </p>
 */
public class AttachSplitScenario extends SplitBracketExitScenario {

	public AttachSplitScenario() {
		super("LMT - U - attach to order, save, partial fill splits, replace splits qty, load");
		addStep("Order: Sell 8 @ASK + 100 ticks");
		addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
		addStep("Verify: Buy 8 unplaced (3 + 5)");
		addStep("Verify: Buy 8 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill order: +8");
		addStep("Verify: Buy 8 placed (3 + 5)");
		addStep("Verify: Buy 8 STOP");
		addStep("Verify: Entry 8 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Save");
		addStep("Partial fill split1: +1");
		addStep("Partial fill split2: +1");
		addStep("Replace split 1: Buy 2 @BID + 100");
		addStep("           with: Buy 1 @BID + 100");
		addStep("Replace split 1: Buy 4 @BID + 100");
		addStep("           with: Buy 5 @BID + 100");
		addStep("Load");
		addStep("Verify: Buy 6 placed");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 2 filled");
	}

	@Override
	protected void execute(ContingencyController cc, TestLogger log) {
		// The primary contract's name from the registry replaces this literal whenever one is
		// registered.
		String symbol = "ECL1-";
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if (defaultContract != null) {
			symbol = defaultContract.getName();
		}
		Side side = Side.SELL;
		int orderQty = 8;
		int splitQtyA = 3;
		int splitQtyB = 5;
		int partialFillQty = 1;
		int replaceQty1 = 1;
		int replaceQty2 = 5;
		int entryTicks = 100;
		int splitTicksA = 100;
		int splitTicksB = 120;
		int stopTicks = 120;
		// Before the fill, 8 exit lots (3 + 5) are expected unplaced and 8 stop lots; after the
		// fill, all 8 are placed. After load, 6 are expected placed (1 + 5) with 2 exit lots
		// filled and a 6-lot stop.
		int entryQtyInitial = 8;
		int entryFilledInitial = 0;
		int placedQtyInitial = 0;
		int unplacedQtyInitial = 8;
		int stopQtyInitial = 8;
		int exitFilledInitial = 0;
		int entryQtyAfterFill = 8;
		int entryFilledAfterFill = 8;
		int placedQtyAfterFill = 8;
		int unplacedQtyAfterFill = 0;
		int stopQtyAfterFill = 8;
		int exitFilledAfterFill = 0;
		int entryQtyAfterLoad = 8;
		int entryFilledAfterLoad = 8;
		int placedQtyAfterLoad = 6;
		int unplacedQtyAfterLoad = 0;
		int stopQtyAfterLoad = 6;
		int exitFilledAfterLoad = 2;
		if (loadAccount(cc, log) == null) {
			return;
		}
		Contract contract = loadContract(symbol, cc, log);
		if (contract == null) {
			return;
		}
		PriceSnapshot prices = loadRange(side, contract, cc, log);
		if (prices == null) {
			return;
		}
		// For a sell the entry price is ask + 100 ticks, for example 50.00 + 0.01 × 100 = 51.00;
		// the BUY branch is never taken here because side is fixed to SELL.
		CVSOrder entryOrder = placeOrder(side, orderQty, contract, side == Side.BUY ? prices.getBid() - contract.getTickSize() * entryTicks : prices.getAsk() + contract.getTickSize() * entryTicks, cc, log);
		if (entryOrder == null) {
			return;
		}
		// The stop is at bid + 120 ticks and the splits are at bid - 100 and bid - 120 ticks. With
		// bid 49.99 and tick 0.01, that gives 51.19, 48.99 and 48.79.
		OcoSplitBracketExit exit = createStandardDescriptor(entryOrder, side == Side.BUY ? prices.getAsk() - contract.getTickSize() * stopTicks : prices.getBid() + contract.getTickSize() * stopTicks,
				side == Side.BUY ? prices.getAsk() + contract.getTickSize() * splitTicksA : prices.getBid() - contract.getTickSize() * splitTicksA,
				side == Side.BUY ? prices.getAsk() + contract.getTickSize() * splitTicksB : prices.getBid() - contract.getTickSize() * splitTicksB);
		if (exit == null) {
			return;
		}
		pause();
		OrderContingency contingency = attachContingency(exit, entryOrder, cc, log);
		if (contingency == null) {
			return;
		}
		pause();
		// The combined placed-plus-stop argument is 0 + 8 = 8 before the fill, 16 after it and 12
		// after load.
		if (!verifyEntryAndExit(contingency, entryQtyInitial, entryFilledInitial, exitFilledInitial, placedQtyInitial + stopQtyInitial, unplacedQtyInitial, cc, log)) {
			return;
		}
		CVSOrder filledEntry = fillOrder(entryOrder, orderQty, cc, log);
		if (filledEntry == null) {
			return;
		}
		pause();
		if (!verifyEntryAndExit(contingency, entryQtyAfterFill, entryFilledAfterFill, exitFilledAfterFill, placedQtyAfterFill + stopQtyAfterFill, unplacedQtyAfterFill, cc, log)) {
			return;
		}
		OrderContingency stopLoss = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, cc, log);
		if (stopLoss == null) {
			return;
		}
		// The stop member must have a live order before the split orders are fetched.
		if (waitForFirstOrder(stopLoss, cc, log) == null) {
			return;
		}
		OrderContingency splitExit = fetchMember(contingency, OrderType.SPLIT_PROFITABLE_EXIT, cc, log);
		if (splitExit == null) {
			return;
		}
		ObjectList splitOrders = waitForPlacedOrders(splitExit, cc, log);
		if (splitOrders == null) {
			return;
		}
		// Only the first two orders are read, and they are swapped only for the exact 5-then-3
		// pair.
		CVSOrder split1 = (CVSOrder) splitOrders.first();
		CVSOrder split2 = (CVSOrder) splitOrders.get(1);
		// split1 is the split with splitQtyA, split2 the one with splitQtyB
		if (split1.getQuantity() == splitQtyB && split2.getQuantity() == splitQtyA) {
			split1 = (CVSOrder) splitOrders.get(1);
			split2 = (CVSOrder) splitOrders.first();
		}
		// The list is emptied only after split1 and split2 hold their orders.
		splitOrders.clear();
		// The snapshot is taken with the splits still open at 3 and 5, before any split is
		// touched.
		XmlNode savedXml = saveContingency(contingency, cc, log);
		if (savedXml == null) {
			return;
		}
		pause();
		// Each 1-lot fill leaves split1 with 2 and split2 with 4 open, which the replaces then set
		// to 1 and 5.
		CVSOrder partiallyFilledSplit1 = fillOrder(split1, partialFillQty, cc, log);
		if (partiallyFilledSplit1 == null) {
			return;
		}
		pause();
		CVSOrder partiallyFilledSplit2 = fillOrder(split2, partialFillQty, cc, log);
		if (partiallyFilledSplit2 == null) {
			return;
		}
		pause();
		if (replaceOrderQty(partiallyFilledSplit1, replaceQty1, cc, log) == null) {
			return;
		}
		pause();
		if (replaceOrderQty(partiallyFilledSplit2, replaceQty2, cc, log) == null) {
			return;
		}
		pause();
		// The loaded contingency is bound to the filled entry and is expected to reflect the
		// current orders (1 + 5 placed, 2 exit filled) rather than the saved 3 + 5.
		OrderContingency loadedContingency = loadContingency(savedXml, filledEntry, cc, log);
		if (loadedContingency == null) {
			return;
		}
		if (!verifyEntryAndExit(loadedContingency, entryQtyAfterLoad, entryFilledAfterLoad, exitFilledAfterLoad, placedQtyAfterLoad + stopQtyAfterLoad, unplacedQtyAfterLoad, cc, log)) {
			return;
		}
		splitOrders.clear();
		succeed("passed");
	}
}
