/*
 * Scheduled task that places one child order of a volume-weighted algo through the owner's
 * contingency order placer. Before placing, it checks that the algo is still running, active, new,
 * within its time limit, not yet fully placed and has an account. Most failed checks cancel the
 * owner's standby tasks and move its status to deleted or completed. A disconnected book instead
 * queues a fresh copy of the task on the owner's pending list. onExecution and onCanceled update
 * the owner's placed quantity and status from a placement outcome.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.contingency2.InsertMode;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.TradingSession;
import CVS.contract.TimeOffsets;
import CVS.r.order.MultiLegOrder;
import CVS.order.ConnectionState;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.StringBuilderPool;

import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * this class represents a scheduled task which is responsible for placing one VWAP order
 */
class PlaceOneOrderTask extends ScheduledTask {
	private MultiLegOrder order;
	private int level;
	/**
	 * Set true when the task is cancelled, parked for lack of connection, or finished by a
	 * callback. It is volatile because those paths may run on different threads.
	 */
	volatile boolean standBy = false;
	private String cachedDescription;
	final VwapAlgo owner;

	PlaceOneOrderTask(VwapAlgo owner, MultiLegOrder order, int level) {
		this.owner = Objects.requireNonNull(owner);
		this.order = order;
		this.level = level;
	}

	@Override
	public String toString() {
		// Built once and cached, with a new SimpleDateFormat on each build; the pooled builder is
		// handed back after use.
		if (cachedDescription == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
			StringBuilder builder = StringBuilderPool.borrow();
			builder.append("PlaceOneOrderTask level ").append(level).append(" ");
			builder.append(order).append(" ").append(sdf.format(order.getValidUntil()));
			cachedDescription = builder.toString();
			StringBuilderPool.recycle(builder);
		}
		return cachedDescription;
	}

	@Override
	public void cancelSafely() {
		super.cancelSafely();
		order = null;
		cachedDescription = null;
	}

	@Override
	public void cancel() {
		standBy = true;
		super.cancel();
	}

	@Override
	public void execute() {
		if (owner.isStopped()) {
			// *** woops, no point hanging around ***
			return;
		}
		if (!owner.isActive()) {
			owner.cancelStandbyTasks();
			return;
		}
		if (owner.getStatus() != OrderState2.NEW) {
			owner.cancelStandbyTasks();
			return;
		}
		if (owner.underlying != null) {
			TradingSession loginInfo = OrderEntryAPI.getInstance().getBookState(owner.underlying);
			if ((loginInfo == null) || (loginInfo.getState() != ConnectionState.CONNECTED)) {
				ContingencyLog.logEvent(owner, "liveOE is null or not connected for loginInfo " + owner.underlying
						+ "-> " + this + " -> standBy");
				standBy = true;
				// The copy keeps the same order and level so placement can be retried later from
				// the owner's pending list, while this instance stays on standby.
				owner.pendingTasks.add(new PlaceOneOrderTask(owner, order, level));
				return;
			}
		}
		long now = System.currentTimeMillis();
		// The stop timestamp is shifted by the contract's time offset, and the task gets a
		// 10-second grace period: a stop at 14:00:00 still allows runs until 14:00:10.
		long priceTimeout = TimeOffsets.applyContractOffset(((Long) owner.getAttribute(OrderParameter.STOP_TIMESTAMP))
				.longValue(), owner.getContract());
		if (now > priceTimeout + 10000L) {
			// ** whoa! we must be told to run in the past **
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "timeout");
			return;
		}
		// Once the placed quantity equals the owner's target quantity, nothing is left to place,
		// so the unplaced child orders are deleted and the algo completes.
		if (owner.placedQuantity.get() == owner.getQuantityKind()) {
			// ** no more quantity to place yet **
			owner.cancelStandbyTasks();
			owner.deleteUnplacedOrders();
			owner.setStatus(OrderState2.COMPLETED, "VWAP placedQty=" + owner.placedQuantity.get());
			return;
		}
		if (owner.getAccount() == null) {
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "VWAP - null account identifier");
			return;
		}
		ContingencyOrderPlacer checker = owner.contingencyChecker;
		// Without an order placer the task returns without changing the status or standBy.
		if (checker == null) {
			return;
		}
		AccountDescription account = owner.findPosition(owner.getAccount());
		// The listener is handed this task. The order is added with InsertMode.APPEND under a
		// level label such as "[3]".
		checker.placeOrder("[" + level + "]", account, order, "assureQuantityAndPrice", InsertMode.APPEND,
				new PlaceOneOrderListener(this));
	}

	/**
	 * Records a placement report. The reported order's total quantity is stored under its key and
	 * added to the placed total. For example, three reports of 100 against a target of 300
	 * complete the algo on the third. A null report or order skips the accounting but still
	 * refreshes the schedule, notifies and saves. Any exception deletes the algo.
	 */
	void onExecution(OrderPlacedInfo report) {
		try {
			if ((report != null) && (report.getOrder() != null)) {
				int qty = report.getOrder().getTotalQty();
				owner.orderQuantities.put(report.getOrder().getKey(), qty);
				owner.placedQuantity.addAndGet(qty);
				owner.childOrders.add(order);
			}
			owner.refreshSchedule();
			owner.notifyOrderChange();
			owner.save();
			if (owner.placedQuantity.get() == owner.getQuantityKind()) {
				// ** you're done! no more quantity to place **
				owner.cancelStandbyTasks();
				owner.deleteUnplacedOrders();
				owner.setStatus(OrderState2.COMPLETED, "VWAP placedQty=" + owner.placedQuantity.get());
				return;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "VWAP canceled due to exception at excecution.");
			ex.printStackTrace();

		}
		// Reached on both the normal path and the exception path, but skipped by the completion
		// return.
		standBy = true;
	}

	/**
	 * Placement was refused. The owner records the error, then the algo is deleted with the
	 * exception's detail in the status text.
	 */
	void onCanceled(ContingencyException exception) {
		try {
			owner.onError(exception);
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "VWAP canceled: " + exception.getDetail());
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "VWAP canceled due to exception at excecution.");
			ex.printStackTrace();
		}
		standBy = true;
	}

	/**
	 * The owner is stopped first so that any later execute returns at its stopped check. release
	 * runs on both the normal path and the failure path.
	 */
	final void cancelByUser() {
		try {
			owner.stop();
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "VWAP canceled: requested by user");
			owner.release();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
			owner.release();
			owner.cancelStandbyTasks();
			owner.setStatus(OrderState2.DELETED, "VWAP canceled due to exception at excecution.");
			ex.printStackTrace();
		}
		standBy = true;
	}

}
