/*
 * Moves contingencies across an order cancel-replace. cancelContingencies finds the old order and
 * removes, through ContingenciesManager, each contingency on its account and instrument that names
 * it as the entry order. scheduleContingency queues a ContingencyEntry for the replacement, and a
 * timer task started in the constructor runs processPending every 100 ms; once the new order is
 * working or filled the descriptor is wrapped around it and added, while a rejected new order
 * drops the entry. Cancelling, scheduling and processing each catch and report their own errors
 * instead of throwing.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderFactory;
import CVS.order.algo.AbstractOrder;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import app.order.text.OrderStatusHelper;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

class ContingencyManager extends LifecycleObject {
	private OrdersManager orderStore;
	private ContingenciesManager orderListener;
	private ContingencyTimerTask timerTask;
	/**
	 * Queue of ContingencyEntry items whose replacement order is not yet confirmed live.
	 */
	private ObjectList pending;

	public ContingencyManager(OrdersManager orderStore,
			ContingenciesManager orderListener) {
		this.orderStore = orderStore;
		this.orderListener = orderListener;
		this.pending = new ObjectList(1);
		this.timerTask = new ContingencyTimerTask(this);
		// Uses the same timer group name as ContingencyAttacher; first run after 100 ms, then
		// every 100 ms.
		TimerRegistry.getInstance().getGroup("OE - Contingency")
				.attachRepeating(this.timerTask, 100L, 100L);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		// The timer is cancelled before the references are nulled; afterwards new-order lookups
		// return null and attaches return early.
		this.timerTask.cancelSafely();
		this.pending.release();
		this.orderStore = null;
		this.orderListener = null;
		super.release();
	}

	public void cancelContingencies(ReplaceOrderInfo replaceInfo) {
		try {
			// Without the old order nothing can be matched, so the request is only logged.
			CVSOrder order = fetchOldOrder(replaceInfo);
			if (order == null) {
				logCancel("Contingency - attaching - old order not found", replaceInfo,
						null);
				return;
			}
			ObjectList contingencies = findContingencies(order);
			// An empty result, also returned when extraction fails, skips the loop but the list is
			// still released.
			if (contingencies != null) {
				for (int i = 0; i < contingencies.size(); i++) {
					OrderContingency contingency = (OrderContingency) contingencies
							.get(i);

					logCancel("Contingency - attaching - cancel", replaceInfo,
							contingency.getOrderInfo());
					// A failure on one contingency jumps to the catch, so later ones in the list
					// are not removed and the list is not released.
					this.orderListener.removeContingency(contingency,
							"Order CXLR");
				}
				contingencies.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - CXLR - cancel the contingencies");
		}
	}

	public void scheduleContingency(OrderReplacedInfo replacedInfo, AbstractOrder descriptor) {
		try {
			ContingencyEntry cayEntry = new ContingencyEntry(this);
			cayEntry.ticket = replacedInfo;
			cayEntry.descriptor = descriptor;
			// Whether the entry attaches is decided later by processPending from the new order's
			// status.
			this.pending.add(cayEntry);
			// Logging fetches the new order for display, which prints null if that order is not
			// known yet.
			logAttach("Contingency - attaching - update", replacedInfo, descriptor);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - CXLR - schedule the contingency");
		}
	}

	// contingencies of the account and instrument whose entry order is the given one
	private ObjectList findContingencies(CVSOrder order) {
		ObjectList out = new ObjectList(1);
		try {
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			AccountDescription adt = api.getAccountForRef(order.getAccount());
			Contract instr = order.getContract();
			// Candidates are all orders listed for the same account and instrument; each is cast
			// to OrderContingency and kept only when it reports the given order as its entry leg.
			ObjectListView ol = api.getOrdersForInstrument(adt, adt.getDescriptor().getOrder(),instr);
			if  (ol != null) {
				for (int i = 0; i < ol.size(); i++) {
					OrderContingency ctgc = (OrderContingency) ol.get(i);
					if (ctgc.orderRelation(order) == ContingencyRole.ENTRY)
						out.add(ctgc);
				}
			}
		} catch (Throwable t) {
			// On error the contingencies found so far are still returned, so callers can receive a
			// partial list.
			ErrorReporter.report(t, getClass(),
					"OE - CXLR - extract contingencies");
		}
		return out;
	}

	// attaches pending contingencies once their order is working or filled, drops them if rejected
	final void processPending() {
		try {
			ObjectList remove = null;
			ObjectList attach = null;
			for (int i = 0; i < this.pending.size(); i++) {
				ContingencyEntry cayEntry = (ContingencyEntry) this.pending
						.get(i);
				// Looked up by the new order id from the replace result; null while unknown, so
				// the entry waits for a later tick.
				CVSOrder order = fetchNewOrder(cayEntry.ticket);
				if (order == null)
					continue;
				// A pending order, or one whose status is neither working, filled nor rejected,
				// leaves the entry queued.
				if (OrderStatusHelper.isPending(order)) {
					continue;
				}
				if (OrderStatusHelper.isWorking(order)
						|| OrderStatusHelper.isFilled(order)) {
					// Matches go to side lists during the index scan, since removing them in place
					// would skip the following entry.
					attach = proveRemove(attach, i, cayEntry);
				} else {
					if ((!OrderStatusHelper.isRejected(order)))
						continue;
					remove = proveRemove(remove, i, cayEntry);
				}
			}
			// Both lists leave the queue before attaching starts, so a failed attach is not
			// retried.
			synchronized (this.pending) {
				if (remove != null) {
					for (int i = remove.size() - 1; i >= 0; i--) {
						ContingencyEntry cayEntry = (ContingencyEntry) remove
								.get(i);
						this.pending.removeIdentity(cayEntry);
					}
				}
				if (attach != null) {
					for (int i = attach.size() - 1; i >= 0; i--) {
						ContingencyEntry cayEntry = (ContingencyEntry) attach
								.get(i);
						this.pending.removeIdentity(cayEntry);
					}
				}
			}
			// Attach runs outside the synchronized block, in the order entries were queued.
			if (attach != null) {
				for (int i = 0; i < attach.size(); i++) {
					ContingencyEntry cayEntry = (ContingencyEntry) attach
							.get(i);
					attachToNewOrder(cayEntry.ticket, cayEntry.descriptor);
				}

			}
			if (remove != null)
				remove.release();
			if (attach != null)
				attach.release();
		} catch (Throwable t) {
			// Reported and swallowed so no error escapes the timer callback.
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - verify");
		}
	}

	private CVSOrder fetchNewOrder(OrderReplacedInfo replacedInfo) {
		CVSOrder ret = null;
		try {
			OrdersManager manager = this.orderStore;
			if (manager != null)
				ret = manager.findOrder(replacedInfo.getAccountDescriptor()
						.getDescriptor(), replacedInfo.getNewOrderIdStr());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - fetch new order");
		}
		return ret;
	}

	private CVSOrder fetchOldOrder(ReplaceOrderInfo replaceInfo) {
		CVSOrder ret = null;
		try {
			OrdersManager manager = this.orderStore;
			if (manager != null)
				ret = manager.findOrder(
						replaceInfo.getAccount().getDescriptor(),
						replaceInfo.getOriginalOrderText());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - fetch old order");
		}
		return ret;
	}

	private OrderContingency createContingency(AbstractOrder descriptor,
			CVSOrder order) {
		OrderContingency out = null;
		try {
			// A null wrap result means nothing is attached, and attachToNewOrder logs that the
			// contingency was not created.
			out = OrderFactory.wrap(descriptor.getOrderType(), order);
			if (out != null)
				out.applyEdit(descriptor);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - create");
		}
		return out;
	}

	private void attachToNewOrder(OrderReplacedInfo replacedInfo,
			AbstractOrder descriptor) {
		try {
			// Copied to a local before the null check, so a release between check and use cannot
			// null it.
			ContingenciesManager lsnrCopy = this.orderListener;
			if (lsnrCopy == null)
				return;
			CVSOrder order = fetchNewOrder(replacedInfo);
			if (order == null) {
				logAttach("Contingency - attaching - order not found", replacedInfo,
						descriptor);
				return;
			}
			OrderContingency contingency = createContingency(descriptor, order);
			if (contingency == null) {
				logAttach("Contingency - attaching - contingency not created",
						replacedInfo, descriptor);
				return;
			}

			logAttach("Contingency - attaching - perform", replacedInfo, descriptor);
			lsnrCopy.addContingency(contingency, "attached to new order");
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - attach");
		}
	}

	private void logAttach(String msg, OrderReplacedInfo replacedInfo,
			AbstractOrder descriptor) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			sb.append(msg);
			sb.append(":");
			sb.append("\n");
			sb.append("- account    [");
			sb.append(replacedInfo.getAccountDescriptor());
			sb.append("]");
			sb.append("\n");
			sb.append("- ticket     [");
			sb.append(replacedInfo.getNewOrderTicket());
			sb.append("]");
			sb.append("\n");
			sb.append("- order      [");
			sb.append(fetchNewOrder(replacedInfo));
			// With no descriptor the single bracket below closes the order line; with one, the
			// order bracket closes here and the one below closes the descriptor.
			if (descriptor != null) {
				sb.append("]");
				sb.append("\n");
				sb.append("- descriptor [");
				sb.append(descriptor);
			}
			sb.append("]");
			LogManager2.getInstance().getLog(LogCategory.OE)
					.log("order_entry", sb.toString());
			ConsoleLogger.println(sb.toString());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - log");
		}
		StringBuilderPool.recycle(sb);
	}

	private void logCancel(String msg, ReplaceOrderInfo replaceInfo,
			AbstractOrder descriptor) {
		StringBuilder sb = StringBuilderPool.borrow();
		try {
			sb.append(msg);
			sb.append(":");
			sb.append("\n");
			sb.append("- account    [");
			// The ticket line shows the request's new order while the order line shows the
			// looked-up old order.
			sb.append(replaceInfo.getAccount());
			sb.append("]");
			sb.append("\n");
			sb.append("- ticket     [");
			sb.append(replaceInfo.getNewOrder());
			sb.append("]");
			sb.append("\n");
			sb.append("- order      [");
			sb.append(fetchOldOrder(replaceInfo));
			// Null is passed when the old order was not found, which leaves the descriptor line
			// out.
			if (descriptor != null) {
				sb.append("]");
				sb.append("\n");
				sb.append("- descriptor [");
				sb.append(descriptor);
			}
			sb.append("]");
			LogManager2.getInstance().getLog(LogCategory.OE)
					.log("order_entry", sb.toString());
			ConsoleLogger.println(sb.toString());
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"OE - contingencies attacher - log");
		}
		// Returned to the pool after any failure too, since the catch swallows everything.
		StringBuilderPool.recycle(sb);
	}

	private ObjectList proveRemove(ObjectList out, int i,
			ContingencyEntry cayEntry) {
		if (out == null)
			out = new ObjectList(this.pending.size() - i);
		out.add(cayEntry);
		return out;
	}
}
