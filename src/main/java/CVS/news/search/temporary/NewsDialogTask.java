package CVS.news.search.temporary;

import CVS.quotes.AbstractDataset;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Opens a news item of the temporary news window: the dialog is built in the background and shown
 * at the end.
 */
class NewsDialogTask extends LargeOperation {
    final SearchTemporaryNewsWindow owner;
    final AbstractDataset activeItem;

    NewsDialogTask(SearchTemporaryNewsWindow owner, AbstractDataset activeItem) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.activeItem = activeItem;
    }

    @Override
    public void prepare() {
        // nothing
    }

    @Override
    public void doWork() {
        owner.prepareNewsDialog(activeItem);
    }

    @Override
    public void complete() {
        owner.showNewsDialog(activeItem);
    }
}
