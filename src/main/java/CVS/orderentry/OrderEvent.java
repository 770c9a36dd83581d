/*
 * Carries one order action through order entry: the account view, an owner component for dialogs,
 * source, reason and route strings, an optional payload and cross order, plus status flags that
 * handlers set and read. Every constructor funnels into the six-argument one, which stamps the
 * creation time and fills the defaults; the remaining methods get and set fields.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectListView;
import CVS.order.OrderSource;
import CVS.r.order.MessageView;
import CVS.q.u.crossorder.CrossOrder;
import CVS.dom.connection.OrderEntry;

import java.awt.Component;
import java.util.Iterator;

public class OrderEvent {
	private MessageView account;
	private Component parent;
	private String source;
	private OrderSource orderSource;
	private String reason;

	private boolean auto = false;
	private Object payload;
	private boolean quiet;

	private boolean cancelled;
	private boolean approved;
	private boolean confirmed;
	private boolean rejected;
	private boolean pending;
	private boolean dismissed;
	private long timestamp;
	private String route;
	private CrossOrder crossInfo;

	public OrderEvent(MessageView account, Component parent, String source, String reason, String route, boolean quiet) {
		this.account = account;
		// A null parent falls back to the application's active window, so dialogs still get an
		// owner.
		this.parent = parent != null ? parent : CVSApplication.getInstance().getActiveWindow2();
		this.source = source;
		this.reason = reason;
		this.quiet = quiet;
		timestamp = System.currentTimeMillis();
		this.route = route;
		// Outside console-only products the order source defaults to DESKTOP; otherwise it stays
		// null until setOrderSource is called.
		orderSource = ProductConfig.isNotConsoleOnly() ? OrderSource.DESKTOP : null;
	}

	public OrderEvent(MessageView account, Component parent, String source, String reason, String route) {
		this(account, parent, source, reason, route, false);
	}

	/**
	 * The third argument is stored as the reason.
	 */
	public OrderEvent(MessageView account, String source, String messageType, String route) {
		this(account, null, source, messageType, route);
	}

	public OrderEvent(MessageView account, String source, String reason, CrossOrder crossOrder) {
		// Cross orders always get the route CROSS and keep the cross order for getCrossInfo.
		this(account, null, source, reason, "CROSS");
		this.crossInfo = crossOrder;
	}

	public Component getParent() {
		return parent;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Lists account, source, order source, auto flag, reason and timestamp only; route, payload
	 * and status flags are left out.
	 */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("[");
		b.append("account= ");
		b.append(account);
		b.append(", source= ");
		b.append(source);
		b.append(", orderSource= ");
		b.append(orderSource);

		b.append(", auto= ");
		b.append(auto);
		b.append(", reason= ");
		b.append(reason);

		b.append(", ts= ");
		b.append(timestamp);

		b.append("]");

		return b.toString();
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public boolean isAuto() {
		return auto;
	}

	public String getReason() {
		return reason;
	}

	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	public boolean isNotQuiet() {
		return !quiet;
	}

	/**
	 * True when the payload is an OrderEntry, or a list view holding at least one; a null or other
	 * payload gives false. A list of a String then an OrderEntry returns true at the second
	 * element.
	 */
	public boolean containsOrderItem() {
		if (getPayload() instanceof OrderEntry) {
			return true;
		}
		else if (getPayload() instanceof ObjectListView) {
			ObjectListView l = (ObjectListView) getPayload();
			Iterator iterator = l.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() instanceof OrderEntry) {
					return true;
				}
			}
		}
		return false;
	}

	public void setCancelled(boolean b) {
		cancelled = b;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setApproved(boolean b) {
		approved = b;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setConfirmed(boolean b) {
		confirmed = b;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setRejected(boolean b) {
		rejected = b;
	}

	public boolean isRejected() {
		return rejected;
	}

	public void setPending(boolean b) {
		pending = b;
	}

	public boolean isPending() {
		return pending;
	}

	public void dismiss(boolean flag) {
		dismissed = true;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public MessageView getAccount() {
		return account;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	/**
	 * @return the cross order
	 */
	public CrossOrder getCrossInfo() {
		return crossInfo;
	}

	public void setOrderSource(OrderSource orderSource) {
		this.orderSource = orderSource;
	}

	public OrderSource getOrderSource() {
		return orderSource;
	}
}
