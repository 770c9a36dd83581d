/*
 * Adapts a CVSOrder to the IOrder view the trading algo reads, pairing it with the source and
 * instrument adapter given at construction. Each accessor reads the wrapped order on every call,
 * so values follow later changes to that order rather than a snapshot. Side, type and status are
 * translated from the platform's enums into the bridge enums. Type and status return null for any
 * value that has no mapping here.
 */
package CVS.H.order.bridge;

import CVS.algo.InstrumentAdapter;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;

import qst.trading.bridge.EOrderSide;
import qst.trading.bridge.EOrderStatus;
import qst.trading.bridge.EOrderType;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IInstrument;
import qst.trading.bridge.IOrder;

public class AlgoOrder implements IOrder {

    /**
     * Where the order came from relative to the running algo. It is fixed at construction and
     * never recomputed here.
     */
    private ESource source;

    private CVSOrder order;

    private InstrumentAdapter instrument;

    public AlgoOrder(qst.trading.bridge.ESource source, CVSOrder order, InstrumentAdapter instrument) {
        this.source = source;
        this.order = order;
        this.instrument = instrument;
    }

    public CVSOrder getOrder() {
        return order;
    }

    @Override
    public String id() {
        // The identifier is the order's THIS_ORDER link tag.
        return order.getTag(OrderLinkType.THIS_ORDER);
    }

    public IInstrument instrument() {
        return instrument;
    }

    public double price() {
        return order.getPrice();
    }

    @Override
    public long quantity() {
        return order.getTotalQty();
    }

    @Override
    public long filled() {
        return order.getFilledQty();
    }

    @Override
    public EOrderSide side() {
        // Any side other than SELL, including null, reports as BUY.
        EOrderSide side = EOrderSide.BUY;

        if (order.getBuySell() == Side.SELL) {
            side = EOrderSide.SELL;
        }

        return side;
    }

    public EOrderType type() {
        // Only three values are mapped; any other value leaves the result null.
        EOrderType type = null;

        if (order.getExchange() == OrderType.MKT) {
            type = EOrderType.MARKET;
        } else if (order.getExchange() == OrderType.LIMIT) {
            type = EOrderType.LIMIT;
        } else if (order.getExchange() == OrderType.STOP) {
            type = EOrderType.STOP;
        }

        return type;
    }

    public ESource source() {
        return source;
    }

    public EOrderStatus status() {
        // Checks each known state in turn. A state outside these nine leaves status null, so
        // callers must handle a null result.
        EOrderStatus status = null;

        if (order.getState() == OrderStatus.CANCELED) {
            status = EOrderStatus.CANCELED;
        } else if (order.getState() == OrderStatus.EXPIRED) {
            status = EOrderStatus.EXPIRED;
        } else if (order.getState() == OrderStatus.FILLED) {
            status = EOrderStatus.FILLED;
        } else if (order.getState() == OrderStatus.NEW_ORDER) {
            status = EOrderStatus.NEW_ORDER;
        } else if (order.getState() == OrderStatus.REPLACING) {
            status = EOrderStatus.REPLACING;
        } else if (order.getState() == OrderStatus.PARTIALLY_FILLED) {
            status = EOrderStatus.PARTIALLY_FILLED;
        } else if (order.getState() == OrderStatus.PENDING_CANCEL) {
            status = EOrderStatus.PENDING_CANCEL;
        } else if (order.getState() == OrderStatus.PENDING_NEW) {
            status = EOrderStatus.PENDING_NEW;
        } else if (order.getState() == OrderStatus.PENDING_REPLACING) {
            status = EOrderStatus.PENDING_REPLACE;
        }

        return status;
    }

    @Override
    public String toString() {
        return order.toString();
    }


}
