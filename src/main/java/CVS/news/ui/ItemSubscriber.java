package CVS.news.ui;

import CVS.quotes.AbstractDataset;

/**
 * Takes items one at a time, optionally with a Refreshable model.
 */
interface ItemSubscriber {
    public void addItem(AbstractDataset item, Refreshable model);

    public void addItem(AbstractDataset item);
}
