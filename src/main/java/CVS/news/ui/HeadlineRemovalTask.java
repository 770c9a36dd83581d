/*
 * Worker that hands a collection of news groups to the pane model's removeGroups in doWork; the
 * pane starts one after it has taken the matching tabs down.
 */
package CVS.news.ui;

import CVS.util.WorkerThread;

import java.util.Collection;
import java.util.Objects;

class HeadlineRemovalTask extends WorkerThread {

    private Collection groups;

    final HeadlinesTabbedPane pane;

    public HeadlineRemovalTask(HeadlinesTabbedPane pane, Collection groups) {
        super();

        /* assert */ Objects.requireNonNull(pane);

        this.pane=pane;
        this.groups=groups;
    }

    @Override
    public void doWork() {
        pane.model.removeGroups(groups);
    }
}
