/*
 * Wraps one CurrencyRatesApi.populate call as a queued task; owner must be non-null, while key and
 * rates are passed through unchecked.
 */
package CVS.A.currency;

import CVS.r.order.AccountSettings;
import CVS.util.RunnableTask;

import java.util.Hashtable;
import java.util.Objects;

class PopulateTask extends RunnableTask {

    final AccountSettings key;
    final Hashtable rates;
    final CurrencyRatesApi owner;

    PopulateTask(CurrencyRatesApi owner, AccountSettings key, Hashtable rates) {
        super();
        this.key = key;
        this.rates = rates;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.populate(key, rates);
    }

}
