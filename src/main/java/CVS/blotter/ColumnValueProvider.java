/*
 * Turns a trade row into the value shown for a named column, so the filter can read row values by
 * header name. Each call compares the requested name with the localized header of each known
 * column identifier in a fixed order and returns the first match's value, or null when no header
 * matches.
 */
package CVS.blotter;

import CVS.quotes.PriceConverter;
import CVS.G.filter.manager.ValueExtractor;

/** Provides the column values of trade rows. */
class ColumnValueProvider implements ValueExtractor {

	final BlotterColumnModel columnNames;

	ColumnValueProvider(TradeTableModel mdl, BlotterColumnModel columnNames) {
		this.columnNames = columnNames;
	}

	/** {@inheritDoc} */
	@Override
	public Object extract(Object srcObject, String columnName) {
		TradeRow t = (TradeRow) srcObject;
		// Symbol maps to the security's name, while Description maps to the symbol text the row
		// built for itself.
		if (columnNames.getHeaderByIdentifier("Symbol").equals(columnName)) {
			return t.getSecurity().getName();
		}
		else if (columnNames.getHeaderByIdentifier("Description").equals(columnName)) {
			return t.getSymbol();
		}
		else if (columnNames.getHeaderByIdentifier("Size").equals(columnName)) {
			return t.getSizeText();
		}
		else if (columnNames.getHeaderByIdentifier("Last Trade").equals(columnName)) {
			// Prices are formatted afresh on each call from the security and the numeric value,
			// then turned into the legacy form when fractional display is active.
			String lastArgs = PriceConverter.formatPrice(t.getSecurity(), t.getLastPrice().doubleValue());
			if (PriceConverter.isFractional()) {
				lastArgs = PriceConverter.toLegacyFormat(lastArgs);
			}
			return lastArgs;
		}
		else if (columnNames.getHeaderByIdentifier("Net Change").equals(columnName)) {
			String netArgs = PriceConverter.formatPrice(t.getSecurity(), t.getNetChange());
			if (PriceConverter.isFractional()) {
				netArgs = PriceConverter.toLegacyFormat(netArgs);
			}
			return netArgs;
		}
		else if (columnNames.getHeaderByIdentifier("Net Change Perc").equals(columnName)) {
			return t.getNetChangePercText();
		}
		else if (columnNames.getHeaderByIdentifier("Timestamp").equals(columnName)) {
			return t.getTimestamp().toString();
		}
		else {
			return null;
		}
	}
}
