/*
 * Task that, when executed, re-applies settings to every tab's table through the pane's
 * refreshTabs; the pane's constructor queues one.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTabsTask extends RunnableTask {

    final HeadlinesTabbedPane pane;

    RebuildTabsTask(HeadlinesTabbedPane pane) {
        super();

        /* assert */ Objects.requireNonNull(pane);

        this.pane = pane;
    }

    @Override
    public void execute() {
        pane.refreshTabs();
    }
}
