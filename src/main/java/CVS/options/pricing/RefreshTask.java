/*
 * Task that WhatIfQuoteManager.refresh posts from the event thread; when run, it clears the
 * manager's pending flag and then calls refresh, so a later event-thread call can post a new task.
 */
package CVS.options.pricing;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
    final WhatIfQuoteManager manager;

    RefreshTask(WhatIfQuoteManager theManager) {
        Objects.requireNonNull(theManager);
        this.manager = theManager;
    }

    @Override
    protected void execute() {
        manager.refreshPending = false;
        manager.refresh();
    }
}
