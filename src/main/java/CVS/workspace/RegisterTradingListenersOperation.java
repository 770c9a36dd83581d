/*
 * Large operation whose work step registers the workspace's trading listeners. Its prepare and
 * complete steps do nothing. runInEDT is passed through to LargeOperation.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

import java.util.Objects;

class RegisterTradingListenersOperation extends LargeOperation
{
    final WorkspacesFrame workspaces;

    RegisterTradingListenersOperation(WorkspacesFrame us, boolean runInEDT)
    {
        super(runInEDT);
        // Fails fast on a null owner, so doWork can call it without a check.
        Objects.requireNonNull(us);
        workspaces = us;
    }

    @Override
    public void prepare()
    {
    }

    @Override
    public void doWork()
    {
        workspaces.registerTradingListeners();
    }

    @Override
    public void complete()
    {
    }
}
