package CVS.quotes;

import CVS.A.currency.RatesSource;
import CVS.util.RunnableTask;

import java.util.Hashtable;
import java.util.Objects;

/**
 * Carries a batch of rates onto the "FXRates" context, where the currency API applies it.
 */
class FamilyMapping extends RunnableTask {
    final CurrencyApi owner;
    final Hashtable rates;
    final RatesSource source;

    FamilyMapping(CurrencyApi owner, Hashtable rates, RatesSource source) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.rates = rates;
        this.source = source;
    }

    @Override
    protected void execute() {
        owner.applyRates(rates, source);
    }
}
