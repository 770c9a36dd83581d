package CVS.news.ui;

import CVS.quotes.AbstractDataset;

/**
 * Told when a headline is selected (with the table that can flag it) or actioned.
 */
interface ItemSubscriber {
    public void onHeadlineSelected(AbstractDataset item, Refreshable model);

    public void onHeadlineActioned(AbstractDataset item);
}
