package CVS.contract;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Listens to the quotes shown in the quotes panel and repaints the cells of the fields that
 * changed.
 */
class QuoteRowListener implements SyntheticQuoteListener {
    final QuotesPanel panel;

    QuoteRowListener(QuotesPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    /** Repaints the cell of the field in the quote's row; fields without a column are skipped. */
    private void cellChanged(QuoteModel quote, String field) {
        LegQuote model = panel.tableModel;
        if (model == null || field == null) return;
        final int column = QuotesPanel.columnIndex(field);
        final int row = model.rows.indexOf(quote);
        if (column < 0 || row < 0) return;
        SwingUtilities.invokeLater(() -> {
            if (row < model.getRowCount()) model.fireTableCellUpdated(row, column);
        });
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
        if (names == null) return;
        for (int i = 0; i < names.size(); i++) {
            cellChanged(underlying, (String) names.get(i));
        }
    }

    @Override
    public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
        cellChanged(underlying, field);
    }

    @Override
    public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
        cellChanged(underlying, field);
    }

    @Override
    public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
        cellChanged(underlying, field);
    }
}
