/*
 * A scheduled task that removes the contingencies on the quote's underlying contract that report
 * themselves expired against that quote. Expired ones are gathered while the manager's
 * contingencyMap lock is held and removed after it is released, each with a reason naming the
 * underlying contract.
 */
package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.quotes.QuoteModel;
import CVS.util.ScheduledTask;

import java.util.Iterator;
import java.util.Objects;

class ExpireOrdersTask extends ScheduledTask
{
    private QuoteModel quote;
    final ContingenciesManager manager;

    public ExpireOrdersTask(ContingenciesManager manager,
                            QuoteModel quote)
    {
        this.manager = Objects.requireNonNull(manager);
        this.quote = quote;
    }

    @Override
    public void execute()
    {
        Contract con = quote.getUnderlying();

        ObjectList expiredContingencies = null;
        // Only indexes the list under the lock; removal happens in the second loop, so the list
        // does not change while it is indexed.
        synchronized (manager.contingencyMap)
        {
            for (int i = 0; i < manager.contingencies.size(); i++)
            {
                OrderContingency contingency = (OrderContingency) manager.contingencies.get(i);
                if (contingency == null)
                    continue;
                // Contingencies on other contracts are left alone.
                if (!con.equals(contingency.getContract()))
                    continue;

                if (contingency.checkExpired(quote))
                {
                    // The list is created only on the first expiry, so nothing is allocated when
                    // none expire.
                    if (expiredContingencies == null)
                        expiredContingencies = new ObjectList();

                    expiredContingencies.add(contingency);
                }
            }
        }

        if (expiredContingencies != null)
            for (Iterator i = expiredContingencies.iterator(); i.hasNext(); )
            {
                OrderContingency contingency = (OrderContingency) i.next();
                manager.removeContingency(contingency,
                                          "expired (mkt closed for " +
                                          quote.getUnderlying() + ")");
            }
    }

}
