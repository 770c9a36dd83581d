/*
 * Holds the layout data of one cell and creates its LayoutSpacing; the owner manager is only
 * checked for null and is not kept.
 */
package CVS.chart;

import CVS.contract.Money;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Objects;

class LayoutCell {

	RangeSelector geometry;
	Rectangle bounds;
	Insets margins;
	char symbol;
	double scale;
	Money style;
	LayoutSpacing spacing;

	LayoutCell(ChartPrimitivesManager owner, RangeSelector geometry, Rectangle bounds, Insets margins, char symbol,
			double scale, Money style, int strategy, int matchingStrategy, int flags) {
		Objects.requireNonNull(owner);
		this.geometry = geometry;
		this.bounds = bounds;
		this.margins = margins;
		this.symbol = symbol;
		this.scale = scale;
		this.style = style;
		// strategy, matchingStrategy and flags become the spacing's rowCount, columnCount and gap,
		// matched by position only.
		spacing = new LayoutSpacing(this, strategy, matchingStrategy, flags);
	}
}
