package CVS.news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Tells the table and the row listeners of a HeadlinesTableModel about a headline put in by
 * insertItem. A headline that replaced an older entry may have moved, so the whole table is
 * refreshed; a new one is reported as one inserted row.
 */
class RowInsertNotifier extends RunnableTask {
    final HeadlinesTableModel model;
    final int position;
    final int oldPosition;

    RowInsertNotifier(HeadlinesTableModel model, int position, int oldPosition) {
        super();
        Objects.requireNonNull(model);
        this.model = model;
        this.position = position;
        this.oldPosition = oldPosition;
    }

    @Override
    protected void execute() {
        int row = model.toRowIndex(position);
        if (oldPosition >= 0) {
            model.fireTableDataChanged();
        } else {
            model.fireTableRowsInserted(row, row);
        }
        model.fireRowsInserted(row, row);
    }
}
