package CVS.chart;

/**
 * A bar resolution: a type ("intraday", "tick", "day", ...) and a count of bars of that type.
 */
public interface NamedItem {
    String getType();
    int getRange();

    // The other forms under which callers ask for the type and the count.
    default String getName() {
        return getType();
    }

    default String getUnit() {
        return getType();
    }

    default String getKey() {
        return getType();
    }

    default int getIndex() {
        return getRange();
    }

    default int getCount() {
        return getRange();
    }

    default int getResRange() {
        return getRange();
    }

    default int getAmount() {
        return getRange();
    }
}
