/*
 * Holds an order with a price and a quantity. In dialog input, a NaN price or a quantity below one
 * makes FillDialog choose its own default.
 */
package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;

class FillEntry
{
	private CVSOrder order;
	private double price;
	private int quantity;
	 
	public FillEntry (CVSOrder order, double price, int quantity)
	{
		this.order = order;
		this.price = price;
		this.quantity = quantity;
	}

	public CVSOrder getOrder ()
	{
		return order;
	}

	public double getPrice ()
	{
		return this.price;
	}

	public int getQuantity ()
	{
		return this.quantity;
	}
}
