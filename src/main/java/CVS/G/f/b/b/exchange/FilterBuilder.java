/*
 * Fluent builder that collects up to three optional filter sources (product types, exchanges and
 * strategy categories) and hands them to a FilterFactory. Each with method replaces any earlier
 * value for its slot. A slot that is never set stays null, so the factory builds no panel for it.
 */
package CVS.G.f.b.b.exchange;

import java.util.Collection;
import java.util.function.Predicate;

public class FilterBuilder {

    private FilterList types = null;
    private InstrumentFilter instruments = null;
    private StrategyFilter strategies = null;

    public FilterBuilder withTypes(Collection items) {
        this.types = new FilterList(items);
        return this;
    }

    /**
     * The predicate screens exchange names. The collection becomes the type list that the exchange
     * filter checks for futures, options, strategies or equities.
     */
    public FilterBuilder withFilteredInstruments(
            Collection instruments, Predicate filter) {
        this.instruments = new InstrumentFilter(new FilterList(instruments), filter);
        return this;
    }

    public FilterBuilder withInstruments(Collection instruments) {
        this.instruments = new InstrumentFilter(new FilterList(instruments));
        return this;
    }

    public FilterBuilder withDefaultInstruments() {
        this.instruments = new InstrumentFilter();

        return this;
    }


    public FilterBuilder withStrategies() {
        this.strategies = new StrategyFilter();
        return this;
    }

    public FilterFactory build() {
        return new FilterFactory(types, instruments, strategies);
    }
}
