/*
 * Abstract base for quote table models that keep their own column model and follow the load state
 * of an EpxContractModel. Construction creates the column model through the subclass hook, builds
 * columns at once if quotes are already loaded, and then registers for state changes. A change to
 * QUOTES_LOADED rebuilds the columns, and a drop to LOADING or below resets the data; both notify
 * the table. dispose unregisters and clears the data once.
 */
package CVS.quotes.table;

import CVS.appearance.rows.EpxContractModel;
import CVS.appearance.rows.LoadState;
import CVS.appearance.rows.ModelListener;
import CVS.ComponentsV2.model.TableModelBase;

import javax.swing.table.DefaultTableColumnModel;

public abstract class QuoteTableModel extends TableModelBase implements ModelListener {
    protected EpxContractModel source;
    protected DefaultTableColumnModel columnModel;
    protected boolean released = false;

    public QuoteTableModel(EpxContractModel source) {
        // Runs the no-argument constructor first so the column model exists before rebuildColumns
        // or any listener callback can use it.
        this();
        this.source = source;
        if (source.isQuotesLoaded()) {
            rebuildColumns();
        }
        // Registration comes last, so no state callback reaches this model before its columns are
        // set up.
        source.addListener(this);
    }

    protected QuoteTableModel() {
        // createColumnModel is called from this constructor, so subclass overrides run before the
        // subclass's own field initializers.
        columnModel = this.createColumnModel();
    }

    public void dispose() {
        // The released flag makes repeated dispose calls do nothing.
        if (released) {
            return;
        }
        released = true;
        columnModel = null;
        // The listener is removed while source is still set; reordering these two lines would fail
        // on the null.
        source.removeListener(this);
        source = null;
        resetData();
    }

    @Override
    public int getColumnCount() {
        return columnModel.getColumnCount();
    }

    public DefaultTableColumnModel getColumnModel() {
        return columnModel;
    }

    public String getHeaderText(int column) {
        return columnModel.getColumn(column).getHeaderValue().toString();
    }

    @Override
    public void onStateChanged(LoadState state) {
        if (state == LoadState.QUOTES_LOADED) {
            rebuildColumns();
            this.fireTableDataChanged();

        } else if (state.getRank() <= LoadState.LOADING.getRank()) {
            resetData();
            this.fireTableDataChanged();
        }
    }

    protected abstract DefaultTableColumnModel createColumnModel();

    protected abstract void rebuildColumns();

    protected abstract void resetData();

    public abstract HighlightTracker getHighlightTracker();

    /**
     * Each header and each cell is followed by a tab, a null cell becomes a single space, and each
     * line ends with a newline. Two columns A and B with one row (1, null) give "A\tB\t\n1\t
     * \t\n".
     */
    public String toTabText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int col = 0; col < this.getColumnCount(); col++) {
            stringBuilder.append(getHeaderText(col) + "\t");
        }
        stringBuilder.append("\n");
        for (int row = 0; row < this.getRowCount(); row++) {
            for (int col = 0; col < this.getColumnCount(); col++) {
                if (this.getValueAt(row, col) == null) {
                    stringBuilder.append(" \t");
                } else {
                    stringBuilder.append(getValueAt(row, col) + "\t");
                }
            }
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }
}
