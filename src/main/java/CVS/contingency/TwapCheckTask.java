package CVS.contingency;

import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.TradingSession;
import CVS.collections.ObjectList;
import CVS.contract.TimeOffsets;
import CVS.quotes.ServiceLocator;
import CVS.order.ConnectionState;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Internal tasks of the TWAP contingency.
 */
class TwapCheckTask extends ScheduledTask {

	/** Strategy whose tasks are checked. */
	final TwapStrategy owner;

	/** Task for checking TWAP contingency.
	 *
	 * Checks two things <br>
	 * - the TWAP tasks in stand by should be executed when the OE bridge is connected <br>
	 *
	 * - if no tasks are running, the order should be stopped
	 */
	TwapCheckTask(TwapStrategy twapContingency) {
		super();
		Objects.requireNonNull(twapContingency);
		this.owner = twapContingency;
	}

	@Override
	public void execute() {

		// Cancel this task if the owner TwapStrategy is released.
		if (owner.isReleased2()) {
			this.cancel();
			return;
		}

		// While unregistered the check task stays scheduled but does nothing.
		if (!owner.isRegistered()) return;

		try {

			// Are we connected?
			if (ServiceLocator.getInstance().isEnabled() && owner.getOrder()!=null) {
				// =================================================
				// Frist case: CHECK QUANTITY OR STOP OF THE STRATEGY
				// =================================================

				// Check if the timeout was reached.
				// Do not modify time outs here!
				long currentTime = System.currentTimeMillis();


				// The stop timestamp is shifted by the contract offset and then compared with
				// wall-clock time.
				long timeoutTime = TimeOffsets.applyContractOffset((Long) owner.getAttribute(OrderParameter.STOP_TIMESTAMP), owner.getOrder());

				if (currentTime > timeoutTime) {
					owner.cancelTasks();
					owner.setStatus(OrderState2.DELETED,"timeout - TWAP-CheckTasks");
					return;
				}



				// =================================================
				// Second case: CHECK STAND BY EXECUTION OF THE ORDERS
				// =================================================
				// management for isConnected() -> true
				if (owner.standByTasks.size()>0 && owner.loginInfo!=null) {

					TradingSession book = OrderEntryAPI.getInstance().getBookState(owner.loginInfo);
					if (book != null && book.getConnectionState() == ConnectionState.CONNECTED && OrderEntryAPI.getInstance().getAccountForRef(owner.getAccount()) != null)
					{

						// The stand-by list is copied first, because execute may add a fresh
						// stand-by task when still disconnected, and entries are removed during
						// the loop.
						ObjectList standBy = new ObjectList(owner.standByTasks.size());
						standBy.addAll(owner.standByTasks.getView());

						for (PlaceOrderTask t : (Iterable<PlaceOrderTask>) standBy) {
							ContingencyLog.logEvent(owner,"executing stand by task " + t.toString());
							// Stand-by tasks run synchronously on the check task's thread, not on
							// the TWAP executor.
							t.execute();
							// Only this exact instance is removed, so a fresh copy parked by the
							// run above stays queued.
							owner.standByTasks.removeIdentity(t);
						}

					}
				}

			}

			// =================================================
			// Third case: TERMINATE ORDER SYNTHETIC
			// =================================================

			boolean standBy = true;

			// The strategy is considered finished when every pending task is in stand-by state
			// (cancelled, run or parked); an empty list also counts.
			if (owner.pendingTasks.size()>0) {
				synchronized (owner.lock) {
					for (PlaceOrderTask task : (Iterable<PlaceOrderTask>)owner.pendingTasks) {
						standBy = standBy && task.standBy;
						if (!standBy) break;
					}
				}
			}

			// Parked tasks still waiting for a connection keep the strategy alive.
			if (standBy && (owner.getStatus() == OrderState2.NEW) && (owner.standByTasks.size()==0)) {
				owner.setStatus(OrderState2.DELETED,"TWAP - finished all tasks");
			}

		} catch (Throwable tx) {
			ErrorReporter.report(tx, getClass(), "TWAP - CheckTasks exception");
		}
	}
} // class TwapCheckTask
