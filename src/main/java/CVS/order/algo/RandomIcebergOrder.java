package CVS.order.algo;

import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderType;
import CVS.r.order.MessageView;
import CVS.util.StringBuilderPool;

/**
 * Random iceberg order executes random odd-lots size.
 */
public class RandomIcebergOrder extends BuySellOrder {
	/**
	 * Accounts and their lot counts are paired by index; toString reads levels.get(i) for each
	 * account, so levels must be at least as long as orderBook.
	 */
	private ObjectList orderBook = new ObjectList();
	private IntList levels = new IntList();
	/**
	 * 0 means the sum has not been computed; setLevels and copyFrom reset it.
	 */
	private int cachedTotalQuantity = 0;
	
	private int maxRandomIncrement;
	private boolean enableDelay;
	
	private DelayMode delayMode = DelayMode.FIXED;
	/**
	 * Defaults are a random range of 0 to 10 and a fixed delay of 0; delayMode decides which
	 * values apply.
	 */
	private int minRandomDelay = 0, maxRandomDelay = 10, delay = 0;
	
	private int totalQuantity;
	private double price;

	/**
	 * Creates the random iceberg order.
	 */
	public RandomIcebergOrder() {
		super(OrderType.RANDOM_ICEBERG);
		enableDelay = false;
	}
	
	/**
	 * Sets the maximum increment used to compute the random quantity.
	 * @param maxRandomIncrement the maximum random increment.
	 */
	public void setMaxRandomIncrement(int maxRandomIncrement) { this.maxRandomIncrement = maxRandomIncrement; }
	
	/**
	 * @return the maximum increment used to compute the random quantities
	 */
	public int getMaxRandomIncrement() { return maxRandomIncrement; }
	
	/**
	 * Sets the total quantity of the iceberg.
	 * @param totalQuantity the iceberg quantity
	 */
	public void setTotalQuantity(int totalQuantity) { this.totalQuantity = totalQuantity; }
	
	/**
	 * @return the total quantity of the iceberg
	 */
	@Override
	public int getTotalQuantity() { return totalQuantity; }
	
	/**
	 * Sets the iceberg price.
	 * @param price the iceberg price
	 */
	public void setPrice(double price) { this.price = price; }
	
	/**
	 * @return the iceberg price
	 */
	public double getPrice() { return price; }
	
	/**
	 * Sets to <code>true</code> to enable delay.
	 */
	public void setEnableDelay(boolean enableDelay) { this.enableDelay = enableDelay; }
	
	/**
	 * @return <code>true</code> if the delay is enabled
	 */
	public boolean isEnableDelay() { return enableDelay; }
	
	/**
	 * Sets the delay mode. Value must be either {@link DelayMode#FIXED} or {@link DelayMode#RANDOM}.
	 * @param delayMode the delay mode
	 */
	public void setDelayMode(DelayMode delayMode) { this.delayMode = delayMode; }
	
	/**
	 * @return the delay mode
	 */
	public DelayMode getDelayMode() { return delayMode; }
	
	/**
	 * Sets the minimum random delay.
	 * @param minRandomDelay the minimum random delay value
	 */
	public void setMinRandomDelay(int minRandomDelay) { this.minRandomDelay = minRandomDelay; }
	
	/**
	 * Sets the maximum random delay.
	 * @param maxRandomDelay the maximum random delay value
	 */
	public void setMaxRandomDelay(int maxRandomDelay) { this.maxRandomDelay = maxRandomDelay; }
	
	/**
	 * Sets the fixed delay.
	 * @param delay the fixed delay
	 */
	public void setDelay(int delay) { this.delay = delay; }
	
	/**
	 * @return the minimum random delay value
	 */
	public int getMinRandomDelay() { return minRandomDelay; }
	
	/**
	 * @return the maximum random delay value
	 */
	public int getMaxRandomDelay() { return maxRandomDelay; }
	
	/**
	 * @return the fixed mode delay
	 */
	public int getDelay() { return delay; }
	
