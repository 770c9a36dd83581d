/*
 * Fills a quote row's contract text fields from a normalized form of its contract, then tells the
 * row's update listener about each field. resolveContract prefers the factory's normalized
 * contract and, for strategies, the factory's strategy form, turning a strategy without a category
 * into a typed one only for front-month requests. isInactive reports whether the stored contract
 * can be resolved or is a strategy without a category.
 */
package CVS.quotes.monitor;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.QuoteFormatter;
import CVS.contract.InstrumentNames;
import CVS.contract.Strategy;
import CVS.util.RunnableTask;

class QuoteRefresh extends RunnableTask {

    private Contract contract;
    private boolean frontMonth;

    final QuoteModel quote;

    QuoteRefresh(QuoteModel quote, Contract contract, boolean frontMonth) {
        super();

        this.quote = quote;

        this.contract = contract;
        this.frontMonth = frontMonth;
    }

    @Override
    protected void execute() {
        Contract normalizedContract = resolveContract();

        // Every field is written before any notification, so listeners never see a row with only
        // some fields updated.
        quote.contract = normalizedContract.getDescription();
        quote.contractMonth = ContractFactory.describeExpiry(normalizedContract);
        quote.contractDescription = ContractFactory.describe(normalizedContract);
        quote.quotedInstrument = QuoteFormatter.quoteText(normalizedContract);
        quote.shortInstrument = InstrumentNames.shortName(normalizedContract);

        quote.strike = quote.getStrike(normalizedContract);

        // With no listener the fields are still updated, just silently.
        if (quote.updateListener != null) {
            quote.updateListener.onChange(quote, QuoteField.CONTRACT);
            quote.updateListener.onChange(quote, QuoteField.CONTRACT_MONTH);
            quote.updateListener.onChange(quote, QuoteField.CONTRACT_DESCRIPTION);
            quote.updateListener.onChange(quote, QuoteField.QUOTED_INSTRUMENT);
            quote.updateListener.onChange(quote, QuoteField.SHORT_INSTRUMENT);
            quote.updateListener.onChange(quote, QuoteField.ORDER_ENTRY);
            quote.updateListener.onChange(quote, QuoteField.BUY_ORDERS);
            quote.updateListener.onChange(quote, QuoteField.SELL_ORDERS);
            quote.updateListener.onChange(quote, QuoteField.NET_POSITION);
            quote.updateListener.onChange(quote, QuoteField.STRIKE);
        }
    }

    private Contract resolveContract() {
        Contract source = contract;
        Contract normalizedContract = contract;
        ContractFactory factory = ContractFactory.getInstance();
        Contract resolved = factory.normalize(source);

        // If normalization yields null, the original contract is used unchanged.
        if (resolved != null) {
            normalizedContract = resolved;
        }
        if (factory.isStrategy(normalizedContract)) {
            Strategy strategy = factory.asStrategy(normalizedContract);
            // The typed conversion applies only to a strategy with no category and only when
            // frontMonth is set; a null conversion keeps the untyped strategy.
            if (strategy != null && strategy.getCategory() == null && frontMonth) {
                Strategy typedStrategy = factory.toTypedStrategy(strategy);
                if (typedStrategy != null) {
                    strategy = typedStrategy;
                }
            }

            // If asStrategy returns null, the normalized contract is kept as it is.
            if (strategy != null) {
                normalizedContract = strategy;
            }
        }

        return normalizedContract;
    }

    public boolean isInactive() {
        ContractFactory factory = ContractFactory.getInstance();
        Contract currentContract = contract;
        // True if either condition holds; false only when the contract cannot be resolved and is
        // not a category-less strategy.
        if (factory.canResolve(currentContract)) {
            return true;
        }
        Strategy currentStrategy = factory.asStrategy(currentContract);
        if (currentStrategy != null && currentStrategy.getCategory() == null) {
            return true;
        }
        return false;
    }

}
