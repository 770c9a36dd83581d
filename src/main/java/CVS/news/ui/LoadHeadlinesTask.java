package CVS.news.ui;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Objects;
import java.util.Vector;

/**
 * Load headlines asynchronously
 *
 */
class LoadHeadlinesTask extends WaitingThread {

    private Vector groups;

    final HeadlinesTabbedPane pane;
    /**
     * Creates a new instance of LoadHeadlinesTask
     * @param pane HeadlinesTabbedPane
     * @param c Collection groups to load
     */
    public LoadHeadlinesTask(HeadlinesTabbedPane pane, Collection c) {
        super(Messages.getMessage("News", "Loading News"));

        /* assert */ Objects.requireNonNull(pane);

        this.pane=pane;

        // The collection is copied, so the caller may clear its own copy right after construction.
        this.groups = new Vector(c.size());
        this.groups.addAll(c);
    }

    public LoadHeadlinesTask(HeadlinesTabbedPane pane, NewsItem newsItem) {
        super(Messages.getMessage("News", "Loading News"));

        /* assert */ Objects.requireNonNull(pane);

        this.pane=pane;

        groups = new Vector(1);
        groups.addElement(newsItem);
    }

    /**
     * Release
     */
    @Override
    public void release() {
        // Release is idempotent; a second call does nothing.
        if (isReleased()){
            return;
        }
        groups.clear();
        super.release();
    }

    /**
     * Run
     */
    @Override
    public void run() {
        // With no module or an inactive module, the work and release run directly on this thread,
        // and errors are reported. Otherwise the base WaitingThread run is used.
        if (pane.newsModule == null || !pane.newsModule.isActionsEnabled()) {
            try {
                doWork();
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass(), "in loading news thread");
            } finally {
                release();
            }
        }
        else {
            super.run();
        }
    }

    /**
     * Do actual work
     */
    @Override
    public void doWork() {
        //use this place to refresh results if the group is new
        if (groups != null && groups.size() > 0) {
            //refresh to get news if necessary
            pane.model.addGroups(groups);
        }

        //modify the current view for the specified group
        for (int i = 0; i < pane.getTabCount(); i++) {
            HeadlineTab tab = (HeadlineTab) pane.getTabComponent(i);
            // contains uses equals. Only tabs whose group was passed in get the filter.
            if (groups.contains(tab.group)) {
                tab.view.setFilter(tab.group);
            }
        }
    }

}
