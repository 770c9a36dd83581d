/*
 * Describes a ladder of at most ten levels built from a base quantity, a total quantity, a start
 * price and a tick step; getNumberOfLevels sizes it, and getQuantity and getPrice derive each
 * level from the same fields.
 */
package CVS.order.algo;

import CVS.order.Side;

public class LadderOrder extends MultiLevelOrder {
	private int baseQuantity; 
	private int totalQuantity;
	private double price;
	private int step;
	
	public void setBaseQuantity(int baseQuantity){ this.baseQuantity = baseQuantity; }
	public int getBaseQuantity(){ return baseQuantity; }
	
	public void setTotalQuantity(int totalQuantity){ this.totalQuantity = totalQuantity;}
	@Override
	public int getTotalQuantity(){ return totalQuantity; }

	public void setPrice(double price){ this.price = price; }
	public double getPrice(){ return price; }
	
	public void setStep(int step){ this.step = step; }
	public int getStep(){ return step; }
	
	@Override
	public int getNumberOfLevels() {
		// Rounds up: total 25 with base 10 gives 2, and since 20 is below 25 a third level holds
		// the rest.
		int levels = totalQuantity / baseQuantity; // Theoretical number of levels
		if(levels * baseQuantity < totalQuantity )
			levels++; // Add last level
		
		// Clip. The ladder contains at maximum 10 levels
		return levels < 1 ? 1 :
						levels > 10 ? 10 :
									  levels;
	}
	
	@Override
	public int getQuantity(final int level){
		int qty = baseQuantity; // Normal quantity for each level

		int numberOfLevels = getNumberOfLevels();
		// Level is counted from 1 here; with total 25 and base 10, level 3 gets 25 - 20 = 5. When
		// the count is clipped to 10, level 10 takes everything left.
		if(level == numberOfLevels){
			// Last level is the difference between the total quantity
			// and the previously allocated quantities
			final int previousQuantities = baseQuantity * (level - 1);
			final int remaining = totalQuantity - previousQuantities;
			qty = remaining;
		}
		
		return qty;
	}

	@Override
	public double getPrice(final int level){
		// Buy levels step below the price, others above: price 100, step 2, tick 0.25 and level 1
		// gives 99.5 for a buy.
		final int signFactor = getBuySell() == Side.BUY ? -1 : 1;  
		return price + level * signFactor * step * getContract().getTickSize();
	}
	
	@Override
	public void copyFrom(final AbstractOrder order) {
		super.copyFrom(order);
		
		final LadderOrder copy = (LadderOrder)order;
		baseQuantity = copy.baseQuantity;
		totalQuantity = copy.totalQuantity;
		price = copy.price;
		step = copy.step;
	}

	@Override
	public void scale(final int factor) {
		// Only the quantities scale; price and step stay as they are.
		totalQuantity *= factor;
		baseQuantity *= factor;
	}
}
