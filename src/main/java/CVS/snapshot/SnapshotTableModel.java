/*
 * Table model behind the snapshot price table, with two rows, the price and its update time, for
 * each column the snapshot settings display, all read from one QuoteData. It owns the column model
 * that PriceRendererTable installs and rebuilds it whenever the settings change. Column access is
 * guarded by a private lock, and column edits are moved onto the Swing event thread. Cell text
 * comes from getCellText or getChangeCellText, which map a column's key to a quote field through
 * getPriceKey. Loading, applying or resetting settings all end in setSnapshot so the columns are
 * rebuilt, and saving first copies the current column widths into the settings.
 */
package CVS.snapshot;

import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.GeneralSettings;
import CVS.contract.TimeBasis;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.model.TableModelBase;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class SnapshotTableModel extends TableModelBase
{

    private DefaultTableColumnModel columnModel;
    /**
     * Guards the column model; getColumnKey, clearColumns, addColumns and getColumnModel all
     * synchronize on it.
     */
    private Object lock;
    private SnapshotSettings snapshot = null;
    private QuoteData priceSource = null;
    /**
     * Time basis used to format the timestamps in row 1, seeded from the global timestamp mode.
     */
    private TimeBasis priceFormat;

    //=========================================================================================
    public SnapshotTableModel(DefaultTableColumnModel columnModel)
    {
        lock = new Object();
        this.columnModel = columnModel;
        priceFormat = GeneralSettings.getInstance().getTimestampMode();
    }
    //=========================================================================================
    public SnapshotSettings getSnapshot() {
        return snapshot;
    }
    //=========================================================================================
    public void setSnapshot(SnapshotSettings settings) {
        this.snapshot = settings;
        // Rebuilding the columns here is what lets applyPreset, loadSettings and refresh use
        // setSnapshot as their refresh step.
        setColumns(settings.getDisplayedColumns());
    }
    //=========================================================================================
    @Override
    public synchronized int getRowCount() {
        return 2; //price and update time
    }
    //=========================================================================================
    @Override
    public synchronized int getColumnCount() {
        return snapshot.getDisplayedColumns().size();
    }
    //=========================================================================================
    @Override
    public synchronized Object getValueAt(int row, int column) {
        String value = "";
        // Without a quote every cell is blank, not "N/A".
        if(priceSource == null) {
            return value;
        }
        // The column index is taken as a position in the displayed-column list.
        SnapshotKey key = (SnapshotKey)snapshot.getDisplayedColumns().elementAt(column);
        if(row == 0) { //price row
            if(priceSource != null) {
                value = getCellText(row, key);
            }
        }
        else { //date row
            if(priceSource != null) {
                value = getChangeCellText(row, key);
            }
        }
        // Any empty text becomes "N/A", such as a key with no mapped field or a quote lacking that
        // field.
        return value.equals("") ? "N/A" : value;
    }

    //=========================================================================================
    @Override
    public String getColumnName(int i) {
        return ((SnapshotKey)snapshot.getDisplayedColumns().elementAt(i)).getText();
    }
    //=========================================================================================
    public String getColumnKey(int i) { //return two-character code for snapshot key (AK, BD, LS, etc)
        synchronized(lock) {
            String key = "";
            // A TableColumn with no identifier set reports its header value, so this is the header
            // text given in addColumns.
            String headerName = columnModel.getColumn(i).getIdentifier().toString();
            // Scans the displayed columns for the same text, up to the column model's count; if
            // nothing matches, "" is returned.
            for(int j=0; j<columnModel.getColumnCount(); j++) {
                SnapshotKey snapshotKey = (SnapshotKey)snapshot.getDisplayedColumns().elementAt(j);
                if(snapshotKey.getText().equals(headerName)) {
                    key = snapshotKey.getName();
                    break;
                }
            }
            return key;
        }
    }
    //=========================================================================================
    final void clearColumns() {
        // Off the event thread, the work is queued through ClearColumnsAction and this call
        // returns at once.
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(new ClearColumnsAction(this));
            return;
        }
        synchronized(lock) {
            // A fresh enumeration is taken on every pass because each removal changes the model.
            while(columnModel.getColumns().hasMoreElements()) {
                columnModel.removeColumn(columnModel.getColumns().nextElement());
            }
        }
    }
    //=========================================================================================
    final void addColumns(Vector columns) {
        // Off the event thread, an AddColumnsTask is queued with the same list and this call
        // returns without adding anything yet.
        if(!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new AddColumnsTask(this, columns));
            return;
        }
        // The vector is first copied into a list, and the copy is released once the columns are
        // added.
        ObjectList cols = new ObjectList(columns.size());
        cols.addAll(columns.iterator());
        synchronized(lock) {
            for(int i=0; i<cols.size(); i++) {
                SnapshotKey key = (SnapshotKey)cols.get(i);
                // The model index is the position in the list and the key's index is passed as the
                // preferred width; unlike the preview, these columns can be resized.
                TableColumn column = new TableColumn(i, key.getIndex());
                column.setResizable(true);
                column.setHeaderValue(key.getText());
                columnModel.addColumn(column);
            }
        }
        cols.release();
    }
    //=========================================================================================
    public void setColumns(Vector columns) {
        clearColumns();
        addColumns(columns);
        // When this is called on the event thread, the columns are already rebuilt by the time
        // this event fires.
        fireTableStructureChanged();
    }
    //=========================================================================================
    public DefaultTableColumnModel getColumnModel() {
        synchronized(lock) {
            return columnModel;
        }
    }
    //=========================================================================================
    public void setPriceSource(QuoteData source) {
        priceSource = source;
        // Fired so attached tables repaint with the new quote's values.
        fireTableDataChanged();
    }
    //=========================================================================================
    public QuoteData getPriceSource() {
        return priceSource;
    }
    //=========================================================================================
    public void applyPreset(String presetName) {
        snapshot.loadSettingsFile(presetName);
        setSnapshot(snapshot);//refresh
    }
    //=========================================================================================
    public void loadSettings(CVS.xml.XmlNode node)
    {
        try {
            snapshot.loadSettings(node);
            setSnapshot(snapshot); //refresh
        }
        catch(Throwable z) {
            ErrorReporter.report(z, getClass(), "Load settings from XML");
        }
    }
    //=========================================================================================
    public void saveSettings(String presetName) {
        // Column widths are copied into the settings before the preset is written, so the preset
        // keeps any resized widths.
        snapshot.applyColumnWidths(this);
        snapshot.saveSettingsFile(presetName);
    }
    //=========================================================================================
    public CVS.xml.XmlNode exportSettings() {
        // Widths are copied into the settings first so the exported node includes them.
        snapshot.applyColumnWidths(this);
        return snapshot.buildSettingsNode(true);
    }
    //=========================================================================================
    public void refresh() {
        // The settings go back to their defaults, and setSnapshot then rebuilds the columns from
        // them.
        snapshot.loadDefaults(); //refresh 
        setSnapshot(snapshot); //to refresh internal references
    }
    //=========================================================================================
    private String getCellText(int row, SnapshotKey key)
    {
        String value = "";
        // The last-price cell is described by QuoteText using the quote's enabled flag and skips
        // the field lookup below.
        if(key.getName().equals("LS")) {
            //get the value to be shown in the price row of the LS column
            return app.order.text.QuoteText.getInstance().describePrice(priceSource, priceSource.isEnabled(), false);
        }

        String priceKey = getPriceKey(row, key.getName());
        if(priceKey != null) {
            if(priceSource.hasField(priceKey)) {
                value = PriceConverter.formatQuotePrice(priceKey, priceSource);
            }
            // When the quote has both a price and a size for the key, the size check runs second
            // and its rounded value wins.
            if(priceSource.hasSize(priceKey)) {
                value = String.valueOf(priceSource.getRoundedLong(priceKey));
            }
        }
        // A null from the formatter becomes "", which getValueAt shows as "N/A".
        return value == null ? "" : value;
    }
    //=========================================================================================
    private String getChangeCellText(int row, SnapshotKey key)
    {
        String value = "";
        if(key.getName().equals("LS")) {
            //get the value to be shown under the price value in LS column
            value = priceSource.getFormattedTimestampIn("lsts", priceFormat);
            // When the quote's last-price timestamp is NaN, the cell shows the "stts" timestamp
            // instead of "lsts".
            if(Double.isNaN(priceSource.getTimestamp("ls"))) {
                value = priceSource.getFormattedTimestampIn("stts", priceFormat);
            }
        }
        else {
            String priceKey = getPriceKey(row, key.getName());
            if(priceKey != null) {
                // Other columns show the timestamp stored under the field's own timestamp key, and
                // the cell stays empty when there is no such key.
                String timestampKey = priceSource.getTimestampKey(priceKey);
                if(timestampKey != null) {
                    value = priceSource.getFormattedTimestampIn(timestampKey, priceFormat);
                }
            }
        }
        return value == null ? "" : value;
    }
    //=========================================================================================
    private String getPriceKey(int row, String name)
    {
        // Each key maps to its lower-case quote field except TV, which maps to "vl"; unknown keys
        // give null, so their cells end up as "N/A".
        if(name.equals("AK")) { //ask
            return "ak";
        }
        if(name.equals("BD")) { //bid
            return "bd";
        }
        if(name.equals("CL")) { //closing price
            return "cl";
        }
        if(name.equals("HG")) { //high
            return "hg";
        }
        if(name.equals("LS")) { //last
            return "ls";
        }
        if(name.equals("LW")) { //low
            return "lw";
        }
        if(name.equals("NC")) { //netchange
            return "nc";
        }
        if(name.equals("OP")) {//opening price
            return "op";
        }
        if(name.equals("PS")) { //previous settlement
            return "ps";
        }
        if(name.equals("OI")) { //open interest
            return "oi";
        }
        if(name.equals("TV")) { //total volume
            return "vl";
        }
        return null;
    }
    //=========================================================================================
    public void setPriceFormat(TimeBasis timebase) {
        // Only a different time basis causes a repaint, and the check compares references.
        if(priceFormat != timebase) {
            priceFormat = timebase;
            fireTableDataChanged();
        }
    }
    //=========================================================================================
}
