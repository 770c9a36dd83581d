/*
 * Base class for the VWAP scenarios. It builds the VolumeWeightedOrder from seconds-based settings
 * and provides a one-second countdown wait. It also holds the single listener whose onFinish
 * writes currentState, which subclasses read through getCurrentState.
 */
package CVS.test.scenarios;

import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.order.Side;
import CVS.contingency.VwapResult;
import CVS.contingency.TimeSelectionType;
import CVS.order.algo.AccountOrder;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import app.trading.contingency.SimpleContingencyTest;
import CVS.util.ErrorReporter;

public class VwapStrategy extends SimpleContingencyTest {

	VwapResult currentState;
	private VwapListener listener = new VwapListener(this);

	public VwapStrategy(String name) {
		super("VWAP", name);
	}

	/**
	 * Converts seconds to milliseconds for the start, duration and delay. Any Throwable from the
	 * setters or recalculate is reported, and the order is still returned, never null.
	 * activationDelay * 1000 uses int arithmetic, so delays above 2147483 s overflow.
	 */
	protected VolumeWeightedOrder createVwapOrder(AccountDescription account, Side side, Contract contract, int quantity,
			int activationDelay, int duration, int interval) {
		VolumeWeightedOrder order = new VolumeWeightedOrder();
		try {
			((AccountOrder) order).setAccount(account.getDescriptor());
			order.setBuySell(side);
			order.setContract(contract);
			order.setTotalQuantity(quantity);
			order.setStartTimestamp(TimeOffsets.removeContractOffset(
					System.currentTimeMillis() + (activationDelay * 1000), contract));
			order.setDuration(duration * 1000);
			order.setDelayTime((long) (interval * 1000));
			order.setTimeSelectionType(TimeSelectionType.DURATION_TIME);
			order.recalculate();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CONT - create VWAP descriptor");
		}
		return order;
	}

	/**
	 * Sleeps one second per remaining second and logs each one. An interrupt is reported and the
	 * countdown continues. A zero or negative total skips the loop.
	 */
	protected void waitSeconds(int total, ContingencyController controller, TestLogger logger) {
		logger.log("Waiting: " + total + " seconds");
		logger.indentIn();
		for (int i = total; i > 0; i--) {
			logger.log("Remaining: " + i + " seconds");
			try {
				Thread.sleep(1000);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "CONT - wait to activate");
			}
		}
		logger.indentOut();
		logger.log("Waiting: done");
	}

	VwapListener getListener() {
		return listener;
	}

	VwapResult getCurrentState() {
		return currentState;
	}
}
