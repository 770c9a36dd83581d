/*
 * Mutable record of one open price selector: its style, the price selection, the cell rectangle it
 * was opened for, the sub-area within that cell and the column field; the owner is only checked
 * for null and is not stored.
 */
package CVS.q.x.buysell;

import CVS.priceselector.PriceSelection;
import CVS.priceselector.SelectorStyle;
import CVS.quotes.monitor.QuoteField;

import java.awt.Rectangle;
import java.util.Objects;

class PriceSelectorState
{
	public SelectorStyle label;
	public PriceSelection priceOptions;
	public Rectangle anchor;
	public Rectangle bounds;
	public QuoteField instrument;

	PriceSelectorState(PriceSelectorController owner)
	{
		Objects.requireNonNull(owner);
	}
}
