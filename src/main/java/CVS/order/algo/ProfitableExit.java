package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.order.Side;

/**
 * Order used to detail a profitable exit order that can be used by 
 * composite orders, such as the OCO order.
 * The profitable order can specify either an offset in ticks or
 * a price used to compute the limit price of the profitable order.
 */
public class ProfitableExit extends AbstractOrder implements OrderHolder {	
	private OrderEntryType limitType;
	private int offset;
	private Side buySell;
	private int quantity;
	/**
	 * NaN marks a price that has not been set, while the offset defaults to 0 ticks. Either one is
	 * used to derive the limit price.
	 */
	private double price = Double.NaN;
	
	public ProfitableExit() {
		super(OrderType.PROFITABLE_EXIT);		
	}
	
	/**
	 * Sets the parameter defining the limit order type.
	 * @param limitType the limit order type parameter ({@link OrderEntryType#LIMIT} 
	 * or {@link OrderEntryType#REVERSE_LIMIT})
	 */
	public void setLimitType(OrderEntryType limitType) { this.limitType = limitType; }

	/**
	 * @return the parameter defining the limit order type
	 */
	@Override
	public OrderEntryType getOrder() { return limitType; }
	
	/**
	 * Sets the offset in ticks used to compute the profitable limit order price.
	 * @param offset the profitable order offset in ticks.
	 */
	public void setOffset(int offset) { this.offset = offset; }
	
	/**
	 * @return the offset in ticks used to compute the profitable limit order price
	 */
	public int getOffset() { return offset; }
	
	/**
	 * @param price the price of the profitable order
	 */
	public void setPrice(final double price) { this.price = price; }
	
	/**
	 * @return the price of the profitable order
	 */
	public double getPrice() { return price; }

	@Override
	public void copyFrom(AbstractOrder other) {
		super.copyFrom(other);
		
		// Throws ClassCastException for another order class. Side and quantity are copied here
		// too, though they can only be set through setField.
		ProfitableExit template = (ProfitableExit)other;
		
		this.limitType = template.limitType;
		this.offset = template.offset;
		this.buySell = template.buySell;
		this.quantity = template.quantity;
		this.price = template.price;
	}
	
	@Override
	public void setField(OrderType type, OrderParameter parameter, Object value) {
		if(parameter == OrderParameter.REVERSE_FLAG){
			// The boolean reverse flag is stored as the limit type: true gives REVERSE_LIMIT,
			// false gives LIMIT. The value must be a boxed Boolean.
			limitType = (boolean)value ? OrderEntryType.REVERSE_LIMIT : OrderEntryType.LIMIT;
		} else if(parameter == OrderParameter.OFFSET){
			// Casts from Object need the matching boxed type; null or another type fails here.
			offset = (int)value;
		} else if(parameter == OrderParameter.PRICE){
			price = (double)value;
		} else if(parameter == OrderParameter.BUY_SELL){
			buySell = (Side)value;
		} else if(parameter == OrderParameter.QUANTITY){
			quantity = (int)value;
		} else {
			super.setField(type, parameter, value);		
		}
	}
	
	@Override
	public Object getField(OrderType type, OrderParameter parameter) {
		if(parameter == OrderParameter.REVERSE_FLAG){
			// Read back through OrderEntryType.isReverse, so the flag round-trips through the same
			// boolean view used by setField.
			return OrderEntryType.isReverse(limitType);
		} else if(parameter == OrderParameter.OFFSET){
			return offset;
		} else if(parameter == OrderParameter.PRICE){
			return price;
		} else if(parameter == OrderParameter.BUY_SELL){
			return buySell;
		} else if(parameter == OrderParameter.QUANTITY){
			return quantity;
		} else {
			return super.getField(type, parameter);
		}
	}
	
	@Override
	public ObjectListView getFields(OrderType type) {
		ObjectList parameters = new ObjectList();
		
		parameters.add(OrderParameter.CONTRACT);
		parameters.add(OrderParameter.OFFSET);
		parameters.add(OrderParameter.PRICE);
		parameters.add(OrderParameter.REVERSE_FLAG);
		parameters.add(OrderParameter.BUY_SELL);
		parameters.add(OrderParameter.QUANTITY);
		
		return parameters.getView();
	}	
}
