/*
 * Table model for the snapshot preview, with two fixed rows, a price and its timestamp, over the
 * columns the snapshot settings display. Values are read from an optional quote. setSnapshot must
 * be called before the column count or names are requested, and setColumns builds the column model
 * that PreviewTable installs. Without a quote, every cell shows a fixed sample price, so the
 * preview still has text to size and color.
 */
package CVS.snapshot;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import CVS.ComponentsV2.model.TableModelBase;

public class PreviewTableModel extends TableModelBase 
{

    private DefaultTableColumnModel columnModel = null;
    private SnapshotSettings snapshot = null;
    /**
     * Null until setPriceSource is called; it decides whether cells show sample text or real
     * values.
     */
    private QuoteData priceSource = null;

    //=========================================================================================
    public PreviewTableModel() 
    {
        columnModel = new DefaultTableColumnModel();
    }
    //=========================================================================================
    public SnapshotSettings getSnapshot() {
        return snapshot;
    }
    //=========================================================================================
    public void setSnapshot(SnapshotSettings snapshot) {
        this.snapshot = snapshot;
    }
    //=========================================================================================
    @Override
    public synchronized int getRowCount() {
        return 2;
    }
    //=========================================================================================
    @Override
    public synchronized int getColumnCount() {
        return snapshot.getDisplayedColumns().size();
    }
    //=========================================================================================
    @Override
    public synchronized Object getValueAt(int row, int column) {
        String s = "";
        if(priceSource == null) {
            // Both rows show this sample value while no quote is set.
            return "1234.58";
        }

        String key = getColumnKey(column); //quote key ("LS", "CL", "OP", ..)
        // Row 0 prefers the field's text and falls back to its rounded size, and stays empty if
        // the quote has neither. Row 1 shows the formatted timestamp stored under the field's
        // timestamp key.
        if(row == 0) { // price
            if(priceSource.hasField(key)) {
                s = priceSource.getText(key);
            }
            else if(priceSource.hasSize(key)) {
                s = String.valueOf(priceSource.getRoundedLong(key));
            }
        }
        else {
            String timestampKey = priceSource.getTimestampKey(key);
            s = priceSource.getFormattedTimestamp(timestampKey);
        }

        return s.toString();
    }

    //=========================================================================================
    @Override
    public String getColumnName(int i) {
        return ((SnapshotKey)snapshot.getDisplayedColumns().elementAt(i)).getText();
    }
    //=========================================================================================
    private Vector columnDefs = null;

    //=========================================================================================
    public String getColumnKey(int i) {
        if(columnDefs == null) {
            columnDefs = snapshot.defaultColumns();
        }
        // Maps a column back to its key name by matching its header text against the default
        // columns' texts; if nothing matches, it returns "".
        String value = (String)columnModel.getColumn(i).getHeaderValue();
        for(int j=0, e=columnDefs.size(); j<e; j++) {
            SnapshotKey key = (SnapshotKey)columnDefs.elementAt(j);
            if(key.getText().equals(value)) {
                return key.getName();
            }
        }
        return "";
    }
    //=========================================================================================
    public void setColumns(Vector columns) {
        // Removes columns from the front until none are left, so the rebuilt model holds only the
        // given columns.
        while(columnModel.getColumnCount()>0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }
        for(int i=0; i < columns.size(); i++) {
            SnapshotKey key = (SnapshotKey)columns.elementAt(i);
            // In TableColumn(modelIndex, width), the model index is the list position and the
            // key's index is passed as the preferred width; these preview columns can't be
            // resized.
            TableColumn column = new TableColumn(i, key.getIndex());
            column.setResizable(false);
            column.setHeaderValue(key.getText());
            columnModel.addColumn(column);
        }
        // The structure event makes attached tables rebuild their view of the columns.
        fireTableStructureChanged();
    }
    //=========================================================================================
    public DefaultTableColumnModel getColumnModel() {
        return columnModel;
    }
    //=========================================================================================
    public void setPriceSource(QuoteData source) {
        priceSource = source;
        // Fired so the table repaints with the new quote's values.
        fireTableDataChanged();
    }
    //=========================================================================================
    public QuoteData getPriceSource() {
        return priceSource;
    }
    //=========================================================================================
}
