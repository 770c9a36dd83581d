/*
 * Decides which filter sections a popup shows and builds them in a fixed order: types, then
 * strategy categories, then exchanges. Each section is backed by an optional source. A section
 * appears only if its source exists and yields at least one name after filtering, so feature
 * gating or empty exchange data can hide it. The class also maps a contract to one of the
 * product-type captions and holds the shared predicates that FilterList and the other sources use.
 */
package CVS.G.f.b.b.exchange;

import CVS.FeatureGate;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.table.filter.header.FilterModel;
import ui.filter.popup.FilterPopup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class FilterFactory {
    public static final List PRODUCT_TYPES =
            Collections.unmodifiableList(
                    Arrays.asList("Futures", "Options", "Strategies",
                            "Equities", "Fx")
            );

    /**
     * The same product-type list seeds both the type checkboxes and the exchange filter's type
     * checks.
     */
    public static FilterFactory createDefault() {
        List items = PRODUCT_TYPES;
        return new FilterBuilder()
                .withTypes(items)
                .withInstruments(items)
                .withStrategies()
                .build();
    }


    /**
     * Checks run in a fixed order and the first match wins, so a contract the factory reports as
     * both a future and a strategy is labelled Futures. A contract matching none yields an empty
     * string, which is not one of PRODUCT_TYPES.
     */
    public static String categoryOf(final Contract contract) {
        final ContractFactory factory = ContractFactory.getInstance();
        if (factory.isFuture(contract)) {
            return "Futures";
        }
        if (factory.isOption(contract)) {
            return "Options";
        }

        if (factory.isStrategy(contract)) return "Strategies";

        if (factory.isEquity(contract)) {
            return "Equities";
        }
        if (factory.isRate(contract)) {
            return "Fx";
        }
        return "";
    }

    public static FilterBuilder builder() {
        return new FilterBuilder();
    }

    /**
     * Hides Equities and Fx when the feature gate reports them unavailable; every other string
     * passes. FilterList always ANDs this with its own predicate.
     */
    static final Predicate availabilityFilter = (Predicate<String>) s -> {
        if (s.equals("Equities")) {
            return FeatureGate.isEquitiesAvailable();
        }
        if (s.equals("Fx")) {
            return FeatureGate.isFxAvailable();
        }
        return true;
    };

    static final Predicate acceptAll = (Predicate) e -> true;

    /**
     * Any of these three may be null when the builder left the slot unset; the has methods then
     * report the section as absent.
     */
    private final FilterList typesSource;
    private final InstrumentFilter instrumentSource;
    private final StrategyFilter strategySource;



    public PanelBundle createPanels(final SelectionController controller,
                                    final FilterModel model,
                                      final FilterPopup owner) {

        // Each panel goes into the bundle both as a panel and as a label-width participant, so the
        // bundle's two lists stay the same length and order.
        PanelBundle bundle = new PanelBundle();
        if (hasTypes()) {
            final ControlledPanel panel = new TypeFilterPanel(controller, model,
                    typesSource);
            bundle.add( panel,(LabelWidthAware)panel);
        }


        if (hasStrategies()) {

            CategorySection panel = new CategorySection(controller, model, strategySource);
            bundle.add( panel,  panel);
        }
        // exchanges
        if (hasInstruments()){

            ExchangePanel panel = new ExchangePanel(controller, model,owner,instrumentSource);
            bundle.add(panel, panel  );
        }

        return bundle;
    }

    FilterFactory(FilterList items,
                  InstrumentFilter instruments,
                  StrategyFilter financing
    ) {
        this.typesSource = items;
        this.instrumentSource = instruments;
        this.strategySource = financing;


    }

    public Optional findTypesSource() {
        return Optional.ofNullable(typesSource);
    }

    public Optional findStrategySource() {
        return Optional.ofNullable(strategySource);
    }

    public Optional findInstrumentSource() {
        return Optional.ofNullable(instrumentSource);
    }

    /**
     * Uses the filtered list, so a types source holding only Equities and Fx yields no panel when
     * both are gated off.
     */
    public boolean hasTypes() {
        final Optional s = findTypesSource();
        if (!s.isPresent()) return false;
        FilterList list = (FilterList) s.get();

        final Collection items = list.filtered();
        return items.size() > 0;
    }

    public boolean hasStrategies() {
        final Optional s = findStrategySource();
        if (!s.isPresent()) return false;

        final StrategyFilter filter = (StrategyFilter) s.get();
        final List strategyNames = filter.strategyNames();
        return strategyNames.size() > 0;
    }

    /**
     * Reads every exchange name from both exchange sources just to test whether the list is empty.
     */
    public boolean hasInstruments() {
        final Optional s = findInstrumentSource();
        if (!s.isPresent()) return false;
        final InstrumentFilter instrumentFilter = (InstrumentFilter) s.get();
        final List names = instrumentFilter.allNames();
        return names.size() > 0;
    }
}
