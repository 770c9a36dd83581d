/*
 * Holds the price, quantity and count of one order-book level, as filled by ErisBookData.
 */
package CVS.quotes;

import java.util.Objects;

class BookLevel
{
	public double price;
	public long quantity;
	public long count;

	BookLevel(ErisBookData data)
	{
		Objects.requireNonNull(data);
	}
}
