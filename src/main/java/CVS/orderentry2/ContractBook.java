/*
 * Keeps the order entry items of one contract in a buy list and a sell list, and hands out views
 * and index ranges of each list. ContractRouter creates one book per contract and empties it
 * through clear.
 */
package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.Side;

import java.util.Objects;

public class ContractBook {
	private MessageView contract;
	private ObjectList buyOrders;
	private ObjectList sellOrders;

	ContractBook(ContractRouter router, MessageView contract) {
		Objects.requireNonNull(router);
		this.contract = contract;
		buyOrders = new ObjectList();
		sellOrders = new ObjectList();
	}

	final void clear() {
		buyOrders.release();
		sellOrders.release();
	}

	/**
	 * Any side other than BUY, SELL included, goes to the sell list.
	 */
	public void add(OrderEntryItem item) {
		if (item.getOrder().getSide() == Side.BUY) {
			buyOrders.add(item);
		} else {
			sellOrders.add(item);
		}
	}

	public ObjectListView getBuyOrders() {
		return buyOrders.getView();
	}

	public ObjectListView getBuyOrderRange(int from, int to) {
		return buyOrders.slice(from, to);
	}

	public ObjectListView getSellOrders() {
		return sellOrders.getView();
	}

	public ObjectListView getSellOrderRange(int from, int to) {
		return sellOrders.slice(from, to);
	}
}
