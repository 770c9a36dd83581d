/*
 * Builds the top tree row for one net position: the constructor sorts the position's working
 * orders into a long group and a short group and wraps each non-empty group in an OpenOrderNode
 * child. Column values come straight from the NetPosition, except "Last Tick", which is computed
 * from the profit engine's reference tick and cached so the child order nodes can show the same
 * text. release() drops the position and both group nodes before the base class releases every
 * child.
 */
package CVS.openpositions;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.quotes.PriceConverter;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.PriceSnapshot;
import CVS.dom.connection.OrderEntry;

/**
 * PositionNode representing a net position.  Derived from PositionNode,
 * which also organizes child entries.
 */
class NetPositionNode extends PositionNode {
	/**
	 * Null only when constructed with null or after release(); the getters that do not return
	 * constants dereference it without a check.
	 */
	private NetPosition position;
	private OpenOrderNode longOrders;
	private OpenOrderNode shortOrders;
	/**
	 * Last text computed for the "Last Tick" column; it stays "N/A" until getValue("Last Tick")
	 * first runs.
	 */
	private String lastTickText = "N/A";

	NetPositionNode(NetPosition position, int decimals) {
        // The name is the key for expansion state, so it embeds the contract; a null position gets
        // the plain name "NP".
        super(position == null ? "NP" : "NP_"+position.getPrice(), decimals);
		this.position = position;
		if(position != null) {
			// Get the open orders
			ContractProfitEngine position2 = position.getPosition();
			if(position2 != null) {
				ObjectListView olv = position2.getOrders();
				if(olv != null && olv.size() > 0) {
					ObjectList longOrders = new ObjectList();
					ObjectList shortOrders = new ObjectList();
					// Iterates while holding the backing list's monitor, so writers that
					// synchronize on that list wait until the split is done.
					synchronized (olv.getList()) {
						for (Object o : olv) {
							OrderEntry order2 = (OrderEntry) o;
							// Buys that open or carry no settlement go long and sells that open or
							// carry none go short; a closing buy is grouped with the short side
							// and a closing sell with the long side. Orders with any other side or
							// settlement are left out.
							if(order2.getSide()== Side.BUY) {
								if(order2.getSettlement() == OpenClose.OPEN || order2.getSettlement() == null) {
									longOrders.add(order2);
								} else if(order2.getSettlement() == OpenClose.CLOSE) {
									shortOrders.add(order2);
								}
							} else if(order2.getSide()== Side.SELL) {
								if(order2.getSettlement() == OpenClose.OPEN || order2.getSettlement() == null) {
									shortOrders.add(order2);
								} else	if(order2.getSettlement() == OpenClose.CLOSE) {
									longOrders.add(order2);
								}
							}
						}
					}
					// Only non-empty groups get a node, so longOrders or shortOrders may stay
					// null.
					if(longOrders.size() > 0) {
						this.longOrders = new OpenOrderNode(position.getPrice(), Side.BUY, longOrders.getView(), this, decimals);
						addChild(this.longOrders);
					}
					if(shortOrders.size() > 0) {
						this.shortOrders = new OpenOrderNode(position.getPrice(), Side.SELL, shortOrders.getView(), this, decimals);
						addChild(this.shortOrders);
					}
					// The temporary lists can be released here because OpenOrderNode reads the
					// view only inside its constructor and keeps no reference to it.
					longOrders.release();
					shortOrders.release();
				}
			}
		}
	}

	/**
	 * Clean up.
	 */
	@Override
	public void release() {
		this.position = null;
		if(this.longOrders != null) {
			this.longOrders.release();
			this.longOrders = null;
		}
		if(this.shortOrders != null) {
			this.shortOrders.release();
			this.shortOrders = null;
		}
		super.release();
	}

	/**
	 * Text which identifies the instrument.
	 */
	@Override
	String getGrouping() {
    String label = this.position.getVenue();
    // The venue is used only when there is no contract; otherwise the contract's text wins.
    if(this.position.getPrice() != null) {
        label = this.position.getPrice().toString();
    }
    return label;
	}

	/**
	 * Get the value for the specified column.
	 */
	@Override
	String getValue(String colId) {
		// Falls back to "N/A" when there is no contract, no engine or no reference tick. For
		// example, a tick with last NaN and settlePrice 101.5 gives the settle price formatted
		// with the contract's price symbol plus " S".
		if("Last Tick".equals(colId)) {
			Contract instr = getInstrument();
			String result = "N/A";
			if(instr != null) {
				// Prefer the last trade price, then the settlement price, then the plain price.
				ContractProfitEngine engine = this.position.getPosition();
				PriceSnapshot priceTick = engine == null ? null : engine.getReferenceTick();
				if(priceTick != null) {
					char pfi = instr.getPriceSymbol();
					if(!Double.isNaN(priceTick.last)) {
						result = PriceConverter.formatValue(priceTick.last, pfi);
					} else if(!Double.isNaN(priceTick.settlePrice)) {
						result = PriceConverter.formatValue(priceTick.settlePrice, pfi)+" S";
					} else if(!Double.isNaN(priceTick.price)) {
						result = PriceConverter.formatValue(priceTick.price, pfi)+" P";
					} else {
						result = "N/A";
					}
				}
			}
			// Cached before returning so OpenOrderNode children, which ask getLastTickText(),
			// repeat this row's value.
			this.lastTickText = result;
			return(result);
		} else {
			return super.getValue(colId);
		}
	}

	String getLastTickText() {
		return(this.lastTickText);
	}

	@Override
	Contract getInstrument() {
        return this.position.getPrice();
	}

	@Override
	String getInstrumentName() {
		return("");
	}

	@Override
	char getPrecisionChar() {
		return(this.position.getTypeCode());
	}

	@Override
	Side getSide() {
		return(this.position.getSide());
	}

	@Override
	String getDescription() {
        return(this.position.getDescription());
	}

	@Override
	int getQuantity() {
        return(this.position.getOrderQuantity());
	}

	@Override
	OpenClose getOpenClose() {
		return null;
	}

	@Override
	double getAveragePrice() {
        return(this.position.getQuantity());
	}

	@Override
	String getFillTime() {
		return(null);
	}

	@Override
	boolean isAggregate() {
		return(true);
	}
}
