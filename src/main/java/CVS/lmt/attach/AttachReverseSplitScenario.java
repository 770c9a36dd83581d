/*
 * Places a 5-lot sell entry, attaches a reversed OCO bracket with one stop and two profit splits,
 * and fills the entry. It then saves the contingency to XML, partially fills and requantifies each
 * split, and loads the XML back onto the filled entry. The constructor only records step texts,
 * and execute does the work through helpers inherited from SplitBracketExitScenario. Every helper
 * result is checked in order and the run returns at the first null or false, so succeed is reached
 * only after every step passes.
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

/**
 * <p>
 * Attach a reversing OCO stop loss and two profitable exit splits to a
 * live entry order, fill the entry, save, partial-fill each split by 1,
 * replace each split's quantity, then load the saved contingency and
 * verify the quantities.
 * </p>
 */
public class AttachReverseSplitScenario extends SplitBracketExitScenario {

	public AttachReverseSplitScenario() {
		super("LMT - V - attach to order with Reverse, save, partial fill splits, replace splits qty, load");
		addStep("Order: Sell 5 @ASK + 100 ticks");
		addStep("Attach: Reverse OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
		addStep("Verify: Buy 10 unplaced (3 + 7)");
		addStep("Verify: Buy 10 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill order: +5");
		addStep("Verify: Buy 10 placed (3 + 7)");
		addStep("Verify: Buy 10 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Save");
		addStep("Partial fill split1: +1");
		addStep("Partial fill split2: +1");
		addStep("Replace split 1: Buy 2 @BID + 100");
		addStep("           with: Buy 1 @BID + 100");
		addStep("Replace split 2: Buy 6 @BID + 100");
		addStep("           with: Buy 7 @BID + 100");
		addStep("Load");
		addStep("Verify: Buy 8 placed");
		addStep("Verify: Buy 8 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 2 filled");
	}

	@Override
	protected void execute(ContingencyController cc, TestLogger log) {
		// This literal is used only when the registry has no primary contract; otherwise the
		// primary contract's name replaces it.
		String symbol = "ECL1-";
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if (defaultContract != null) {
			symbol = defaultContract.getName();
		}
		Side side = Side.SELL;
		int orderQty = 5;
		int splitQtyA = 3;
		int splitQtyB = 7;
		int partialFillQty = 1;
		int replaceQty1 = 1;
		int replaceQty2 = 7;
		int entryTicks = 100;
		int splitTicksA = 100;
		int splitTicksB = 120;
		int stopTicks = 120;
		// Before the fill, all 10 exit lots (3 + 7) are expected unplaced; after the 5-lot fill,
		// all 10 are placed. After load, 8 are expected placed (1 + 7) with 2 exit lots filled.
		// The stop quantity is 10 until the load and 8 after it.
		int entryQtyInitial = 5;
		int entryFilledInitial = 0;
		int placedQtyInitial = 0;
		int unplacedQtyInitial = 10;
		int stopQtyInitial = 10;
		int exitFilledInitial = 0;
		int entryQtyAfterFill = 5;
		int entryFilledAfterFill = 5;
		int placedQtyAfterFill = 10;
		int unplacedQtyAfterFill = 0;
		int stopQtyAfterFill = 10;
		int exitFilledAfterFill = 0;
		int entryQtyAfterLoad = 5;
		int entryFilledAfterLoad = 5;
		int placedQtyAfterLoad = 8;
		int unplacedQtyAfterLoad = 0;
		int stopQtyAfterLoad = 8;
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
		// A sell entry rests above the market at ask + 100 ticks, so with ask 50.00 and tick 0.01
		// it is 51.00; a buy would mirror this at bid - 100 ticks.
		CVSOrder entryOrder = placeOrder(side, orderQty, contract, side == Side.BUY ? prices.getBid() - contract.getTickSize() * entryTicks : prices.getAsk() + contract.getTickSize() * entryTicks, cc, log);
		if (entryOrder == null) {
			return;
		}
		// The arguments are the stop price, then the first and second split prices. For a sell
		// with bid 49.99 and tick 0.01, they are 51.19 (bid + 120 ticks), 48.99 (bid - 100) and
		// 48.79 (bid - 120).
		OcoSplitBracketExit exit = createReversedDescriptor(entryOrder, side == Side.BUY ? prices.getAsk() - contract.getTickSize() * stopTicks : prices.getBid() + contract.getTickSize() * stopTicks,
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
		// The fourth argument is placed plus stop quantity: 0 + 10 = 10 here, 20 after the fill
		// and 16 after load.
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
		// Waiting on the stop member and then on the split orders means both exits have live
		// orders before the splits are read.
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
		// Only indexes 0 and 1 are read, and the swap below happens only for the exact 7-then-3
		// pair; any other pair keeps list order.
		CVSOrder split1 = (CVSOrder) splitOrders.first();
		CVSOrder split2 = (CVSOrder) splitOrders.get(1);
		// split1 is the split with splitQtyA, split2 the one with splitQtyB
		if (split1.getQuantity() == splitQtyB && split2.getQuantity() == splitQtyA) {
			split1 = (CVSOrder) splitOrders.get(1);
			split2 = (CVSOrder) splitOrders.first();
		}
		// split1 and split2 are read before the list is emptied, so the later steps rely only on
		// those two variables.
		splitOrders.clear();
		// The XML is taken while the splits are still open at 3 and 7, before any split fill or
		// replace.
		XmlNode savedXml = saveContingency(contingency, cc, log);
		if (savedXml == null) {
			return;
		}
		pause();
		// A 1-lot fill leaves split1 with 2 open and split2 with 6, which are the quantities the
		// replaces start from.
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
		// The expected values after load follow the orders as changed since the save (1 + 7
		// placed, 1 + 1 exit filled), not the 10 placed lots present when the XML was saved.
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
