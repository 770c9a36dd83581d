/*
 * Holds contingencies that wait for a newly placed order and attaches them once the server reports
 * that order live. scheduleContingency queues a PendingAttach pairing the placement result with
 * the descriptor; a timer task registered in the constructor calls processPending every 100 ms,
 * which looks each order up through OrdersManager and hands finished contingencies to
 * ContingenciesManager. release cancels the timer before nulling both manager references, after
 * which order lookups return null and attaches return early.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderFactory;
import CVS.order.algo.AbstractOrder;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

class ContingencyAttacher extends LifecycleObject {
	private OrdersManager orderStore;
	private ContingenciesManager listener;
	private ContingencyAttacherTimerTask timerTask;
	/**
	 * Queue of PendingAttach entries, filled by scheduleContingency and drained only by
	 * processPending.
	 */
	private ObjectList pending;

	public ContingencyAttacher(OrdersManager orderStore,
			ContingenciesManager listener) {
		this.orderStore = orderStore;
		this.listener = listener;
		this.pending = new ObjectList(1);
		this.timerTask = new ContingencyAttacherTimerTask(this);
		// First check 100 ms after construction, then every 100 ms until release cancels the task.
		TimerRegistry.getInstance().getGroup("OE - Contingency")
				.attachRepeating(this.timerTask, 100L, 100L);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		this.timerTask.cancelSafely();
		this.pending.release();
		this.orderStore = null;
		this.listener = null;
		super.release();
	}

	public void scheduleContingency(OrderPlacedInfo placedInfo, AbstractOrder descriptor) {
		PendingAttach cayEntry = new PendingAttach(this);
		cayEntry.ticket = placedInfo;
		cayEntry.descriptor = descriptor;
		this.pending.add(cayEntry);
		logAttach("Contingency - attaching - schedule", placedInfo, descriptor);
	}

	// attaches pending contingencies once their order is working or filled, drops them if rejected
	final void processPending() {
		try {
			ObjectList remove = null;
			ObjectList attach = null;
			for (int i = 0; i < this.pending.size(); i++) {
				PendingAttach cayEntry = (PendingAttach) this.pending.get(i);
				CVSOrder order = fetchOrder(cayEntry.ticket);
				// An order not yet known to OrdersManager, or with no manager after release, keeps
				// its entry queued for the next tick.
				if (order == null)
					continue;
				// Pending orders, and below any status that is neither working, filled nor
				// rejected, also stay queued and are checked again later.
				if (OrderStatusHelper.isPending(order)) {
					continue;
				}
				if (OrderStatusHelper.isWorking(order)
						|| OrderStatusHelper.isFilled(order)) {
					// Matches are collected into side lists rather than removed in place, because
					// removing inside this index loop would shift the list and skip the next
					// entry.
					attach = proveRemove(attach, i, cayEntry);
				} else {
					if ((!OrderStatusHelper.isRejected(order)))
						continue;
					remove = proveRemove(remove, i, cayEntry);
				}
			}
			// Every decided entry leaves the queue before any attach runs, so an entry is attached
			// at most once even if its attach fails.
			synchronized (this.pending) {
				if (remove != null) {
					for (int i = remove.size() - 1; i >= 0; i--) {
						PendingAttach cayEntry = (PendingAttach) remove.get(i);
						this.pending.removeIdentity(cayEntry);
					}
				}
				if (attach != null) {
					for (int i = attach.size() - 1; i >= 0; i--) {
						PendingAttach cayEntry = (PendingAttach) attach.get(i);
						this.pending.removeIdentity(cayEntry);
					}
				}
			}
			// Attaching runs outside the lock in queue order; each call looks the order up again
			// and logs why it stops if the order or contingency is missing.
			if (attach != null) {
				for (int i = 0; i < attach.size(); i++) {
					PendingAttach cayEntry = (PendingAttach) attach.get(i);
					attachToNewOrder(cayEntry.ticket, cayEntry.descriptor);
				}

			}
			if (remove != null)
				remove.release();
			if (attach != null)
				attach.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - verify");
		}
	}

	private CVSOrder fetchOrder(OrderPlacedInfo placedInfo) {
		CVSOrder ret = null;
		try {
			OrdersManager manager = this.orderStore;
			// Looked up by the account's descriptor and the order id string from the placement
			// result; null after release or on error.
			if (manager != null)
				ret = manager.findOrder(placedInfo.getAccountDescriptor()
						.getDescriptor(), placedInfo.getOrderIdStr());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - fetch");
		}
		return ret;
	}

	private OrderContingency createContingency(AbstractOrder descriptor,
			CVSOrder order) {
		OrderContingency out = null;
		try {
			// The descriptor's order type picks which contingency kind wraps the live order, and
			// applyEdit then applies the descriptor to it.
			out = OrderFactory.wrap(descriptor.getOrderType(), order);
			if (out != null)
				out.applyEdit(descriptor);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - create");
		}
		return out;
	}

	private void attachToNewOrder(OrderPlacedInfo placedInfo, AbstractOrder descriptor) {
		try {
			// The listener is read once into a local, so a release nulling the field between the
			// check and the call cannot cause a NullPointerException.
			ContingenciesManager lsnrCopy = this.listener;
			if (lsnrCopy == null)
				return;
			CVSOrder order = fetchOrder(placedInfo);
			if (order == null) {
				logAttach("Contingency - attaching - order not found", placedInfo,
						descriptor);
				return;
			}
			OrderContingency contingency = createContingency(descriptor, order);
			if (contingency == null) {
				logAttach("Contingency - attaching - contingency not created",
						placedInfo, descriptor);
				return;
			}

			logAttach("Contingency - attaching - perform", placedInfo, descriptor);
			lsnrCopy.addContingency(contingency, "attached to new order");
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - attach");
		}
	}

	private void logAttach(String msg, OrderPlacedInfo placedInfo,
			AbstractOrder descriptor) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			sb.append(msg);
			sb.append(":");
			sb.append("\n");
			sb.append("- account    [");
			sb.append(placedInfo.getAccountDescriptor());
			sb.append("]");
			sb.append("\n");
			sb.append("- ticket     [");
			sb.append(placedInfo.getTicket());
			sb.append("]");
			sb.append("\n");
			sb.append("- order      [");
			sb.append(placedInfo.getOrder());
			sb.append("]");
			sb.append("\n");
			sb.append("- descriptor [");
			sb.append(descriptor);
			sb.append("]");
			LogManager2.getInstance().getLog(LogCategory.OE)
					.log("order_entry", sb.toString());
			// The same text goes to the order-entry log and to the console.
			ConsoleLogger.println(sb.toString());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - log");
		}
		// The builder goes back to the pool even when building or logging threw, since the catch
		// swallows everything.
		StringBuilderPool.recycle(sb);
	}

	private ObjectList proveRemove(ObjectList out, int i,
			PendingAttach cayEntry) {
		if (out == null)
			out = new ObjectList(this.pending.size() - i);
		out.add(cayEntry);
		return out;
	}
}
