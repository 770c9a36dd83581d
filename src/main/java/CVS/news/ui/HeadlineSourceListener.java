package CVS.news.ui;

import CVS.quotes.AbstractDataset;

import java.util.Objects;
import java.util.Vector;

/**
 * Passes the news of a NewsGroups model to a HeadlinesTable2: new items are added, updated items
 * are updated, when they match one of the table's sources. Group changes reach the table as an
 * ItemListener2.
 */
class HeadlineSourceListener implements NewsListener {
    final HeadlinesTable2 table;

    HeadlineSourceListener(HeadlinesTable2 table) {
        Objects.requireNonNull(table);
        this.table = table;
    }

    @Override
    public void newsReceived(AbstractDataset item) {
        table.onItemAdded(item);
    }

    @Override
    public void newsUpdated(AbstractDataset item) {
        // onItemRemoved runs removeIfMatches, which updates the matching item in the model.
        table.onItemRemoved(item);
    }

    @Override
    public void newsCategoriesSetChanged(Vector items) {
        // handled by the table as a group listener
    }
}
