package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.util.SwingUtils;

import java.util.Objects;
import java.util.Vector;

/**
 * Listens to the news model of a HeadlinesTabbedPane: when the set of categories changes, the
 * tabs are refreshed on the event thread. Single items reach the tabs through their own
 * subscribers.
 */
class TabsRefreshListener implements NewsListener {
    final HeadlinesTabbedPane pane;

    TabsRefreshListener(HeadlinesTabbedPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void newsReceived(AbstractDataset item) {
        // handled by the tabs' headline subscribers
    }

    @Override
    public void newsUpdated(AbstractDataset item) {
        // handled by the tabs' headline subscribers
    }

    @Override
    public void newsCategoriesSetChanged(Vector items) {
        SwingUtils.invokeLater(new ListRefreshTask(this));
    }
}
