package CVS.timesales;

import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

/**
 * Extractor which takes trade objects and returns the values of the attributes
 * required for filtering the trades.
 */
class TradeFilterValues implements ValueExtractor {

    final TimeSalesTableModel context;

    /**
     * The filter is only checked for null; it is not kept.
     */
    TradeFilterValues(TradeFilters filter, TimeSalesTableModel context) {
        this.context = context;
        Objects.requireNonNull(filter);
    }

    /**
     * This is the main work of the class - take an object and attribute name,
     * and return its value.
     */
    @Override
    public Object extract(Object source, String attrName) {
        // A null source gives null. A source that is not a Trade throws on the cast.
        if (source == null) {
            return null;
        } else {
            Trade alert = (Trade) source;
            // The Value attribute filters on the trade's label, not its price. Unknown names give
            // null.
            if (context.getHeaderByIdentifier("Value").equals(attrName)) { // handle
                                                                      // price
                                                                      // attribute
                return alert.getLabel();
            } else if (context.getHeaderByIdentifier("Time").equals(attrName)) { // handle
                                                                            // time
                                                                            // attribute
                return alert.getTime();
            }
        }
        return null;
    }
}
