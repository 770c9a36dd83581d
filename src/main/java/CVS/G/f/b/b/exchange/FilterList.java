/*
 * Pairs a collection of names with a predicate and yields the names that pass both that predicate
 * and the shared availability check. The no-argument form uses the full product-type list.
 */
package CVS.G.f.b.b.exchange;

import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilterList {

    private final Collection items;
    private final Predicate predicate;

    public FilterList(final Collection items, Predicate predicate) {
        this.items = items;
        this.predicate = predicate;
    }

    public FilterList(final Collection items) {
        this(items, FilterFactory.acceptAll);
    }

    public FilterList() {
        this(FilterFactory.PRODUCT_TYPES, FilterFactory.acceptAll);
    }

    public Collection filtered() {
        // Example: items Futures and Fx, with Fx gated off, give just Futures. A new list is built
        // on every call.
        Predicate and = FilterFactory.availabilityFilter.and(predicate);
        final Stream stream = items.stream();
        return (Collection) stream.filter(and).collect(Collectors.toList());
    }
}
