/*
 * Fans events from producers out to registered DispatcherListener objects kept in a primary and a
 * secondary list. Account-scoped events go to the primary list when the account is edit-blocked or
 * risk accounts are shown in the main combo, and to the secondary list when the account is a risk
 * account. One event can therefore reach both lists, one, or neither. Before a listener is called,
 * the TradingMode is reduced to a paper flag. Each listener call is timed, and slow calls are
 * logged through logSlowListener. A throwing listener is reported without stopping the rest.
 * Placement and replacement events first pass through OrderEntryNotificator.
 */
package CVS.events;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogCategory;
import CVS.util.LogDestination;
import CVS.util.StringBuilderPool;

import java.util.Date;

public class EventsDispatcher extends LifecycleObject implements EventSink {
    // listener calls taking longer than this many milliseconds are logged
    private static final long OE_LONG_LISTENER_THRESHOLD = 50L;

    /**
     * Primary listeners: they receive every non-routed event and account events that pass the
     * edit-blocked or main-combo check.
     */
    private ObjectList listeners = new ObjectList();
    /**
     * Secondary listeners, initial capacity two: they get risk-account events, connection status,
     * account-list changes and action start/end for non-account data.
     */
    private ObjectList secondaryListeners = new ObjectList(2);

    /**
     * One Date reused to stamp slow-listener log lines; it is mutated under its own lock.
     */
    protected Date lastTimestamp;

    /**
     * The timestamp must exist before any logSlowListener call, because that method synchronizes
     * on it.
     */
    public EventsDispatcher() {
	lastTimestamp = new Date();
    }

    @Override
    public void release() {
	// The isReleased2 guard makes a second release a no-op, so the lists are not released twice.
	if (isReleased2())
	    return;
	listeners.release();
	secondaryListeners.release();
	super.release();
    }

    public void addListener(DispatcherListener l) {
	// No duplicate check is made here, so a listener added twice is called twice per event.
	listeners.add(l);
    }

    public void addSecondaryListener(DispatcherListener l) {
	secondaryListeners.add(l);
    }

    public void removeListener(DispatcherListener l) {
	// Removal matches by reference, so an equal but different listener object is not removed.
	listeners.removeIdentity(l);
    }

    public void removeSecondaryListener(DispatcherListener l) {
	secondaryListeners.removeIdentity(l);
    }

    /**
     * Builds a line of the form "[time] EventsDispatcher->func->delay = N, listener = " plus the
     * listener's class name. It sends that line to both the local and the server log. For example,
     * func "orderUpdate" with delay 73 yields "...->orderUpdate->delay = 73, listener = " followed
     * by the class name.
     */
    protected void logSlowListener(String func, long delay, Object listener) {
	StringBuilder origMsg = StringBuilderPool.borrow();
	origMsg.append('[');
	// The lock keeps concurrent callers from interleaving setTime and the append of the shared
	// Date.
	synchronized (lastTimestamp) {
	    lastTimestamp.setTime(System.currentTimeMillis());
	    origMsg.append(lastTimestamp);
	}
	origMsg.append("] ");
	origMsg.append("EventsDispatcher");
	origMsg.append('-');
	origMsg.append('>');
	origMsg.append(func);
	origMsg.append('-');
	origMsg.append('>');
	origMsg.append("delay = ").append(delay).append(", listener = ").append(listener.getClass().getName());
	EventReporter.report(func, this.getClass(), origMsg.toString(), LogDestination.LOCAL, (byte) 3, (byte) 1, (byte) 0, LogCategory.OE);
	EventReporter.report(func, this.getClass(), origMsg.toString(), LogDestination.SERVER, (byte) 3, (byte) 1, (byte) 0, LogCategory.OE);
	// The builder goes back to the pool only after both reports have used its text; it must not be
	// touched afterwards.
	StringBuilderPool.recycle(origMsg);
    }

    // OrderEntry Listener Container events
    @Override
    public void fireOrderUpdated(AccountDescription acc, CVSOrder order, TradingMode tmode) {
	try {
	    // Example of the routing: a risk account that is not edit-blocked, with risk accounts
	    // hidden from the main combo, skips this branch and reaches only secondary listeners.
	    if (OrderEntryUtilities.isEditBlocked(acc) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchOrderUpdated(listeners, acc, order, tmode);
	    }
	    if (acc.isRisk()) {
		dispatchOrderUpdated(secondaryListeners, acc, order, tmode);
	    }
	} catch (Throwable e) {
	    // Any Throwable from the routing checks or dispatch is reported with the account and order
	    // and is not rethrown to the producer.
	    ErrorReporter.report(e, getClass(), "fire_orderUpdated exception for account " + acc + ", order " + order);
	}
    }

