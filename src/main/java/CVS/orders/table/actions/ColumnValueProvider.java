/*
 * Supplies filter values per column: the owner turns the attribute, a column header, into a column
 * identifier, and for Strategy rows that identifier picks the label, the venue, or a ProductFilter
 * wrapping the bid quote.
 */
package CVS.orders.table.actions;

import CVS.marketmaking.schedule.Strategy;
import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

/**
 * Extractor of the column values to be used with <code>FilterManager</code> implementations.
 * 
 *
 */
class ColumnValueProvider implements ValueExtractor {

	final StrategyColumns owner;
	
	/**
	 * The owner cannot be <code>null</code>.
	 * @param owner
	 */
	ColumnValueProvider(StrategyColumns owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public Object extract(Object value, String attribute) {
		if (value == null) return null;
		String header = owner.lookupValue(attribute);
		if (header == null) return null;
		if (value instanceof Strategy) {
			Strategy strategy = (Strategy)value;
			switch (header) {
			case "AC":return strategy.getDescriptor().getLabel();
			case "NM":return strategy.getDescriptor().getVenue();
			case "CT": return new ProductFilter(strategy.getDescriptor().getBidQuote());
			}
		}
		// Other identifiers and non-Strategy values are returned unchanged.
		return value;
	}

}
