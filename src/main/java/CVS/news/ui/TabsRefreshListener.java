package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.util.SwingUtils;

import java.util.Objects;
import java.util.Vector;

/**
 * Listens to the news model of a HeadlinesTabbedPane, on the event thread: a story received is
 * added to the tabs whose category or search it matches, an updated one is updated there, and when
 * the set of categories changes the tabs are refreshed.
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
        SwingUtils.invokeLater(() -> pane.selectHeadlineOnTabs(item));
    }

    @Override
    public void newsUpdated(AbstractDataset item) {
        SwingUtils.invokeLater(() -> pane.hideHeadlineOnTabs(item));
    }

    @Override
    public void newsCategoriesSetChanged(Vector items) {
        SwingUtils.invokeLater(new ListRefreshTask(this));
    }
}
