/*
 * Runs a scripted check that an OCO exit contingency on a partially filled sell stop order tracks
 * an entry fill made while the connection is down. A 20-lot stop priced from one snapshot is
 * filled by 2, repriced, and given a trailing-stop and split-exit descriptor. After checks
 * following the attach and a 5-lot fill, the market moves down and back to its start. Then the
 * scenario disconnects, fills 3 more entry lots, reconnects and checks the counts again. Any
 * helper failure returns early, and a failed fill while disconnected still triggers a reconnect
 * first.
 */
package CVS.order.scenarios;

import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

/**
 * Stop + attach with disconnect/reconnect after partial fills.
 */
public class StopDisconnectReconnectScenario extends OcoExitDescriptorBase  {

	/**
	 * None of these step strings are read by execute. Its numbers are separate local constants.
	 */
	public StopDisconnectReconnectScenario() {
		super("STOP - G - attach to replaced partial filled order, then fill order, then move market, disconnect, fill order, reconnect");
		addStep("Order: Sell 20 @BID - 50 ticks STOP");
		addStep("Fill: +2");
		addStep("Replace: @BID - 60 ticks");
		addStep("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
		addStep("Verify: Buy 18 placed (6 + 12)");
		addStep("Verify: Buy 18 STOP unplaced");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill Order: +5");
		addStep("Verify: Buy 18 placed (6 + 12)");
		addStep("Verify: Buy 13 STOP unplaced");
		addStep("Verify: Buy 5 STOP placed");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Move market away: -5 ticks");
		addStep("Move market closer: +5 ticks");
		addStep("Disconnect");
		addStep("Fill Order: +3");
		addStep("Reconnect");
		addStep("Verify: Buy 18 placed (6 + 12)");
		addStep("Verify: Buy 10 STOP unplaced");
		addStep("Verify: Buy 8 STOP placed");
		addStep("Verify: Entry 8 filled");
		addStep("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// Used only if the registry has no primary contract.
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) {
			contractName = primary.getName();
		}

		// Side is fixed to SELL, so the BUY branches of the price ternaries are never taken here.
		Side side = Side.SELL;
		final int orderQty = 20;
		final int fillQty = 2;
		final int fillOrderQty = 5;
		final int fillAfterDisconnectQty = 3;
		final int stopOffset = 50;
		final int replaceOffset = 60;
		final int trailOffset = 170;
		final int splitProfitOffset = 150;
		final int splitStopOffset = 170;

		// 18 placed at every check is 20 ordered minus the 2 filled before the attach.
		final int verify1Placed = 18;
		final int verify1Entry = 0;
		final int verify1Exit = 0;
		final int verify1Base = 0;
		final int verify1Unplaced = 18;
		final int verify1Extra = 18;

		final int verify2Placed = 18;
		final int verify2Entry = 5;
		final int verify2Exit = 0;
		final int verify2Base = 18;
		final int verify2Extra = 5;
		final int verify2Stop = 13;

		// The entry total 8 is the 5-lot fill plus the 3-lot fill made while disconnected. The
		// stop count 10 is 18 - 8.
		final int verify3Placed = 18;
		final int verify3Entry = 8;
		final int verify3Exit = 0;
		final int verify3Base = 18;
		final int verify3Extra = 8;
		final int verify3Stop = 10;

		if (loadAccount(controller, logger) == null) {
			return;
		}
		Contract contract = loadContract(contractName, controller, logger);
		if (contract == null) {
			return;
		}
		PricesController pricesController = loadPricesController(side, contract, controller, logger);
		if (pricesController == null) {
			return;
		}

		// All place, replace and attach prices come from this single snapshot taken after
		// sendPending.
		pricesController.sendPending();
		PriceSnapshot snapshot = pricesController.createSnapshot();
		if (snapshot == null) {
			return;
		}

		// SELL stop 50 ticks under the bid. For example, a bid of 80.0 and a tick of 0.1 give 80.0
		// - 5.0 = 75.0.
		CVSOrder placed = placeOrder(
				side,
				orderQty,
				contract,
				(side == Side.BUY)
						? snapshot.getDisplayAsk() + contract.getTickSize() * stopOffset
						: snapshot.getDisplayBid() - contract.getTickSize() * stopOffset,
				OrderType.STOP,
				controller,
				logger);
		if (placed == null) {
			return;
		}
		CVSOrder filled = fillOrder(placed, fillQty, controller, logger);
		if (filled == null) {
			return;
		}
		// Reprices to bid minus 60 ticks using the same snapshot bid, after 2 lots have filled.
		CVSOrder replaced = replaceOrderPrice(
				filled,
				(side == Side.BUY)
						? snapshot.getDisplayAsk() + contract.getTickSize() * replaceOffset
						: snapshot.getDisplayBid() - contract.getTickSize() * replaceOffset,
				controller,
				logger);
		if (replaced == null) {
			return;
		}
		// Trailing stop at ask + 170 ticks, split profitable at bid - 150, split stop at bid -
		// 170, plus the snapshot's last price.
		OcoTrailingStopOrSplitExit descriptor = createStandardDescriptor(
				replaced,
				(side == Side.BUY)
						? snapshot.getDisplayBid() - contract.getTickSize() * trailOffset
						: snapshot.getDisplayAsk() + contract.getTickSize() * trailOffset,
				(side == Side.BUY)
						? snapshot.getDisplayAsk() + contract.getTickSize() * splitProfitOffset
						: snapshot.getDisplayBid() - contract.getTickSize() * splitProfitOffset,
				(side == Side.BUY)
						? snapshot.getDisplayAsk() + contract.getTickSize() * splitStopOffset
						: snapshot.getDisplayBid() - contract.getTickSize() * splitStopOffset,
				snapshot.getLast());
		if (descriptor == null) {
			return;
		}
		OrderContingency c = attachContingency(descriptor, replaced, controller, logger);
		if (c == null) {
			return;
		}
		if (!verifyEntryAndExit(c, verify1Placed, verify1Entry, verify1Exit, verify1Base + verify1Unplaced, verify1Extra, controller, logger)) {
			return;
		}
		// The order returned here is kept as partial, because the fill after the disconnect is
		// applied to it.
		CVSOrder partial = fillOrder(replaced, fillOrderQty, controller, logger);
		if (partial == null) {
			return;
		}
		pause();
		// Fifth argument 18 + 5 = 23 and sixth 13.
		if (!verifyEntryAndExit(c, verify2Placed, verify2Entry, verify2Exit, verify2Base + verify2Extra, verify2Stop, controller, logger)) {
			return;
		}
		pause();
		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		// The moves net to zero (-60 - 5 + 5 + 60), so the disconnect happens at the starting
		// price level.
		pricesController.adjustPrices(0 - replaceOffset);
		pause();
		pause();
		logger.indentIn();
		logger.log("Market moved near entry order level, " + replaceOffset + " ticks. " + "mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
		for (int i = 0; i < 5; i++) {
			pricesController.adjustPrices(-1);
			pause();
			pause();
			logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
		}
		for (int i = 0; i < 5; i++) {
			pricesController.adjustPrices(1);
			pause();
			pause();
			logger.log("Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
		}
		pause();
		pause();
		pricesController.adjustPrices(0 + replaceOffset);
		pause();
		pause();
		logger.log("Market moved closer " + replaceOffset + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
		logger.indentOut();
		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");
		pause();
		pause();

		// A false result from disconnect ends the run before any fill is made.
		if (!disconnect(controller, logger)) {
			return;
		}
		pause();
		pause();
		// If this fill fails, reconnect is still called before returning, so the run does not end
		// disconnected.
		if (fillOrder(partial, fillAfterDisconnectQty, controller, logger) == null) {
			reconnect(controller, logger);
			return;
		}
		pause();
		pause();
		// The two pauses after reconnect come before the check reads the contingency.
		if (!reconnect(controller, logger)) {
			return;
		}
		pause();
		pause();
		// Fifth argument 18 + 8 = 26 and sixth 10, reflecting 8 entry lots filled in total.
		if (!verifyEntryAndExit(c, verify3Placed, verify3Entry, verify3Exit, verify3Base + verify3Extra, verify3Stop, controller, logger)) {
			return;
		}
		// cancelAll runs only after a pass.
		succeed("passed");
		pricesController.cancelAll();
		pause();
		pause();
	}
}
