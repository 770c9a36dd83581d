/*
 * Turns a volume-weighted order into market child orders. computeTickets runs a VwapSplitter over
 * the order's start, stop, delay and quantity. It converts each slice with a positive count into a
 * day order, valid until the slice time shifted by a server offset. generate hands the same kind
 * of work to a BundleContract job run through SwingUtils.runLargeOperationNamed. notifyBegin and
 * notifyFinish pass events to registered listeners. Failures are not thrown; they are written into
 * the VwapResult as a localized error.
 */
package CVS.contingency;

import CVS.order.algo.VolumeWeightedOrder;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * this class generates a volume-weighted order's 'slices' in a separate thread <br>
 * at the end, it notifies listeners of success with Result objects <br>
 * the method 'generate' is the one which must be called for starting the process if you want it to be run in the
 * background as a thread; you may prefer to use computeTickets(VolumeWeightedOrder,VwapResult)
 */
public class VwapTicketsGenerator {
	/**
	 * Holds each listener at most once; addListener checks with indexOf, which compares with
	 * equals.
	 */
	private ArrayList listeners = new ArrayList(1);

	public void clearListeners() {
		listeners.clear();
	}

	public void addListener(VwapListener listener) {
		if (listeners.indexOf(listener) < 0)
			listeners.add(listener);
	}

	public void removeListener(VwapListener listener) {
		listeners.remove(listener);
	}

	final void notifyBegin() {
		// Listeners are called in registration order, and an exception from one is reported
		// without stopping the others.
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			VwapListener listener = (VwapListener) it.next();
			try {
				listener.onBegin();
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "VWAPTicketsGenerator->notify 'begin' to listener " + listener);
			}
		}
	}

	void notifyFinish(VwapResult result) {
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			VwapListener listener = (VwapListener) it.next();
			try {
				listener.onFinish(result);
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "VWAPTicketsGenerator->notify 'finish' to listener " + listener);
			}
		}
	}

	/**
	 * The result object is created here and passed to the job together with this generator; this
	 * method itself returns nothing.
	 */
	public void generate(VolumeWeightedOrder order) {
		VwapResult result = new VwapResult();
		BundleContract job = new BundleContract(this, order, result);
		SwingUtils.runLargeOperationNamed(job, "VWAPTicketsGenerator");
	}

	final void computeTickets(VolumeWeightedOrder order, VwapResult result) {
		try // *** the result reports an error if anything fails ***
		{
			int qty = order.getTotalQuantity();
			long start = order.getStartTimestamp();
			long end = order.getStopTimestamp();
			// Delay time is in milliseconds and becomes whole minutes, truncated: 300000 ms gives
			// a period of 5. A delay under 60000 ms gives 0, and condensing then divides by zero,
			// which the splitter reports as FAILURE_EXCEPTION.
			int period = (int) ((order.getDelayTime() / 1000L) / 60L);
			Contract contract = order.getContract();
			Side side = order.getBuySell();
			Security security = (Security) order.getAccount();
			boolean isRate = ContractFactory.getInstance().isRate(contract);
			// Rate quantities are scaled down and multiplied by 10 to the power of the quantity
			// decimals so the splitter works on whole units. With 2 decimals, a scaled quantity of
			// 1.5 becomes 150.
			if (isRate) {
				qty = (int) Math.round(OrderEntryUtilities.scaleDownQuantity(contract, qty)
						* Math.pow(10, OrderEntryUtilities.getQuantityDecimals(contract)));
			}
			VwapSplitter calc = new VwapSplitter(contract, start, end, period, qty);
			ObjectListView bars = calc.computeSlices();
			ExpiringContract status = calc.getStatus();
			if (status == ExpiringContract.SUCCESS) {
				result.success = true;
				ArrayList tickets = new ArrayList(bars.size());
				// Offset from slice times to valid-until times: the server offset minus the
				// contract's cached time.
				long offset = CalendarClock.getServerOffset() - contract.getCachedTime();
				double mktPriceTotal = 0.0;
				double divisor = Math.pow(10, OrderEntryUtilities.getQuantityDecimals(contract));
				for (Iterator it = bars.iterator(); it.hasNext();) {
					VwapBar bar = (VwapBar) it.next();
					int l_qty = bar.getCount();
					// Reverses the scaling above, dividing by the same power of ten before
					// scaleUpQuantity, so 150 goes back to 1.5.
					if (isRate) {
						l_qty = OrderEntryUtilities.scaleUpQuantity(contract, l_qty / divisor);
					}
					// Volume sums the price of every slice, including slices that get no ticket.
					mktPriceTotal += bar.getPrice();
					// Slices with a zero count are skipped, so there can be fewer tickets than
					// slices.
					if (l_qty > 0) {
						long time = bar.getTime();
						MultiLegOrder ticket = new MultiLegOrder(1);
						ticket.setCurrentLegInstrument(side);
						ticket.setPricing(security);
						ticket.setCurrentLegQuantity(l_qty);
						ticket.setCurrentLegSecurity(contract);
						ticket.setRouting(OrderType.MKT);
						ticket.setTimeInForce(TimeInForce.DAY);
						ticket.setValidUntil(time + offset);
						tickets.add(ticket);
					}
				}
				result.tickets = tickets;
				result.volume = mktPriceTotal;
			} else {
				result.success = false;
				// Any other status, including FAILURE_EXCEPTION, falls back to the generic VWAP
				// error message.
				String defaultProblem = Messages.getMessage("OrderEntry", "id_vwap_error");
				String error = defaultProblem;
				if (status == ExpiringContract.FAILURE_NO_CONTRACT) {
					error = Messages.getMessage("OrderEntry", "id_contract_missing");
				} else if (status == ExpiringContract.FAILURE_INVALID_PERIOD) {
					error = Messages.getMessage("OrderEntry", "id_invalid_time_period");
				} else if (status == ExpiringContract.FAILURE_NO_CHARTS) {
					error = Messages.getMessage("Charts", "id_no_historical_data");
				}
				result.error = error;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "VWAPTicketsGenerator.compute()");
			// On exception, success is cleared and tickets are dropped even if they had already
			// been set.
			if (result != null) {
				result.success = false;
				result.error = Messages.getMessage("OrderEntry", "id_vwap_error");
				result.tickets = null;
			}
		}
	}
}
