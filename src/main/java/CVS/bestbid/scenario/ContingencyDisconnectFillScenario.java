/*
 * Runs scenario E: place an automated best-bid buy of 5, check it sits one tick above the bid,
 * raise the bid and check it again, then disconnect, fill the order while offline and reconnect.
 * After reconnecting, the contingency must show nothing open, 5 filled and COMPLETE_FILLED. The
 * constructor only records the plan with appendLog, and execute performs it through inherited
 * helpers. Each failed step returns early without calling succeed.
 */
package CVS.bestbid.scenario;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.AutoBestBidOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.order.Side;

public class ContingencyDisconnectFillScenario extends BaseBestBidScenario {

	public ContingencyDisconnectFillScenario() {
		super("E - create the contingency, then move bid, disconnect, fill placed, reconnect");

		appendLog("Create: Buy 5 @BID + 1 tick");
		appendLog("Verify: Order placed at BID + 1 tick");

		appendLog("Move bid: +2 ticks");
		appendLog("Verify: Buy 5 order @ 1 tick above latest best bid");
		appendLog("Verify: Entry 0 / 5 filled");
		appendLog("Verify: Exit 0 / 5 filled");
		
		appendLog("Disconnect");
		appendLog("Fill placed: +5");
		appendLog("Reconnect");
		
		appendLog("Verify: Entry 0 / 5 filled");
		appendLog("Verify: Exit 5 / 5 filled");
		appendLog("Verify: COMPLETE FILLED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// Fallback contract name, used only when the registry has no primary contract.
		String contractName = "LBR1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null) {
			contractName = primaryContract.getName();
		}
		// BUY matches the side hard-coded in createDescriptor; here it only selects the prices
		// controller.
		Side expectedSide = Side.BUY;
		int qty = 5;
		// The limits span 30 ticks each side of the starting bid, a 60-tick band.
		int minBidOffsetTicks = 30;
		int maxBidOffsetTicks = 30;
		int ticksAboveBestBid = 1;
		int moveBidTicks = 2;
		int entryQty = 5;
		int exitQty = 5;
		int filledQty = 0;
		// Expected after the fill: no open entry or exit quantity and all 5 filled.
		int finalEntryQty = 0;
		int finalExitQty = 0;
		int finalFilledQty = 5;
		
		AccountDescription account = loadAccount(controller, logger);
		if (account == null) {
			return;
		}
		
		Contract contract = loadContract(contractName, controller, logger);
		if (contract == null) {
			return;
		}
		
		PricesController pricesController = loadPricesController(expectedSide, contract, controller, logger);
		if (pricesController == null) {
			return;
		}
		
		pricesController.sendPending();
		PriceSnapshot snapshot = pricesController.createSnapshot();
		if (snapshot == null) {
			return;
		}
		
		// The first snapshot prices the order; this second one gives the bid that the limits and
		// the first check are based on.
		PriceSnapshot updated = pricesController.createSnapshot();
		double latestBestBid = updated.getBid();

		logger.log("Market: current bid = " + latestBestBid);

		// Both limits are rounded back onto the contract's tick grid after the offset.
		double minPrice = PriceTicks.roundToTick(contract, PriceTicks.subtractTicks(contract, latestBestBid, minBidOffsetTicks));
		double maxPrice = PriceTicks.roundToTick(contract, PriceTicks.addTicks(contract, latestBestBid, maxBidOffsetTicks));
		
		AutoBestBidOrder desc = createDescriptor(account, qty, contract, snapshot.getBid(), minPrice, maxPrice, ticksAboveBestBid);
		if (desc == null) {
			return;
		}
		
		// create order contingency
		OrderContingency id = createContingency(account, desc, controller, logger);
		if (id == null) {
			return;
		}
		
		// wait until updated
		pause();
		pause();

		CVSOrder firstOrder = waitForFirstOrder(id, controller, logger);
		if (firstOrder == null) {
			return;
		}

		double orderPrice = firstOrder.getPrice();
		logger.log("Order placed at: " + orderPrice);
		
		// The order passes when compareValues reports it equal to the bid plus one tick.
		double expectedPrice = PriceTicks.addTicks(contract, latestBestBid, ticksAboveBestBid);
		if (contract.compareValues(orderPrice, expectedPrice) == 0) {
			logger.log("Verify: Order placed at BID + 1 tick: TRUE");
		} else {
			logger.log("Verify: Order placed at BID + 1 tick: FALSE");
			return;
		}

		// Entry 5, exit 5 and filled 0 (the second argument is always 0) confirm nothing has
		// filled yet.
		if (!verifyEntryAndExitPlaced(id, entryQty, 0, exitQty, filledQty, controller, logger)) {
			return;
		}

		logger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " start moving:");
		logger.indentIn();
		{
			// 1 + 2 = 3 ticks, enough to move the bid past the order's one-tick lead.
			int moveTicks = ticksAboveBestBid + moveBidTicks;
			pricesController.adjustBid(moveTicks);

			pause();
			pause();

			double currentBid = pricesController.createSnapshot().getBid();
			logger.log("Bid moved in " + moveTicks + " ticks. bid = " + currentBid + ". Order replaced - create new best bid.");
		}
		logger.indentOut();
		logger.log("Market: bid = " + pricesController.createSnapshot().getBid() + " stop moving.");

		pause();
		pause();

		// The bid is read again after the pauses, so the check uses the settled bid.
		double movedBid = pricesController.createSnapshot().getBid();
		// The order is re-fetched because the one placed after the move is the one that gets
		// filled later.
		CVSOrder movedOrder = waitForFirstOrder(id, controller, logger);
		if (movedOrder == null) {
			return;
		}
		double newPrice = movedOrder.getPrice();
		logger.log("Order placed at: " + newPrice);

		expectedPrice = PriceTicks.addTicks(contract, movedBid, ticksAboveBestBid);
		if (contract.compareValues(newPrice, expectedPrice) == 0) {
			logger.log("Verify: Order placed at BID + 1 tick: TRUE");
		} else {
			logger.log("Verify: Order placed at BID + 1 tick: FALSE");
			return;
		}
		
		if (! verifyEntryAndExitPlaced(id, entryQty, 0, exitQty, filledQty, controller, logger)) {
			return;
		}
		
		// The disconnect happens only after the moved order's price and quantities have passed
		// their checks.
		if (! disconnect(controller, logger)) {
			return;
		}
		
		pause();
		
		// The fill of the full qty of 5 goes to the order found after the move while the
		// connection is down.
		CVSOrder fill = fillOrder(movedOrder, qty, controller, logger);
		if (fill == null) {
			// A failed fill still reconnects before returning, so this branch does not leave the
			// connection down.
			reconnect(controller, logger);
			return;
		}

		if (! reconnect(controller, logger)) {
			return;
		}

		pause();
		
		// The second argument stays 0; 0 entry, 0 exit and 5 filled are expected once the fill has
		// been seen.
		if (!verifyEntryAndExitPlaced(id, finalEntryQty, 0, finalExitQty, finalFilledQty, controller, logger)) {
			return;
		}

		// A complete fill must also move the contingency to COMPLETE_FILLED.
		OrderState2 expectedStatus = OrderState2.COMPLETE_FILLED;
		if (!verifyStatus(id, expectedStatus, controller, logger)) {
			return;
		}
		
		succeed("passed");

		pause();
		// cancelAll is reached only after success; early returns skip it.
		pricesController.cancelAll();
		pause();
		pause();
	}

}
