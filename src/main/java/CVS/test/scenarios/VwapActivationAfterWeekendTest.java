/*
 * Runs scenario B. It builds a VWAP buy of 20 on the primary contract that activates one week out,
 * generates its tickets and submits it as a contingency. The test passes only if the contingency
 * comes back without an id. Any precondition or creation step that yields null ends the run early,
 * before succeed is reached.
 */
package CVS.test.scenarios;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.VwapTicketsGenerator;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;

public class VwapActivationAfterWeekendTest extends VwapStrategy {

	public VwapActivationAfterWeekendTest() {
		super("B - Create VWAP with the activation time set after the weekend logout");
		appendLog("Placed new VWAP: Buy 20 in 3 chunks determined in real-time at place, 7 days from now");
		appendLog("Verify: NOT PLACED");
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
		// 86400 seconds per day times 7 gives 604800 seconds. createVwapOrder multiplies this by
		// 1000 to get 604800000 ms, which still fits in an int.
		final int activationDelay = 86400 * 7; // 1 week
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
		for (int i = 1; i <= 5; i++) {
			pause();
		}
		// The generated tickets reach this test only through the listener's onFinish, so the
		// pauses come before they are read back into the order.
		volumeWeightedOrder.setOrderList(getCurrentState());
		// arrange ok
		// act
		OrderContingency oc = createContingency(account, d, controller, logger);
		if (oc == null) {
			return;
		}
		// act ok
		// verify
		logger.log("Verify Status: " + "NOT PLACED");
		// A non-null id counts as placed, so the test returns without succeeding.
		if (oc.getContingencyId() != null) {
			return;
		}
		succeed("passed");
	}

}
