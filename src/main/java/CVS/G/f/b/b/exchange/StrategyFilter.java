/*
 * Supplies the strategy category names for the category section. The names are read fresh from
 * ExchangesData on each call and screened by a predicate that, by default, accepts every name.
 * FilterFactory shows the category section only when this list is non-empty.
 */
package CVS.G.f.b.b.exchange;

import CVS.contract.ExchangesData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StrategyFilter {

    private final Predicate filter;

    public  StrategyFilter(Predicate filter) {
        this.filter = filter;
    }

    public StrategyFilter() {
        this(FilterFactory.acceptAll);
    }
    /**
     * Returns the category names accepted by the filter.
     */
    public List strategyNames() {

        final CVS.contract.ExchangesData data = ExchangesData.getInstance();
        final Iterator iterator = data.iterateCategories();
        final List result = new ArrayList();
        iterator.forEachRemaining((Consumer) result::add);
        return (List) result.stream().filter(filter).collect(Collectors.toList());
    }
}
