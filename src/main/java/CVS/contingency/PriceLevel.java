/*
 * One price level: the side and price are fixed at construction, and the quantity can be changed
 * later.
 */
package CVS.contingency;

import CVS.order.Side;

class PriceLevel 
{
	private Side instrument;
	private int quantity;
	private double price;
	
	public PriceLevel(Side instrument, int quantity, double price) 
	{
		this.instrument = instrument;
		this.quantity = quantity;
		this.price = price;
	}
	
	public Side getInstrument() 
	{
		return this.instrument;
	}
	
	/** The side of this level; same as getInstrument(). */
	public Side getSide() 
	{
		return getInstrument();
	}
	
	public int getQuantity() 
	{
		return this.quantity;
	}
	
	public double getPrice() 
	{
		return this.price;
	}
	
	/**
	 * The only mutator; the side and price keep their constructed values.
	 */
	public void setQuantity(int quantity) 
	{
		this.quantity = quantity;
	}
	
}
