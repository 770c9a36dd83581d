package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.quotes.Subscriber;

import java.util.Objects;

/**
 * The subscriber that NewsGroups hands to the news handler for its categories and searches: new
 * items join the groups they belong to, and new and updated items are passed on to the listeners
 * of the groups.
 */
class GroupSettings implements Subscriber {
    final NewsGroups owner;

    GroupSettings(NewsGroups owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onAttach(AbstractDataset item) {
        // into the groups that the views rebuild from, then to the views
        owner.dispatchArticle(item);
        owner.notifyReceived(item);
    }

    @Override
    public void onDetach(AbstractDataset updatedItem) {
        // the handler calls this for an item it already had, with the new content
        owner.notifyUpdated(updatedItem);
    }
}
