/*
 * Builds value adapters that turn text into comparable values and rank items by how close they are
 * to a target. Two shortcuts hand a list plus an adapter to a RangeTextPanel. Every call returns a
 * fresh adapter instance, so callers never share adapter state.
 */
package CVS.ComponentsV2.matching;

import java.util.Comparator;
import java.util.List;

public class ComparatorFactory {
    public static RangeTextPanel createTextSorter(List items) {
        return new RangeTextPanel(items, textStrategy());
    }

    public static RangeTextPanel createDistanceSorter(List items) {
        return new RangeTextPanel(items, distanceStrategy());
    }

    public static ValueAdapter textStrategy() {
        return new TextStrategy();
    }

    public static ValueAdapter distanceStrategy() {
        return new DistanceStrategy();
    }

    public static ValueAdapter numericStrategy() {
        return new NumericStrategy();
    }

    // Without a comparator the target itself is returned; otherwise the item the comparator ranks lowest.
    public static Object findNearest(List items, Object targetValue, Comparator comparator) {
        // A null comparator skips the search: the list is never read, and the target comes back
        // unchanged.
        if (comparator == null) {
            return targetValue;
        } else {
            // An empty list gives an empty Optional, which comes back as null.
            return items.stream().min(comparator).orElse(null);
        }
    }
}
