/*
 * A scheduled task that places one TWAP child order ticket at its level after re-checking the
 * owning strategy's registration, status, order-session connection, timeout, placed quantity and
 * account. If the session is not connected, it marks itself on stand-by and queues a copy of
 * itself in the strategy's standByTasks, which TwapCheckTask runs once connected. A placed order
 * adds its key and quantity to placedOrders, adds to placedQty and placedTickets, then the
 * strategy rebuilds its levels, notifies and saves. Most stop conditions cancel every task and set
 * the strategy to DELETED or COMPLETED.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.TradingSession;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.contract.TimeOffsets;
import CVS.r.order.MultiLegOrder;
import CVS.order.ConnectionState;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.StringBuilderPool;

import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * An OrderEntryTask places a TWAP child order if it was not already placed.
 */
class PlaceOrderTask extends ScheduledTask {

	final TwapStrategy strategy;

	private MultiLegOrder ticket;

	private int level;
	/**
	 * Becomes true when the task is canceled, deferred for lack of a connection, or has run
	 * without completing the strategy; TwapCheckTask deletes a NEW strategy once all pending tasks
	 * show true and no stand-by tasks remain.
	 */
	volatile boolean standBy = false;
	private String cachedDetails;
	private String cachedDescription;

	PlaceOrderTask(TwapStrategy twapContingency, MultiLegOrder ticket, int level) {
		super();
		Objects.requireNonNull(twapContingency);
		this.strategy = twapContingency;
		this.ticket = ticket;
		this.level = level;
	}

	@Override
	public String toString() {
		// Built once and cached; the date shown is the ticket's scheduled activation time.
		if (this.cachedDescription == null) {
			SimpleDateFormat lve = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");

			StringBuilder description = StringBuilderPool.borrow();
			description.append("PlaceOneOrderTask level ");

			description.append(level).append(" ");
			description.append(ticket).append(" ");
			description.append(lve.format(ticket.getValidUntil()));


			cachedDescription = description.toString();
			StringBuilderPool.recycle(description);
		}
		return this.cachedDescription;
	}

	/**
	 * The result is passed to strategy.placeOrder as the description of the order being placed.
	 */
	public String getDetails() {
		if (this.cachedDetails == null) {
			SimpleDateFormat lve = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");

			StringBuilder description = StringBuilderPool.borrow();
			description.append("PlaceOneOrderTask level ");

			description.append(level);
			description.append(" activeAt=").append(lve.format(ticket.getValidUntil()));
			cachedDetails = description.toString();
			StringBuilderPool.recycle(description);
		}
		return this.cachedDetails;
	}

	@Override
	public void cancelSafely() {
		super.cancelSafely();
		// Remove the possible references to our data...
		this.ticket = null;
		// Clear data:
		this.cachedDescription = null;
	}

	@Override
	public void cancel() {
		// Flagged before canceling, so the check task counts this task as no longer active.
		this.standBy = true;
		super.cancel();
	}

	/** Check all modifications to status, timeout and profit-targets with the strategy, before the order is really placed. */
	@Override
	public void execute() {

		if (strategy.isReleased2()) {
			return;
		}

		if (!strategy.isRegistered()) {
			strategy.cancelTasks();
			return;
		}

		if (strategy.getStatus() != OrderState2.NEW) {
			strategy.cancelTasks();
			return;
		}

		// Stand by management
		if (strategy.loginInfo!=null) {

			TradingSession book = OrderEntryAPI.getInstance().getBookState(strategy.loginInfo);
			// A missing session counts the same as a disconnected one.
			if ((book == null) ||  ( (book != null) && (book.getConnectionState() != ConnectionState.CONNECTED) )) {
				ContingencyLog.logEvent(
						strategy, "liveOE is null or not connected for loginInfo " + strategy.loginInfo + "-> " + this + " -> standBy"
				);
				standBy = true;
				// The copy keeps the same ticket and level; the check task executes it and removes
				// it by identity.
				strategy.standByTasks.add(new PlaceOrderTask(strategy,this.ticket,this.level));

				return;
			}
		}

		// Check if the timeout was reached
		long currentTime = System.currentTimeMillis();
		// The stop time is shifted by the contract's offset before comparing it with the wall
		// clock.
		long timeoutTime = TimeOffsets.applyContractOffset((Long) strategy.getAttribute(OrderParameter.STOP_TIMESTAMP), strategy.getOrder());

		if (currentTime > timeoutTime) {
			strategy.cancelTasks();
			strategy.setStatus(OrderState2.DELETED,"timeout");
			return;
		}

		// Prevent to placing orders, if the strategy already placed all of its children. This is a defensive check !
		if (strategy.placedQty.get() == strategy.getQuantityKind()) {
			strategy.cancelTasks();
			strategy.deleteUnplacedOrders();
			strategy.setStatus(OrderState2.COMPLETED,"TWAP placedQty=" + strategy.placedQty.get());
			return;
		}

		if (strategy.getAccount()==null) {
			strategy.cancelTasks();
			strategy.setStatus(OrderState2.DELETED, "TWAP - null account identifier");
			return;
		}

		// Really place an order
		// Note: Status is non-terminated at this point
		try {
			// If the result or its order is null, the counters stay unchanged, but levels are
			// still rebuilt and saved.
			OrderPlacedInfo oplaced = strategy.placeOrder(strategy.findPosition(strategy.getAccount()),this.ticket,this.getDetails());
			if ((oplaced != null) && (oplaced.getOrder() != null)) {
				int orderQty = oplaced.getOrder().getTotalQty();
				strategy.placedOrders.put(oplaced.getOrder().getKey(),orderQty);
				strategy.placedQty.addAndGet(orderQty);
				strategy.placedTickets.add(this.ticket);
			}

			// Prepare the next orders
			strategy.prepareLevels();
			strategy.notifyOrderChange();
			strategy.save();

		} catch (ContingencyException me) {
			strategy.onError(me);
			strategy.cancelTasks();
			strategy.setStatus(OrderState2.DELETED,"TWAP canceled: " + me.getDetail());
		} catch (Throwable tx) {
			ErrorReporter.report(tx, getClass());
			strategy.cancelTasks();
			strategy.setStatus(OrderState2.DELETED,"TWAP canceled due to exception at excecution.");
			tx.printStackTrace();
		}

		// Terminate if all quantity was ordered!
		if (strategy.placedQty.get() == strategy.getQuantityKind()) {
			strategy.cancelTasks();
			strategy.deleteUnplacedOrders();
			strategy.setStatus(OrderState2.COMPLETED,"TWAP placedQty=" + strategy.placedQty.get());
			return;
		}

		standBy = true;
	}


}
