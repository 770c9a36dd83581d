package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.util.Vector;

//callback interface for notifying about news items
/* package */
interface NewsListener {
    public void onReceived(AbstractDataset item);

    public void onUpdated(AbstractDataset item);

    // many items in one call
    public void onReceived(Vector items);
}
