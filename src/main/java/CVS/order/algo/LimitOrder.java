/*
 * A plain LIMIT order built on QuantityPriceOrder. Its editable parameters are account, side,
 * quantity, contract and price, rebuilt into a new list on each getFields call.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class LimitOrder extends QuantityPriceOrder {

	public LimitOrder() {
		super(OrderType.LIMIT);
	}

	public ObjectListView<OrderParameter> getFields(OrderType type) {

		ObjectList<OrderParameter> result = new ObjectList<OrderParameter>();

		result.add(OrderParameter.ACCOUNT);

		result.add(OrderParameter.BUY_SELL);
		result.add(OrderParameter.QUANTITY);

		result.add(OrderParameter.CONTRACT);

		result.add(OrderParameter.PRICE);

		return result.getView();
	}
}
