/*
 * Adapter for numbers: its converter parses text to a Double, and its comparator puts the value
 * nearest the target first.
 */
package CVS.ComponentsV2.matching;

import CVS.util.SafeNumbers;

import java.util.Comparator;
import java.util.function.Function;

public final class NumericStrategy implements ValueAdapter {

    private final Function converter = (Function<String, Double>) SafeNumbers::parseDoubleOrZero;

    @Override
    public Function stringConverter() {
        return converter;
    }

    public Comparator distanceComparator(Double targetDouble) {
        // Sorts by absolute difference: with target 5.0, items 3.0 and 8.0 get keys 2.0 and 3.0,
        // so 3.0 comes first.
        return Comparator.comparingDouble((Double item) -> Math.abs(item.doubleValue() - targetDouble.doubleValue()));
    }

    @Override
    public Comparator comparatorFor(Object value) {
        return distanceComparator((Double) value);
    }
}
