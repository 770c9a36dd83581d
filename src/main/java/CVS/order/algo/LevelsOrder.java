/*
 * Holds up to ten explicitly set level quantities and prices with a total quantity. The level
 * count is found by consuming the total level by level, and the generic setField/getField path
 * maps indexed QUANTITY and PRICE parameters onto the arrays.
 */
package CVS.order.algo;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class LevelsOrder extends MultiLevelOrder {
	private int totalQuantity;
	/**
	 * Fixed ten slots, indexed from 0; a write beyond index 9 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] quantities = new int[10];
	private double[] prices = new double[10];
	
	public void setTotalQuantity(int totalQuantity){ this.totalQuantity = totalQuantity;}
	@Override
	public int getTotalQuantity(){ return totalQuantity; }
	
	public void setQuantityAt(int level, int qty){ quantities[level] = qty; }
	public void setPriceAt(int level, double price){ prices[level] = price; }
	
	@Override
	public int getNumberOfLevels(){ 
		// Works on a local copy so the field is untouched. Example: total 30 with quantities 10,
		// 15, 5 leaves 0 after the third level, giving 3; if the quantities never cover the total,
		// the loop runs all ten slots.
		int totalQuantity = this.totalQuantity;
		int level = 0;
		
		for(int i=0; i<quantities.length; i++){
			final int qty = quantities[i];
			
			totalQuantity -= qty;
			level++;
			
			if(totalQuantity <= 0)
				break; // No more quantities
		}
		
		// Clip. The order contains at maximum 10 levels
		return level < 1 ? 1 :
						level > 10 ? 10 :
									  level;
	}
	
	@Override
	public int getQuantity(final int level){
		return quantities[level];
	}
	
	@Override
	public double getPrice(final int level){
		return prices[level];
	}

	@Override
	public void copyFrom(final AbstractOrder order) {
		super.copyFrom(order);
		
		final LevelsOrder other = (LevelsOrder)order;
		this.totalQuantity = other.totalQuantity;
		
		// Copies element by element into this order's own arrays, so later edits to either order
		// do not reach the other.
		for(int i=0; i<quantities.length; i++){
			quantities[i] = other.quantities[i];
		}
		
		for(int i=0; i<prices.length; i++){
			prices[i] = other.prices[i];
		}
	}
	
    @Override
    public void setField(OrderType type, OrderParameter parameter, Object value) {		
    	// Indexed parameters carry a 1-based level number, hence index-1 below to reach the
    	// 0-based array slot.
    	final OrderParameter baseParam = OrderParameter.baseOf(parameter);
    	final int index = OrderParameter.indexOf(parameter);
    	
    	if(baseParam == OrderParameter.QUANTITY){
    		setQuantityAt(index-1, (int)value);
    	} else if(baseParam == OrderParameter.PRICE){
    		setPriceAt(index-1, (double)value);
    	} else if(parameter == OrderParameter.NUMBER_OF_LEVELS){
    		// Computed from the level quantities
    	} else if(parameter == OrderParameter.TOTAL_QUANTITY){
    		setTotalQuantity((int)value);    		
    	} else {
    		super.setField(type, parameter, value);
    	}
    }
	
    @Override
    public Object getField(OrderType type, OrderParameter parameter) {
    	final OrderParameter baseParam = OrderParameter.baseOf(parameter);
    	final int index = OrderParameter.indexOf(parameter);

    	if(baseParam == OrderParameter.QUANTITY){
    		return getQuantity(index-1);
    	} else if(baseParam == OrderParameter.PRICE){
    		return getPrice(index-1);		
    	} else if(parameter == OrderParameter.NUMBER_OF_LEVELS){
    		return getNumberOfLevels();
    	} else if(parameter == OrderParameter.TOTAL_QUANTITY){
    		return getTotalQuantity();    		
    	} else {
    		return super.getField(type, parameter);
    	}
    }
	
	@Override
	public void scale(final int factor) {
		// Prices are left as they are; only quantities scale.
		totalQuantity *= factor;
		for(int i=0; i<quantities.length; i++){
			quantities[i] *= factor;
		}
	}
}
