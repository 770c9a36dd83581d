/*
 * Defers the refresh of one contingency key: when the task runs, it passes the stored key to the
 * owner's refreshKey.
 */
package CVS.orderentry.toolbar;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshKeyTask extends RunnableTask
{
    final String key;
    final BidChaseContingency owner;

    RefreshKeyTask(BidChaseContingency contingency, String contingencyKey)
    {
        key = contingencyKey;
        owner = Objects.requireNonNull(contingency);
    }

    @Override
    public void execute()
    {
        owner.refreshKey(key);
    }
}