    private void dispatchOrderUpdated(ObjectList lstnrs, AccountDescription acc, CVSOrder order, TradingMode tmode) {
	// The flag is true only for PAPER; every other mode, and null, gives false.
	boolean paper = tmode == TradingMode.PAPER;
	// Group accounts never reach listeners through this path.
	if (AccountGroup2.isGroup(acc)) {
	    return;
	}
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    // Null slots in the list are skipped.
	    if (null != l) {
		try {
		    // Wall-clock milliseconds around the single listener call only.
		    long ltime = System.currentTimeMillis();
		    l.fireOrderUpdated(acc, order, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    // The comparison is strict: a 50 ms call is not logged, a 51 ms call is.
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("orderUpdate", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, TradingMode tmode) {
	try {
	    if (OrderEntryUtilities.isEditBlocked(acc) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchOrderAttribUpdated(listeners, acc, order, attr, tmode);
	    }
	    if (acc.isRisk()) {
		dispatchOrderAttribUpdated(secondaryListeners, acc, order, attr, tmode);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_orderUpdated exception for account " + acc + ", order " + order + ", " + attr);
	}
    }

    private void dispatchOrderAttribUpdated(ObjectList lstnrs, AccountDescription acc, CVSOrder order, CareAction attr, TradingMode tmode) {
	boolean paper = tmode == TradingMode.PAPER;
	if (AccountGroup2.isGroup(acc)) {
	    return;
	}
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    // A null care action falls back to the plain order-updated callback, and the slow-call
		    // log then reads "orderUpdate attrib=null".
		    if (null == attr) {
			l.fireOrderUpdated(acc, order, paper);
		    } else {
			l.fireOrderAttribUpdated(acc, order, attr, paper);
		    }
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("orderUpdate attrib=" + attr, ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, TradingMode tmode) {
	try {
	    if (OrderEntryUtilities.isEditBlocked(acc) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchFillUpdated(listeners, acc, fill, attr, tmode);
	    }
	    if (acc.isRisk()) {
		dispatchFillUpdated(secondaryListeners, acc, fill, attr, tmode);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_fillUpdated exception for account " + acc + ", fill " + fill + ", attr " + attr);
	}
    }

    private void dispatchFillUpdated(ObjectList lstnrs, AccountDescription acc, FilledOrder fill, ReportAction attr, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	if (AccountGroup2.isGroup(acc)) {
	    return;
	}
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireFillUpdated(acc, fill, attr, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("fillUpdated", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void firePositionsAdded(AccountDescription acc, OrderEntry pos, TradingMode tmode) {
	// This method returns silently on a null account before any routing check runs.
	if (acc == null) {
	    return;
	}
	try {
	    if (OrderEntryUtilities.isEditBlocked(acc) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchPositionsAdded(listeners, acc, pos, tmode);
	    }
	    if (acc.isRisk()) {
		dispatchPositionsAdded(secondaryListeners, acc, pos, tmode);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_positionsAdded exception for account " + acc + ", position " + pos);
	}
    }

    private void dispatchPositionsAdded(ObjectList lstnrs, AccountDescription acc, OrderEntry pos, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	if (AccountGroup2.isGroup(acc)) {
	    return;
	}
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.firePositionsAdded(acc, pos, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("positionAdded", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void firePositionsRemoved(AccountDescription acc, OrderEntry pos, TradingMode tmode) {
	try {
	    if (OrderEntryUtilities.isEditBlocked(acc) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchPositionsRemoved(listeners, acc, pos, tmode);
	    }
	    if (acc.isRisk()) {
		dispatchPositionsRemoved(secondaryListeners, acc, pos, tmode);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_positionsRemoved exception for account " + acc + ", position " + pos);
	}
    }

    private void dispatchPositionsRemoved(ObjectList lstnrs, AccountDescription acc, OrderEntry pos, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	if (AccountGroup2.isGroup(acc)) {
	    return;
	}
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.firePositionsRemoved(acc, pos, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("positionRemoved", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription acc, TradingMode tmode) {
	try {
	    if (OrderEntryUtilities.isEditBlocked(acc) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchAccountStatusUpdated(listeners, acc, tmode);
	    }
	    if (acc.isRisk()) {
		dispatchAccountStatusUpdated(secondaryListeners, acc, tmode);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_accountStatusUpdated exception for account " + acc);
	}
    }

    /**
     * Unlike the order, fill and position dispatchers, this one does not filter out group
     * accounts.
     */
    private void dispatchAccountStatusUpdated(ObjectList lstnrs, AccountDescription acc, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireAccountStatusUpdated(acc, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("accountStatusUpdated", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireGroupUpdated(OrderRecord group, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireGroupUpdated(group, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("groupUpdated", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireMessageReceived(AccountSettings acc, PositionWrapper msg) {
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireMessageReceived(acc, msg);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("messageReceived", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    // Contingency
    @Override
    public void fireContingencyAdded(OrderContingency cont, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireContingencyAdded(cont, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("contingencyAdded", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireContingencyUpdated(OrderContingency cont, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireContingencyUpdated(cont, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("contingencyUpdated", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireContingencyRemoved(OrderContingency cont, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireContingencyRemoved(cont, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("contingencyRemoved", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    // Accounts Event Listeners
    public void fireConnectionAdded(AccountSettings conn) {
	// The connection added, updated and removed events are not part of EventSink and reach primary
	// listeners only.
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireConnectionAdded(conn);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("connectionAdded", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    public void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn) {
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireConnectionUpdated(oldConn, newConn);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("connectionUpdated", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    public void fireConnectionRemoved(AccountSettings conn) {
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireConnectionRemoved(conn);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("connectionRemoved", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    public void fireConnectionStatusUpdated(AccountDescriptor accDesc) {
	// Returning early when both lists are empty avoids allocating the merged list.
	int count = listeners.size() + secondaryListeners.size();
	if (0 == count) {
	    return;
	}
	// The merged list holds primary listeners first, then secondary ones. A listener registered in
	// both lists is called twice.
	ObjectList tmp = new ObjectList(count);
	tmp.addAll(listeners.getView());
	tmp.addAll(secondaryListeners.getView());

	for (int i = 0; i < tmp.size(); i++) {
	    DispatcherListener l = (DispatcherListener) tmp.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireConnectionStatusUpdated(accDesc);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("connectionStatusUpdated", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireOrdersHaveBeenPlaced(ObjectListView infoListView, TradingMode tmode) {
	// As elsewhere, the paper flag is true only for TradingMode.PAPER.
	boolean paper = (tmode == TradingMode.PAPER);
	try { // OE Notificator will take care of this opportunity to post notifications
	    boolean pendingCare = false;
	    // A pending care notification is chosen only when there is exactly one placement, its info
	    // and order are non-null, the order was not entered by the firm, and OrderStatusHelper
	    // reports it pending. Example: a batch of two placements always goes to
	    // notifyOrdersPlaced.
	    if (infoListView != null && infoListView.size() == 1 && infoListView.first() != null) { // is for a care order
		CVSOrder o = ((OrderPlacedInfo) infoListView.first()).getOrder();
		if (o != null && !o.checkEnteredByFirm()) {
		    pendingCare = OrderStatusHelper.isPendingNewAuto(o);
		}
	    }
	    if (pendingCare)
		OrderEntryNotificator.getInstance().notifyPendingCareOrder((OrderPlacedInfo) infoListView.first(), paper);
	    else
		OrderEntryNotificator.getInstance().notifyOrdersPlaced(infoListView, paper);
	} catch (Throwable t) {
	    // A failure here, including a first element that is not an OrderPlacedInfo, is only
	    // reported, and the listener loop below still runs.
	    ErrorReporter.report(t, getClass(), " exception inserting ordersHaveBeenPlaced notifications for infoCursor: " + infoListView);
	}

	// Placed orders reach primary listeners only, after the notificator step.
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireOrdersHaveBeenPlaced(infoListView, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("ordersHaveBeenPlaced", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireOrderHasBeenCancelled(OrderIdentity identity, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	// Cancellations reach primary listeners only and trigger no notificator call.
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireOrderHasBeenCancelled(identity, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("orderHasBeenCancelled", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireOrderHasBeenReplaced(OrderReplacedInfo info, TradingMode tmode) {
	boolean paper = (tmode == TradingMode.PAPER);
	try { // OE Notificator will take care of this opportunity to post notifications
	    // The notificator sees the replacement before any listener does; a failure there does not
	    // block listener dispatch.
	    OrderEntryNotificator.getInstance().notifyOrderReplaced(info, paper);
	} catch (Throwable t) {
	    ErrorReporter.report(t, getClass(), " exception inserting orderHasBeenReplaced notifications for " + info);
	}

	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireOrderHasBeenReplaced(info, paper);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("orderHasBeenReplaced", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireAccountListChanged(TradingMode tmode) {
	// Same merge as for connection status: primary listeners first, then secondary ones, passing
	// the TradingMode unchanged.
	int count = listeners.size() + secondaryListeners.size();
	if (0 == count) {
	    return;
	}
	ObjectList tmp = new ObjectList(count);
	tmp.addAll(listeners.getView());
	tmp.addAll(secondaryListeners.getView());

	for (int i = 0; i < tmp.size(); i++) {
	    DispatcherListener l = (DispatcherListener) tmp.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireAccountListChanged(tmode);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("accountListChanged", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireControlBrokerAccountListChanged(TradingMode tmode) {
	// Primary listeners only, with the TradingMode passed through unchanged.
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireControlBrokerAccountListChanged(tmode);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("controlBrokerAccountListChanged", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    // Action Event Listeners
    @Override
    public void fireActionStarted(EventType actionID, Object actionData) {
	try {
	    // Data that is not an AccountDescription, null included since instanceof is false for
	    // null, goes to both lists unconditionally.
	    if (!(actionData instanceof AccountDescription)) {
		dispatchActionStarted(listeners, actionID, actionData);
		dispatchActionStarted(secondaryListeners, actionID, actionData);
		return;
	    }
	    // Account data is routed like order events, but no group-account filter is applied here.
	    if (OrderEntryUtilities.isEditBlocked((AccountDescription) actionData) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchActionStarted(listeners, actionID, actionData);
	    }
	    if (((AccountDescription) actionData).isRisk()) {
		dispatchActionStarted(secondaryListeners, actionID, actionData);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_actionStarted exception for action " + actionID + ", data " + actionData);
	}
    }

    private void dispatchActionStarted(ObjectList lstnrs, EventType actionID, Object actionData) {
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireActionStarted(actionID, actionData);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("actionStarted", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    /**
     * Not part of EventSink. It reaches primary listeners only, so secondary listeners see action
     * start and end but no progress.
     */
    public void fireActionProgress(EventType actionID, Object actionData, double perc, String phase) {
	for (int i = 0; i < listeners.size(); i++) {
	    DispatcherListener l = (DispatcherListener) listeners.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireActionProgress(actionID, actionData, perc, phase);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("actionProgress", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }

    @Override
    public void fireActionEnded(EventType actionID, Object actionData) {
	try {
	    // Routing mirrors fireActionStarted, so a listener that got a start for some data gets the
	    // matching end under the same checks.
	    if (!(actionData instanceof AccountDescription)) {
		dispatchActionEnded(listeners, actionID, actionData);
		dispatchActionEnded(secondaryListeners, actionID, actionData);
		return;
	    }
	    if (OrderEntryUtilities.isEditBlocked((AccountDescription) actionData) || OrderEntryUtilities.showRiskAccountsInMainCombo()) {
		dispatchActionEnded(listeners, actionID, actionData);
	    }
	    if (((AccountDescription) actionData).isRisk()) {
		dispatchActionEnded(secondaryListeners, actionID, actionData);
	    }
	} catch (Throwable e) {
	    ErrorReporter.report(e, getClass(), "fire_actionEnded exception for action " + actionID + ", data " + actionData);
	}
    }

    private void dispatchActionEnded(ObjectList lstnrs, EventType actionID, Object actionData) {
	for (int i = 0; i < lstnrs.size(); i++) {
	    DispatcherListener l = (DispatcherListener) lstnrs.get(i);
	    if (null != l) {
		try {
		    long ltime = System.currentTimeMillis();
		    l.fireActionEnded(actionID, actionData);
		    ltime = System.currentTimeMillis() - ltime;
		    if (ltime > OE_LONG_LISTENER_THRESHOLD)
			logSlowListener("actionEnded", ltime, l);
		} catch (Throwable e) {
		    ErrorReporter.report(e, getClass());
		}
	    }
	}
    }
}
