package CVS.order.action;

import CVS.r.order.MessageView;
import CVS.r.api.SessionException;
import CVS.order.ConnectionState;
import CVS.order.ExecutionStatus;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Action that will mark fills as unreported.
 */
class MarkFillsAsUnreported extends OrderAction {

	/** The fills to mark. */
	private ObjectListView fills;

	/** The order event that was responsible for this action. */
	private OrderEvent eventSource;

	/**
	 * Create a new action that will mark one fill as unreported.
	 * 
	 * @param order The order to mark
	 * @param eventSource The order event responsible for that action
	 */
	public MarkFillsAsUnreported (FilledOrder order, OrderEvent eventSource) {
		super("MarkFillsAsUnreported");
		// A single fill is wrapped in a one-element list so both constructors go through
		// markUnreported.
		ObjectList list = new ObjectList(1);
		list.add(order);
		this.fills = list.getView();
		this.eventSource = eventSource;
	}

	/**
	 * Create a new action that will mark some fills as unreported.
	 * 
	 * @param fills The fills to mark as unreported
	 * @param eventSource The order event responsible for that action
	 */
	public MarkFillsAsUnreported (ObjectListView fills, OrderEvent eventSource) {
		super("MarkFillsAsUnreported");
		this.fills = fills;
		this.eventSource = eventSource;
	}

	// Object Overrides
	// /////////////////

	@Override
	public String toString () {
		StringBuffer ret = new StringBuffer();
		ret.append(getName());
		ret.append("[actionNr= ");
		ret.append(getActionId());
		ret.append("; ");
		ret.append("fills= ");
		ret.append(this.fills);
		ret.append("; ");
		ret.append("eventSource= ");
		ret.append(this.eventSource);
		ret.append("; ");
		ret.append("]");
		return ret.toString();
	}

	/**
	 * Send the 'mark as unreported' report-action message for each fill.
	 * 
	 * @return <code>Boolean.TRUE</code> if all fills were marked, else <code>Boolean.FALSE</code>.
	 */
	@Override
	public Object perform (ResultListener listener) {
		// A null fill list counts as failure.
		boolean success = false;

		if (this.fills != null) {
			success = markUnreported(this.fills);
		}

		if (listener != null) {
			listener.onResult(new ActionResult(this, success ? 1 : 2, 1.0f, null));
		}
		return Boolean.valueOf(success);
	}

	private boolean markUnreported (ObjectListView fills) {
		boolean ret = true;

		MessageView view = null;
		if (this.eventSource != null) {
			view = this.eventSource.getAccount();
		}

		// several fills are not marked while the event's account is not connected
		if (view != null && fills != null && fills.size() > 1 && !OrderUtils.checkEntireBookRestriction(view))
			return false;

		// The multi-fill check above already tolerates null, so this guard can come after it.
		if (fills == null)
			return false;

		// Fills are always looked up in the LIVE book, whatever the event's mode.
		Account bookForMode = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);

		for (int i = 0; i < fills.size(); i++) {

			// Reset for each fill so an error dialog names only the failing fill's account. It
			// stays null if the failure comes before the send.
			AccountDescription accountRef = null;

			try {
				// A non-OrderEntry element throws here. The catch below records it as a failure
				// and the loop goes on.
				OrderEntry orderEntry = (OrderEntry) fills.get(i);
				MessageView account = orderEntry.getContract();
				TradingSession session = (bookForMode != null ? bookForMode.getSession(account) : null);
				// A missing or disconnected session fails this fill, but the remaining fills are
				// still tried.
				if (session != null && (session.getState() == ConnectionState.CONNECTED)) {
					if (orderEntry instanceof FilledOrder) {
						// Fills already unreported, and entries that are not FilledOrder, are
						// skipped and do not affect the result.
						if (ExecutionStatus.UNREPORTED != ((FilledOrder) orderEntry).getStatus2()) {
							accountRef = orderEntry.getAccount();
							OrderEntry response = session.applyReport(orderEntry, ReportAction.MARK_AS_UNREPORTED, null);
							// Only a FilledOrder response counts as marked, so a null response is
							// a failure.
							boolean success = response instanceof FilledOrder;
							if (!success) {
								ret = false;
							}
						}
					}
				} else {
					ret = false;
				}
			} catch (Throwable t) {
				// Every error is reported, but only a SessionException also shows the
				// communication dialog.
				ErrorReporter.report(t, getClass());
				ret = false;
				if (t instanceof SessionException) {
					OrderEntryNotificator.getInstance().showCommunicationError((SessionException) t, accountRef,
							"mark fill as unreported");
				}
			}
		}
		// True only if no fill failed. An empty list returns true.
		return ret;
	}
}
