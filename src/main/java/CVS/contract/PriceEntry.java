/*
 * Mutable record for one registered editor, holding its display name, its latest old and new text,
 * and the price it had before being emptied.
 */
package CVS.contract;

import java.util.Objects;

@SuppressWarnings ("javadoc")
class PriceEntry
{
	public PriceEditor field;
	public String fieldName;
	public String oldPrice;
	public String newPrice;
	public String adjustedPrice;

	PriceEntry(PriceAdjustmentTracker owner)
	{
		Objects.requireNonNull(owner);
	}
}
