/*
 * Task that sets a tab's viewport view to a given component when executed. HeadlineTab queues one
 * on each load state change to swap between the table and the preloader.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class ViewportUpdateTask extends RunnableTask {

    final Component component;

    final HeadlineTab tab;

    ViewportUpdateTask(HeadlineTab  tab, Component component) {
        super();
        this.component = component;

        /* assert */ Objects.requireNonNull(tab);

        this.tab = tab;
    }

    @Override
    public void execute() {
        tab.setViewportView(component);
    }
}
