/*
 * Task that reaches the tab pane through the given TabsRefreshListener and re-applies settings to
 * every tab's table via refreshTabs.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class ListRefreshTask extends RunnableTask {
    final TabsRefreshListener listener;

    ListRefreshTask(TabsRefreshListener listener) {
        super();
        /* assert */ Objects.requireNonNull(listener);

        this.listener=listener;
    }

    @Override
    public void execute() {
        listener.pane.refreshTabs();
    }
}
