package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.util.Vector;

/**
 * Listens to the news groups of a NewsTabPanel: a story received may extend the chain of the shown
 * item, and an updated story is reloaded when it is the one shown.
 */
class BundleListener implements NewsListener {
    final NewsTabPanel window;

    BundleListener(NewsTabPanel window) {
        this.window = window;
    }

    @Override
    public void newsReceived(AbstractDataset item) {
        window.onItemChanged(item);
    }

    @Override
    public void newsUpdated(AbstractDataset item) {
        window.onItemUpdated(item);
    }

    @Override
    public void newsCategoriesSetChanged(Vector items) {
        // The tabs follow the categories through their own TabsRefreshListener.
    }
}
