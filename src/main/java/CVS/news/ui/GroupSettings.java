package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.quotes.Subscriber;

import java.util.Objects;

/**
 * The subscriber that NewsGroups hands to the news handler for its categories and searches: new
 * items and updated items are passed on to the listeners of the groups.
 */
class GroupSettings implements Subscriber {
    final NewsGroups owner;

    GroupSettings(NewsGroups owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onAttach(AbstractDataset item) {
        owner.notifyReceived(item);
    }

    @Override
    public void onDetach(AbstractDataset updatedItem) {
        // the handler calls this for an item it already had, with the new content
        owner.notifyUpdated(updatedItem);
    }
}
