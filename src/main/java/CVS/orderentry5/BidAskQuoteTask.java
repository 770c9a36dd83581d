/*
 * Monitor task that, when executed, writes a bid and ask Money pair into the owning
 * AdditionalInfoController's values under that store's bid and ask keys. Only the owner is checked
 * for null at construction.
 */
package CVS.orderentry5;

import CVS.util.MonitorTask;
import CVS.contract.Money;

import java.util.Objects;

class BidAskQuoteTask extends MonitorTask {

    BidAskQuoteTask(AdditionalInfoController _owner, Money _bid, Money _ask) {
        super();
        bid = _bid;
        ask = _ask;
        owner = Objects.requireNonNull(_owner);
    }

    @Override
    protected void execute() {
        owner.values.put(owner.values.bidKey, bid);
        owner.values.put(owner.values.askKey, ask);
    }

    final Money bid;
    final Money ask;
    final AdditionalInfoController owner;
}
