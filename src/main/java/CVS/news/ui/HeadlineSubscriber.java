package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.util.Objects;

/**
 * Listens to the headline tables of the tabs of a HeadlinesTabbedPane and passes their selected
 * and actioned headlines on to the pane's subscribers.
 */
class HeadlineSubscriber implements ItemSubscriber {
    final HeadlinesTabbedPane pane;

    HeadlineSubscriber(HeadlinesTabbedPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    @Override
    public void onHeadlineSelected(AbstractDataset item, Refreshable model) {
        pane.notifySelected(item, model);
    }

    @Override
    public void onHeadlineActioned(AbstractDataset item) {
        pane.notifyActioned(item);
    }
}
