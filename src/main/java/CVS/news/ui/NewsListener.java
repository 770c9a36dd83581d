package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.util.Vector;

//callback interface for notifying about news items
/* package */
interface NewsListener {
    public void newsReceived(AbstractDataset item);

    public void newsUpdated(AbstractDataset item);

    // the set of categories (search groups) changed
    public void newsCategoriesSetChanged(Vector items);
}
