package CVS.contract;

import CVS.collections.ObjectList;
import CVS.quotes.QuoteModel;

import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the quotes panel: one quote per row (null when the contract has no quote), in
 * the columns contract, last, net change, bid, ask, open, high, low, volume, open interest and
 * previous settlement. Last, bid and ask show their size in brackets.
 */
class LegQuote extends AbstractTableModel {
    /** Quote fields of columns 1 to 10. */
    private static final String[] FIELDS = {"ls", "nc", "bd", "ak", "op", "hg", "lw", "vl", "oi", "ps"};

    final QuotesPanel panel;

    /** The rows' quotes, in chain order. */
    final ObjectList rows = new ObjectList();

    LegQuote(QuotesPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return FIELDS.length + 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row < 0 || row >= rows.size()) return "";
        QuoteModel quote = (QuoteModel) rows.get(row);
        if (quote == null) return "";
        if (column == 0) {
            Contract contract = quote.getUnderlying();
            return contract != null ? contract.getDisplayName() : "";
        }
        if (column < 1 || column > FIELDS.length) return "";
        String field = FIELDS[column - 1];
        String text = quote.getText(field);
        if (text == null) text = "";
        switch (field) {
            case "ls": return QuotesPanel.appendChange(text, "lssz", quote);
            case "bd": return QuotesPanel.appendChange(text, "bdsz", quote);
            case "ak": return QuotesPanel.appendChange(text, "aksz", quote);
            default: return text;
        }
    }
}