	@Override 
	public void copyFrom(AbstractOrder other){
		super.copyFrom(other);
		
		RandomIcebergOrder template = (RandomIcebergOrder)other;
		setContract(template.getContract());	
		
		maxRandomIncrement = template.maxRandomIncrement;
		totalQuantity = template.totalQuantity;
		price = template.price;
			
		// Cleared and refilled rather than reassigned, so this order keeps its own list objects
		// and does not share the template's.
		orderBook.clear();
		levels.clear();

		orderBook.addAll(template.orderBook.getView());
		levels.addAll(template.levels.getView());
		// The cached sum is reset because the levels were just replaced.
		cachedTotalQuantity = 0;
		
		delayMode = template.delayMode;
		minRandomDelay = template.minRandomDelay;
		maxRandomDelay = template.maxRandomDelay;
		
		delay = template.delay;
		enableDelay = template.enableDelay;
	}
	
	@Override
	public String toString(){
		// The pooled builder is turned into a String before it is recycled, since recycling hands
		// it back for reuse.
		StringBuilder str = StringBuilderPool.borrow();
		
		str.append("[");
		str.append(getOrderType());	
		
		for(int i=0; i<orderBook.size(); i++){
			final MessageView account = (MessageView)orderBook.get(i);
			final int weight = levels.get(i);
			
			str.append(" account="); 
			str.append(account);
			str.append(" weight="); 
			str.append(weight);
		}
		str.append(" buySell="); str.append(getBuySell());
		str.append(" contract="); str.append(getContract());
		str.append(" maxRandomIncrement="); str.append(maxRandomIncrement);
		str.append(" totalQuantity="); str.append(totalQuantity);
		str.append(" price="); str.append(price);
		str.append(" enableDelay="); str.append(enableDelay);
		
		// Only the values of the active delay mode are printed; enableDelay is printed regardless.
		if(delayMode == DelayMode.FIXED){
			str.append(" delay="); str.append(delay);
		} else if(delayMode == DelayMode.RANDOM){
			str.append(" minRandomDelay="); str.append(minRandomDelay);
			str.append(" maxRandomDelay="); str.append(maxRandomDelay);
		}

		String s = str.toString();
		StringBuilderPool.recycle(str);
		
		return s;
	}

	@Override
	public void scale(int factor){
	}
	
	/**
	 * @return the list of accounts involved in the iceberg
	 */
	public ObjectListView getOrderBook() { return orderBook.getView(); }
	
	/**
	 * Sets the list of accounts.
	 * @param orderBook the accounts
	 */
	public void setOrderBook(final ObjectListView orderBook) { this.orderBook.clear(); this.orderBook.addAll(orderBook); }

	/**
	 * @return the list of iceberg levels.
	 */
	public IntList getLevels() { return levels; }

	/**
	 * Sets the list of levels
	 * @param levels the levels stored in the form of number of lots per account
	 * as given by a call to {@link #getOrderBook()}.
	 */
	public void setLevels(final IntList levels) { this.levels.clear(); this.levels.addAll(levels.getView()); this.cachedTotalQuantity = 0; }
	
	/**
	 * @return the sum of the level quantities
	 */
	public int computeTotalQuantity(){
		// A cached 0 cannot be told from "not computed", so levels summing to 0 are summed again
		// on every call. getLevels returns the live list, and edits made through it leave the
		// cache unchanged.
		if(cachedTotalQuantity != 0)
			return cachedTotalQuantity;
		
		cachedTotalQuantity = 0;
		for(int i=0; i<levels.size(); i++){
			final int val = levels.get(i);
			// Integer.MIN_VALUE entries add nothing. Example: levels 5, MIN_VALUE, 3 give 8.
			if(val == Integer.MIN_VALUE)
				continue;
			
			// int addition wraps silently if the sum exceeds Integer.MAX_VALUE.
			cachedTotalQuantity += val;
		}
		
		return cachedTotalQuantity;
	}
}
