package CVS.quotes.monitor;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Applies the font settings again when one of the quote, title or override font sizes changes.
 */
class PatternText implements PropertyListener {

	final QuoteTable table;

	PatternText(QuoteTable table) {
		this.table = Objects.requireNonNull(table);
	}

	@Override
	public void propertyChanged(Property property) {
		table.refreshFonts();
	}
}
