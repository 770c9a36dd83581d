package CVS.news.ui;

import CVS.quotes.AbstractDataset;

/**
 * Passes the headline selections and actions of one view of a NewsTabPanel (0 the headline list,
 * 1 the toolbar tabs) to the panel, tagged with that view.
 */
class ButtonActionListener implements ItemSubscriber {
    final NewsTabPanel window;
    private final int source;

    ButtonActionListener(NewsTabPanel window, int source) {
        this.window = window;
        this.source = source;
    }

    @Override
    public void onHeadlineSelected(AbstractDataset item, Refreshable model) {
        window.onItemSelected(item, source, model);
    }

    @Override
    public void onHeadlineActioned(AbstractDataset item) {
        window.onItemAction(item, source);
    }
}
