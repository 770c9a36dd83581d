/*
 * Pairs a broker order with its instrument and translates the broker's side, order type and status
 * into this package's enums.
 */
package CVS.q.c.r.b.cache;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;

public class ManagedOrder {
	private CVSOrder order;
	private Instrument instrument;
	
	ManagedOrder(CVSOrder order, Instrument instrument) {
		this.order = order;
		this.instrument = instrument;
	}
	
	/**
	 * Clears only the instrument link, so getInstrument returns null afterward while the order
	 * itself stays readable.
	 */
	void detach() {
		this.instrument = null;
	}
	
	/* External Interface */
	
	public CVSOrder getOrder() {
		return order;
	}
	
	/* External Interface */
	
	public Instrument getInstrument() {
		return instrument;
	}
	
	public String getOrderId() {
		return order.getTag(OrderLinkType.THIS_ORDER);
	}
	
	public double getPrice() {
		return order.getPrice();
	}
	
	public long getQuantity() {
		return order.getTotalQty();
	}
	
	public long getTimestamp() {
		return order.getFilledQty();
	}
	
	public Side getSide() {
		// Anything other than a broker SELL, including a null side, maps to BUY.
		Side side = Side.BUY;
		
		if (order.getBuySell() == CVS.order.Side.SELL) {
			side = Side.SELL;
		}
		
		return side;
	}
	
	public OrderType getType() {
		OrderType type = null;
		
		// The value read by getExchange is compared by identity; anything other than market, limit
		// or stop yields null, so callers must handle a null type.
		if (order.getExchange() == CVS.order.OrderType.MKT) {
			type = OrderType.MARKET;
		} else if (order.getExchange() == CVS.order.OrderType.LIMIT) {
			type = OrderType.LIMIT;
		} else if (order.getExchange() == CVS.order.OrderType.STOP) {
			type = OrderType.STOP;
		}
		
		return type;
	}
	
	public OrderStatus getStatus() {
		// Each listed broker status maps to a local one, with PENDING_REPLACING becoming
		// PENDING_REPLACE; an unlisted status returns null.
		OrderStatus status = null;
		
		if (order.getState() == CVS.order.OrderStatus.CANCELED) {
			status = OrderStatus.CANCELED;
		} else if (order.getState() == CVS.order.OrderStatus.EXPIRED) {
			status = OrderStatus.EXPIRED;
		} else if (order.getState() == CVS.order.OrderStatus.FILLED) {
			status = OrderStatus.FILLED;
		} else if (order.getState() == CVS.order.OrderStatus.NEW_ORDER) {
			status = OrderStatus.NEW_ORDER;
		} else if (order.getState() == CVS.order.OrderStatus.REPLACING) {
			status = OrderStatus.REPLACING;
		} else if (order.getState() == CVS.order.OrderStatus.PARTIALLY_FILLED) {
			status = OrderStatus.PARTIALLY_FILLED;
		} else if (order.getState() == CVS.order.OrderStatus.PENDING_CANCEL) {
			status = OrderStatus.PENDING_CANCEL;
		} else if (order.getState() == CVS.order.OrderStatus.PENDING_NEW) {
			status = OrderStatus.PENDING_NEW;
		} else if (order.getState() == CVS.order.OrderStatus.PENDING_REPLACING) {
			status = OrderStatus.PENDING_REPLACE;
		}
		
		return status;
	}
	
	/* Internal Interface */
	
	@Override
	public String toString() {
		return order.toString();
	}
	
}
