package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;

/**
 * Input used to initialize the fill dialog: one order to fill.
 */
public class FillInput extends FillEntry
{
	/**
	 * A NaN price or a quantity of zero or less lets the dialog choose a default.
	 */
	public FillInput (CVSOrder order, double price, int quantity)
	{
		super (order, price, quantity);
	}
}
