/*
 * Supplies the exchange names for the exchange section by combining a product-type list with a
 * predicate on exchange names. The type list decides which exchange sources are read. Equity names
 * come from ExchangeDirectory and derivative names from ExchangesData, each read only if its kind
 * of type survives the type list's filtering. Names are gathered fresh on every call and then
 * screened by the predicate.
 */
package CVS.G.f.b.b.exchange;

import CVS.contract.ExchangeDirectory;
import CVS.contract.ExchangesData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class InstrumentFilter {

    /**
     * Applied to exchange names, not to product types; the default accepts every name.
     */
    private final Predicate filter;
    private final FilterList types;

    public InstrumentFilter(final FilterList types, Predicate filter) {
        this.types = types;
        this.filter = filter;
    }

    public InstrumentFilter(final FilterList types) {
        this(types, FilterFactory.acceptAll);
    }

    public InstrumentFilter() {
        this(new FilterList(FilterFactory.PRODUCT_TYPES));
    }

    /**
     * Returns the equity exchange names accepted by the filter.
     */
    public List equityNames() {
        // An Equities entry removed by the feature gate also empties this list.
        if (!hasEquities()) {
            return Collections.emptyList();
        }

        final List result = new ArrayList();
        final CVS.contract.ExchangeDirectory directory =
                ExchangeDirectory.getInstance();
        final Enumeration enumeration = directory.exchangeKeys();
        while (enumeration.hasMoreElements()) {
            result.add(enumeration.nextElement());
        }
        return (List) result.stream().filter(filter).collect(Collectors.toList());
    }

    /**
     * Returns the derivative exchange names accepted by the filter.
     */
    public List derivativeNames() {
        if (!hasDerivatives()) {
            return Collections.emptyList();
        }
        final List result = new ArrayList();
        final CVS.contract.ExchangesData exdata = ExchangesData.getInstance();
        exdata.iterateExchanges().forEachRemaining(result::add);
        return (List) result.stream().filter(filter).collect(Collectors.toList());
    }


    public List allNames() {
        // Once either kind of type is present, both sources are read, with derivative exchanges
        // first. Names found in both sources are not merged.
        if (!hasDerivatives() && !hasEquities()) {
            return Collections.emptyList();
        }
        final List result = new ArrayList();
        final CVS.contract.ExchangesData exdata = ExchangesData.getInstance();
        exdata.iterateExchanges().forEachRemaining(result::add);

        final CVS.contract.ExchangeDirectory directory =
                ExchangeDirectory.getInstance();
        final Enumeration enumeration = directory.exchangeKeys();
        while (enumeration.hasMoreElements()) {
            result.add(enumeration.nextElement());
        }

        return (List) result.stream().filter(filter).collect(Collectors.toList());
    }


    public boolean hasFutures() {
        // Each check refilters the type list, so a gated-off type reads as absent.
        return types.filtered().contains("Futures");

    }


    public boolean hasStrategies() {
        return types.filtered().contains("Strategies");

    }

    public boolean hasOptions() {
        return types.filtered().contains("Options");

    }


    public boolean hasEquities() {
        return types.filtered().contains("Equities");

    }

    public boolean hasDerivatives() {
        // Fx does not count as a derivative here, so a type list holding only Fx reads no exchange
        // source.
        return hasFutures() || hasOptions() || hasStrategies();
    }

    public boolean hasDerivativeNames() {
        // Builds the full filtered list just to test its size.
        return derivativeNames().size() > 0;
    }

    public boolean hasEquityNames() {
         return equityNames().size() > 0;
    }
}
