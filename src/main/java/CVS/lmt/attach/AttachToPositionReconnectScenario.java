/*
 * Creates a position by fully filling a 5-lot sell entry, then attaches a stop and two profit
 * splits to that position rather than to the order. It then disconnects and reconnects, checking
 * the same quantities before and after. Each inherited helper is checked, and the first failure
 * returns before succeed.
 */
package CVS.lmt.attach;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;

/**
 * <p>
 * Attach a stop loss and two profitable exit splits to a position,
 * disconnect and reconnect, and verify the quantities before and after.
 * </p>
 */
public class AttachToPositionReconnectScenario extends SplitBracketExitScenario {

	public AttachToPositionReconnectScenario() {
		super("POS - B - attach to a position, disconnect, reconnect");
		addStep("Order: Sell 1 @ASK + 100 ticks");
		addStep("Fill: +5");
		addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		addStep("Verify: Buy 5 placed (2 + 3)");
		addStep("Verify: Buy 5 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Disconnect");
		addStep("Reconnect");
		addStep("Verify: Buy 5 placed (2 + 3)");
		addStep("Verify: Buy 5 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController cc, TestLogger log) {
		String symbol = "ECL1-";
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if (defaultContract != null) {
			symbol = defaultContract.getName();
		}
		Side side = Side.SELL;
		int orderQty = 5;
		int fillQty = 5;
		int entryTicks = 100;
		int stopTicks = 120;
		int splitTicksA = 100;
		int splitTicksB = 120;
		// Once attached to a position, the entry is expected to have 0 open and 5 filled, and 5
		// exit lots placed against a 5-lot stop; the same expectations are reused after reconnect.
		int entryQty = 0;
		int entryFilled = 5;
		int exitFilled = 0;
		int placedQty = 5;
		int unplacedQty = 0;
		int stopQty = 5;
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
		// With ask 50.00 and tick 0.01, the sell entry rests at 50.00 + 0.01 × 100 = 51.00.
		CVSOrder entryOrder = placeOrder(side, orderQty, contract, side == Side.BUY ? prices.getBid() - contract.getTickSize() * entryTicks : prices.getAsk() + contract.getTickSize() * entryTicks, cc, log);
		if (entryOrder == null) {
			return;
		}
		CVSOrder filledOrder = fillOrder(entryOrder, fillQty, cc, log);
		if (filledOrder == null) {
			return;
		}
		// The descriptor is built from the filled order, with the stop at bid + 120 ticks and
		// splits at bid - 100 and bid - 120 ticks.
		OcoSplitBracketExit exit = createStandardDescriptor(filledOrder, side == Side.BUY ? prices.getAsk() - contract.getTickSize() * stopTicks : prices.getBid() + contract.getTickSize() * stopTicks,
				side == Side.BUY ? prices.getAsk() + contract.getTickSize() * splitTicksA : prices.getBid() - contract.getTickSize() * splitTicksA,
				side == Side.BUY ? prices.getAsk() + contract.getTickSize() * splitTicksB : prices.getBid() - contract.getTickSize() * splitTicksB);
		if (exit == null) {
			return;
		}
		pause();
		ObjectList positions = fetchPositions(filledOrder, cc, log);
		if (positions == null) {
			return;
		}
		// The first position returned for the filled order, cast to FilledOrder, is the attachment
		// target.
		OrderContingency contingency = attachContingency(exit, (FilledOrder) positions.first(), cc, log);
		if (contingency == null) {
			return;
		}
		// The fourth argument is 5 + 5 = 10.
		if (!verifyEntryAndExit(contingency, entryQty, entryFilled, exitFilled, placedQty + stopQty, unplacedQty, cc, log)) {
			return;
		}
		// The same contingency object is verified again after reconnect, so the test passes only
		// if its quantities are unchanged across the connection drop.
		if (!disconnect(cc, log)) {
			return;
		}
		pause();
		pause();
		if (!reconnect(cc, log)) {
			return;
		}
		pause();
		if (!verifyEntryAndExit(contingency, entryQty, entryFilled, exitFilled, placedQty + stopQty, unplacedQty, cc, log)) {
			return;
		}
		succeed("passed");
	}
}
