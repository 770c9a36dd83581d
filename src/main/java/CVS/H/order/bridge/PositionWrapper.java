/*
 * Adapts an OrderEntry to the IPosition interface, carrying the source, the instrument and an
 * order book used to resolve fills back to orders. A FilledOrder becomes a FILL position that can
 * be linked to its order. Any other entry is an OPEN position with no order.
 */
package CVS.H.order.bridge;

import CVS.algo.InstrumentAdapter;
import CVS.H.a.quote.TradingDataSource;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.util.ErrorReporter;

import qst.trading.bridge.EPositionSide;
import qst.trading.bridge.EPositionType;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IInstrument;
import qst.trading.bridge.IOrder;
import qst.trading.bridge.IPosition;

/**
 * Exposes an order entry as an algo position.
 */
public class PositionWrapper implements IPosition {
	private ESource source;
	private OrderEntry trade;
	private InstrumentAdapter instrument;
	private TradingDataSource orderBook;
	
	public PositionWrapper(ESource source, OrderEntry trade, InstrumentAdapter instrument,
			TradingDataSource orderBook) {
		this.source = source;
		this.trade = trade;
		this.instrument = instrument;
		this.orderBook = orderBook;
	}

	@Override
	public IInstrument instrument() {
		return instrument;
	}

	@Override
	public IOrder order() {
		try {
			// only fills are linked to an order
			if (!(trade instanceof FilledOrder)) {
				return null;
			}
			FilledOrder order = (FilledOrder) trade;
			TradingDataSource s = orderBook;
			if (s == null) {
				return null;
			}
			// A new AlgoOrder wrapper is built on each call, so repeated calls return distinct
			// objects for the same order.
			CVSOrder o = s.getOrder(order.getOrderId());
			if (o == null) {
				return null;
			}
			return new AlgoOrder(source, o, instrument);
		} catch (Throwable t) {
			// Any failure during the lookup is reported and treated as no order.
			ErrorReporter.report(t, this.getClass(), "TAG - get order for: " + trade);
			return null;
		}
	}

	@Override
	public double price() {
		return trade.getQuantity();
	}

	@Override
	public EPositionSide side() {
		// Sides other than BUY and SELL map to null.
		if (trade.getSide() == Side.BUY) {
			return EPositionSide.LONG;
		}
		if (trade.getSide() == Side.SELL) {
			return EPositionSide.SHORT;
		}
		return null;
	}

	@Override
	public long size() {
		return trade.getOrderQuantity();
	}

	@Override
	public EPositionType type() {
		return trade instanceof FilledOrder ? EPositionType.FILL : EPositionType.OPEN;
	}

	@Override
	public ESource source() {
		return source;
	}

	/**
	 * Exposes the wrapped entry, which PositionProfit uses to feed positions to its profit engine.
	 */
	public OrderEntry getAccount() {
		return trade;
	}
	
	@Override
	public String toString() {
		return trade.toString();
	}
}
