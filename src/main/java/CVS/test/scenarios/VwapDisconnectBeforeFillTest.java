/*
 * Runs scenario E, a VWAP buy of 20 that starts 5 seconds out. It disconnects the account 2
 * seconds later and stays disconnected for 130 seconds. It then reconnects and passes only if the
 * contingency's status is DELETED. Chunk sizes are read from the linked orders and must total 20
 * before the timed steps begin; no fill quantities are checked.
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

public class VwapDisconnectBeforeFillTest extends VwapStrategy {

	public VwapDisconnectBeforeFillTest() {
		super("E - Create VWAP, disconnect before first scheduled order, reconnect after last scheduled order");
		appendLog("Placed new VWAP: Buy 20 in 3 chunks determined in real-time at place");
		appendLog("Verify: Buy 20 unplaced, divided in chunks");
		appendLog("Wait: 2 seconds");
		appendLog("Disconnect");
		appendLog("Wait: 130 seconds");
		appendLog("Reconnect");
		appendLog("Verify: Exit 20 filled");
		appendLog("Verify: DELETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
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
		// secondary settings
		final int preconditionalWait = 2; // 2 seconds
		final int postconditionalWait = 130; // 130 seconds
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
		// Tickets come back only through the listener's onFinish, so five pauses come before the
		// current state is read into the order.
		generator.generate(volumeWeightedOrder);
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
		// An absent or empty chunk list ends the run. This also keeps the buffer non-empty for the
		// substring that drops its trailing ", ".
		if (orderList == null || (orderList != null && orderList.size() == 0)) {
			return;
		}
		final int chunkCount = orderList.size();
		final int[] qty = new int[chunkCount];
		int placedQty = 0;
		final StringBuffer sb = new StringBuffer();
		// Sums each linked order's quantity and lists the quantities for the log.
		for (int i = 0; i < chunkCount; i++) {
			qty[i] = ((CVSOrder) orderList.get(i)).getTotalQty();
			placedQty += qty[i];
			sb.append(qty[i] + ", ");
		}
		logger.log("VWAP was placed in chunks of: " + sb.substring(0, sb.length() - 2));
		// A total other than 20 ends the run before any disconnect.
		if (placedQty != totalQuantity) {
			return;
		}
		// verify
		waitSeconds(preconditionalWait, controller, logger);
		if (!disconnectAccount(controller, logger)) {
			return;
		}
		// The 130 s offline period outlasts activationDelay plus duration (5 + 120 = 125 s), so
		// the whole schedule's span passes while disconnected.
		waitSeconds(postconditionalWait, controller, logger);
		pause();
		if (!reconnectAll(controller, logger)) {
			return;
		}
		// Passes only when the contingency is DELETED after reconnect; either outcome removes the
		// listener.
		if (!verifyStatus(oc, OrderState2.DELETED, controller, logger)) {
			generator.removeListener(getListener());
			return;
		}
		succeed("passed");
		generator.removeListener(getListener());
	}

}
