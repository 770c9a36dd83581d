/*
 * Adapter for date-time values: its converter parses text into a DateTime, and its comparator puts
 * the time nearest the target first.
 */
package CVS.ComponentsV2.matching;

import CVS.util.DateTime;

import java.util.Comparator;
import java.util.function.Function;

public final class DistanceStrategy implements ValueAdapter {

    private final Function converter = (Function<String, DateTime>) DateTime::new;

    @Override
    public Function stringConverter() {
        return converter;
    }

    public Comparator distanceComparator(DateTime targetTime) {
        // Sorts by absolute millisecond gap: with the target at 1000, items at 700 and 1200 get
        // keys 300 and 200, so 1200 sorts first.
        return Comparator.comparing((DateTime item) -> Math.abs(item.getMillis() - targetTime.getMillis()));
    }

    @Override
    public Comparator comparatorFor(Object target) {
        // Throws ClassCastException unless the target is a DateTime.
        return distanceComparator((DateTime) target);
    }
}
