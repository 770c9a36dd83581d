/*
 * Runs scenario A, the baseline: a VWAP buy of 20 that starts 5 seconds out, with a 120 s duration
 * and a 60 s interval. It checks fills after the activation delay and again after each of two
 * intervals. It finally checks that the contingency is COMPLETED. Expected quantities come from
 * the chunk sizes the contingency actually linked. Any failed check removes the listener and
 * returns before succeed.
 */
package CVS.test.scenarios;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.VwapTicketsGenerator;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;

public class VwapStandardTest extends VwapStrategy {

	public VwapStandardTest() {
		super("A - Standard VWAP");
		appendLog("Placed new VWAP: Buy 20 in 3 chunks determined in real-time at place");
		appendLog("Verify: Buy 20 unplaced, divided in chunks");
		appendLog("Wait: 5 seconds");
		appendLog("Verify the unplaced/filled quantity");
		appendLog("Wait: 1 minute");
		appendLog("Verify the unplaced/filled quantity");
		appendLog("Wait: 1 minute");
		appendLog("Verify: Exit 20 filled");
		appendLog("Verify: COMPLETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// Falls back to this literal name when the registry has no primary contract.
		String primaryName = "ES1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) {
			primaryName = primary.getName();
		}
		// primary settings
		final Side side = Side.BUY;
		final int totalQuantity = 20;
		final int activationDelay = 5; // 5 seconds
		final int duration = 120; // 2 minutes
		final int interval = 60; // 1 minute
		// preconditions
		AccountDescription account = loadAccount(controller, logger);
		if (account == null) {
			return;
		}
		Contract contract = loadContract(primaryName, controller, logger);
		if (contract == null) {
			return;
		}
		if (loadRange(side, contract, controller, logger) == null) {
			return;
		}
		// preconditions ok
		// arrange
		VolumeWeightedOrder d = createVwapOrder(account, side, contract, totalQuantity, activationDelay, duration,
				interval);
		if (d == null) {
			return;
		}
		// arrange calculate presets
		VolumeWeightedOrder volumeWeightedOrder = d;
		VwapTicketsGenerator generator = new VwapTicketsGenerator();
		generator.addListener(getListener());
		generator.generate(volumeWeightedOrder);
		// Five pauses come before reading the result that the listener's onFinish stored.
		for (int i = 1; i <= 5; i++) {
			pause();
		}
		volumeWeightedOrder.setOrderList(getCurrentState());
		// arrange ok
		// act
		OrderContingency oc = createContingency(account, d, controller, logger);
		if (oc == null) {
			return;
		}
		// act ok
		ObjectListView orderList = oc.getLinkedOrders();
		// An absent or empty chunk list ends the run, which also keeps the logged substring from
		// running on an empty buffer.
		if (orderList == null || (orderList != null && orderList.size() == 0)) {
			return;
		}
		final int chunkCount = orderList.size();
		final int[] qty = new int[chunkCount];
		int placedQty = 0;
		final StringBuffer sb = new StringBuffer();
		// Sums each linked order's quantity and builds the comma list for the log.
		for (int i = 0; i < chunkCount; i++) {
			qty[i] = ((CVSOrder) orderList.get(i)).getTotalQty();
			placedQty += qty[i];
			sb.append(qty[i] + ", ");
		}
		logger.log("VWAP was placed in chunks of: " + sb.substring(0, sb.length() - 2));
		// The chunks must total 20 for the expected counts below to hold.
		if (placedQty != totalQuantity) {
			return;
		}
		// Example with chunks 5, 8, 7. The first check expects 5 filled and 15 unplaced. The
		// second expects 13 filled and 7 unplaced, and the last expects 20 filled and 0 unplaced,
		// with exit unplaced mirroring entry unplaced.
		final int chunk1Qty = qty[0];
		final int entryUnplacedQty1 = totalQuantity - chunk1Qty;
		final int exitUnplacedQty1 = entryUnplacedQty1;
		final int entryFilledQty2 = qty[1] + qty[0];
		final int entryUnplacedQty2 = entryUnplacedQty1 - qty[1];
		final int exitUnplacedQty2 = entryUnplacedQty2;
		final int entryFilledQty3 = totalQuantity, entryUnplacedQty3 = 0, exitUnplacedQty3 = 0;
		// verify
		waitSeconds(activationDelay, controller, logger);
		if (!verifyEntryAndExit(oc, exitUnplacedQty1, 0, chunk1Qty, 0, entryUnplacedQty1, controller, logger)) {
			generator.removeListener(getListener());
			return;
		}
		// One interval later, the first two chunks are expected to be filled.
		waitSeconds(interval, controller, logger);
		if (!verifyEntryAndExit(oc, exitUnplacedQty2, 0, entryFilledQty2, 0, entryUnplacedQty2, controller,
				logger)) {
			generator.removeListener(getListener());
			return;
		}
		// After the second interval, all 20 are expected filled with nothing unplaced.
		waitSeconds(interval, controller, logger);
		if (!verifyEntryAndExit(oc, exitUnplacedQty3, 0, entryFilledQty3, 0, entryUnplacedQty3, controller,
				logger)) {
			generator.removeListener(getListener());
			return;
		}
		if (!verifyStatus(oc, OrderState2.COMPLETED, controller, logger)) {
			generator.removeListener(getListener());
			return;
		}
		succeed("passed");
		generator.removeListener(getListener());
	}

}
