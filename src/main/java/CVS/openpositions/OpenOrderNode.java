/*
 * Groups the open orders of one side under a net position row: the constructor turns each order
 * into an OpenPositionRow child, then feeds the same orders to a temporary ContractProfitEngine to
 * total the quantity, a quantity-weighted average and the widest price precision across its offset
 * positions. The results are fixed at construction, so the getters only return them, and "Last
 * Tick" is borrowed from the parent NetPositionNode.
 */
package CVS.openpositions;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.OrderEntry;

import java.util.Iterator;

/**
 * Node which represents open orders for a specific side.  Derived from
 * PositionNode which also organizes the child OpenPositionRow nodes.
 */
class OpenOrderNode extends PositionNode {
	private Contract instrument;
	private Side side;
	/**
	 * NaN when there are no orders or offset positions, or when any term of the average is NaN.
	 */
	private double averagePrice;
	private char precisionChar;
	/**
	 * True unless every offset position carries the same value; PositionRow shows an aggregate
	 * average in brackets.
	 */
	private boolean aggregate;
    private int quantity;
	private NetPositionNode netNode;

	OpenOrderNode(Contract instrument, Side side, ObjectListView orders, NetPositionNode netNode, int decimals) {
        // The OL_ and OS_ prefixes keep the long and short node names for one contract apart in
        // the expansion state; any side other than BUY gets OS_.
        super(side == Side.BUY ? "OL_"+instrument : "OS_"+instrument, decimals);
		this.averagePrice = Double.NaN;
		this.precisionChar = ' ';
		this.aggregate = true;
		this.instrument = instrument;
		this.side = side;
		this.quantity = 0;
		this.netNode = netNode;
		if(orders != null && orders.size() > 0) {
			Iterator iter = orders.iterator();
			while(iter.hasNext()) {
				OrderEntry order2 = (OrderEntry)iter.next();
				OpenPositionRow row = new OpenPositionRow(order2, netNode, decimals);
				addChild(row);
			}

			// The engine serves only this calculation and is released at the end of the block.
			ContractProfitEngine position = new ContractProfitEngine(instrument);
			position.addOrders(orders);
			this.quantity = 0;
			this.averagePrice = 0.0D;
			boolean identical = true;
      boolean first = true;
      double prevWavg = 0.0;
			ObjectListView info = position.getRefreshedOffsetPositions();
			if(info != null && info.size() != 0) {
				// Example: items of quantity 2 at 100 and 3 at 110 give quantity 5 and (200+330)/5
				// = 106, with identical set to false. A NaN term makes the sum NaN from then on,
				// since NaN stays NaN under addition.
				for(OrderEntryItem item : (Iterable<OrderEntryItem>) info) {
					this.quantity += item.getQuantity();
					double wavg = item.getOrder().getQuantity();
					if(Double.isNaN(wavg)) {
						this.averagePrice = Double.NaN;
						// to allow to display "N/A".
					}
                    if (first) {
                        prevWavg = wavg;
                        first = false;
                    } else if (Double.compare(prevWavg, wavg) != 0) {
                        identical = false;
                    }
					this.averagePrice += wavg*item.getQuantity();
					// keep the largest precision.
					char pfi2 = item.getOrder().getTypeCode();
					int currentPrecision = PriceCodec.getDigitCount(pfi2);
					int existingPrecision = PriceCodec.getDigitCount(this.precisionChar);
					// The PriceCodec digit count picks the widest precision; on a tie the later
					// item's code wins.
					if(currentPrecision >= existingPrecision) this.precisionChar = pfi2;
				}
				// not unique unless all orders have the same price.
				if (identical) {
                    this.aggregate = false;
                }
				// A zero total skips the division and leaves the raw weighted sum, which
				// PositionRow then hides behind "-".
				if(this.quantity != 0 && !Double.isNaN(this.averagePrice)) {
					this.averagePrice = this.averagePrice/(double)this.quantity;
				}
			} else {
                this.quantity = 0;
                this.averagePrice = Double.NaN;
			}
			position.release();
		}
	}

	/**
	 * Clean up.
	 */
	@Override
	public void release() {
		if(isReleased2()) return;

		this.instrument = null;
		this.side = null;
		this.netNode = null;
		super.release();
	}

	/**
	 * Text which identifies the side of the open orders.
	 */
	@Override
	public String getGrouping() {
		if(this.side== Side.BUY) {
			return(Messages.getMessage("OrderEntry","Long Open"));
		} else if(this.side== Side.SELL) {
			return(Messages.getMessage("OrderEntry","Short Open"));
		} else {
			return(null);
		}
	}

	/**
	 * Get the value for the specified column.
	 */
	@Override
	String getValue(String colId) {
		if("Last Tick".equals(colId)) {
			// Null after release(), in which case the column shows "N/A".
			if(this.netNode != null) {
				return(this.netNode.getLastTickText());
			} else {
				return("N/A");
			}
		} else {
			return super.getValue(colId);
		}
	}

	@Override
	Contract getInstrument() {
        return this.instrument;
	}

	@Override
	String getInstrumentName() {
		return("");
	}

	@Override
	char getPrecisionChar() {
		return(this.precisionChar);
	}

	@Override
	Side getSide() {
		return(this.side);
	}

  @Override
  String getDescription() {
      return("");
  }

	@Override
	int getQuantity() {
		return(this.quantity);
	}

	@Override
	OpenClose getOpenClose() {
		return null;
	}

	@Override
	double getAveragePrice() {
		return(this.averagePrice);
	}

	@Override
	String getFillTime() {
		return(null);
	}

	@Override
	boolean isAggregate() {
		return(this.aggregate);
	}
}
