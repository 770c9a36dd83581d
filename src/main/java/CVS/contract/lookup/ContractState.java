package CVS.contract.lookup;

/**
 * The product types, categories and exchanges that a contract lookup offers.
 */
public class ContractState {

    private final boolean futures;
    private final boolean optionsChain;
    private final boolean options;
    private final boolean strategy;
    private final boolean stocks;
    private final boolean fx;
    private final boolean equityOutrights;
    private final boolean equityDerivatives;
    private final boolean categoriesShown;
    private final boolean exchangesShown;
    private final boolean allListings;
    private final String[] exchanges;
    private final String[] categories;

    public ContractState(boolean futures, boolean optionsChain, boolean options, boolean strategy,
            boolean stocks, boolean fx, boolean equityOutrights, boolean equityDerivatives) {
        this(futures, optionsChain, options, strategy, stocks, fx, equityOutrights, equityDerivatives,
                true, true, true, null, null);
    }

    public ContractState(boolean futures, boolean optionsChain, boolean options, boolean strategy,
            boolean stocks, boolean fx, boolean equityOutrights, boolean equityDerivatives,
            boolean categoriesShown, boolean exchangesShown, boolean allListings) {
        this(futures, optionsChain, options, strategy, stocks, fx, equityOutrights, equityDerivatives,
                categoriesShown, exchangesShown, allListings, null, null);
    }

    public ContractState(boolean futures, boolean optionsChain, boolean options, boolean strategy,
            boolean stocks, boolean fx, boolean equityOutrights, boolean equityDerivatives,
            boolean categoriesShown, boolean exchangesShown, boolean allListings,
            String[] exchanges, String[] categories) {
        this.futures = futures;
        this.optionsChain = optionsChain;
        this.options = options;
        this.strategy = strategy;
        this.stocks = stocks;
        this.fx = fx;
        this.equityOutrights = equityOutrights;
        this.equityDerivatives = equityDerivatives;
        this.categoriesShown = categoriesShown;
        this.exchangesShown = exchangesShown;
        this.allListings = allListings;
        this.exchanges = exchanges;
        this.categories = categories;
    }

    public boolean isFutures() {
        return futures;
    }

    public boolean isOptionsChain() {
        return optionsChain;
    }

    public boolean isOptions() {
        return options;
    }

    public boolean isStrategy() {
        return strategy;
    }

    public boolean isStocks() {
        return stocks;
    }

    public boolean isFx() {
        return fx;
    }

    public boolean isEquityOutrights() {
        return equityOutrights;
    }

    public boolean isEquityDerivatives() {
        return equityDerivatives;
    }

    public boolean showsCategories() {
        return categoriesShown;
    }

    public boolean showsExchanges() {
        return exchangesShown;
    }

    /** Null or empty: every exchange. */
    public String[] getExchanges() {
        return exchanges;
    }

    /** Null or empty: every category. */
    public String[] getCategories() {
        return categories;
    }

    // The stocks lookup reads the same state under its own names.

    public boolean hasSymbolFilter() {
        return exchangesShown;
    }

    public String[] getExchangeNames() {
        return exchanges;
    }

    public boolean includesStocks() {
        return stocks;
    }

    public boolean includesDerivatives() {
        return equityDerivatives;
    }

    public boolean supportsDerivatives() {
        return equityDerivatives;
    }

    /** True when symbols without a listing on the chosen exchanges are offered too. */
    public boolean includesAll() {
        return allListings;
    }
}
